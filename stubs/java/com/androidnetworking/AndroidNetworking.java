/*
 * Stand-in for the download library's entry point. It keeps one OkHttp client and starts
 * download requests; the transfer itself is done by ANRequest through OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    /** Makes the shared client. Calling it again is harmless; download() also works without it. */
    public static void initialize(Context context) {
        client();
    }

    /** Starts building a download of url into the file dirPath/fileName. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(client(), url, dirPath, fileName);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
