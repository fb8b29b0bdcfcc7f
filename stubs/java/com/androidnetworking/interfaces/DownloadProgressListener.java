// Stand-in for the download library's progress callback.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    /**
     * Called after each chunk written, so bytesDownloaded is always above 0. totalBytes is the
     * response length, or -1 when the server does not send one.
     */
    void onProgress(long bytesDownloaded, long totalBytes);
}
