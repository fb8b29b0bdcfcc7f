// Stand-in for the download library's completion callback of an asynchronous download.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    /** The whole body is in the target file. */
    void onDownloadComplete();

    /** Bad URL, network or file error, HTTP error status, or cancel. */
    void onError(ANError error);
}
