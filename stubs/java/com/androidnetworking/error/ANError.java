// Stand-in for the download library's error type: a checked exception whose message says why
// the download did not complete (the app only logs its toString()).
package com.androidnetworking.error;

public class ANError extends Exception {
    private static final long serialVersionUID = 1L;

    public ANError(String message) {
        super(message);
    }

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
