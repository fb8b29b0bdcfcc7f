package com.lanlenia.thehub.commongui.webhandler;

public class JavaScriptInterface {
    WebActivity activity;

    /** Instantiate the interface and set the activity */
    public JavaScriptInterface(WebActivity activity) {
        this.activity = activity;
    }
}
