/*
 * Stand-in for the download library's request: downloads one URL into dirPath/fileName with
 * OkHttp (dirPath is created when missing, an existing file is overwritten).
 *
 * - executeForDownload() runs on the calling thread and returns an ANResponse; progress is
 *   reported on that same thread, so it always comes before the method returns.
 * - startDownload(listener) runs on a background thread; progress, onDownloadComplete and
 *   onError are all posted in order to the main thread.
 * - cancel(forceCancel) stops the transfer from any thread (both values behave the same).
 *
 * A null, empty or unparsable URL, a missing file name, an HTTP status outside 2xx, a network
 * or file error, or a cancel ends as an unsuccessful response / onError, never as a throw.
 * On such a failure a partly written file is deleted. A request runs once; running it again
 * fails.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final String TAG = "ANRequest";
    private static ExecutorService executor;
    private static Handler mainHandler;

    private final OkHttpClient client;
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Priority priority;

    private volatile DownloadProgressListener progressListener;
    private volatile boolean cancelled;
    private boolean started;
    private Call call;

    private ANRequest(DownloadBuilder builder) {
        this.client = builder.client;
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.tag = builder.tag;
        this.priority = builder.priority;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Downloads on the calling thread and returns when done, failed or cancelled. */
    public ANResponse executeForDownload() {
        ANError error = run(false);
        if (error != null) {
            Log.w(TAG, "Download of " + url + " failed: " + error.getMessage());
        }
        return new ANResponse(error == null);
    }

    /** Downloads on a background thread; the listener is called on the main thread. */
    public void startDownload(final DownloadListener listener) {
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final ANError error = ANRequest.this.run(true);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
    }

    /** Stops the request; a running transfer ends as a failure. */
    public void cancel(boolean forceCancel) {
        Call toCancel;
        synchronized (this) {
            cancelled = true;
            toCancel = call;
        }
        if (toCancel != null) {
            toCancel.cancel();
        }
    }

    /** Does the transfer; returns null on success, otherwise why it failed. */
    private ANError run(boolean progressOnMain) {
        HttpUrl httpUrl = (url == null || url.trim().isEmpty()) ? null : HttpUrl.parse(url.trim());
        if (httpUrl == null) {
            return new ANError("Bad URL: " + url);
        }
        if (dirPath == null || fileName == null || fileName.isEmpty()) {
            return new ANError("No target file: " + dirPath + "/" + fileName);
        }
        Call newCall;
        synchronized (this) {
            if (started) {
                return new ANError("Request already executed");
            }
            started = true;
            if (cancelled) {
                return new ANError("Request cancelled");
            }
            Request request = new Request.Builder().url(httpUrl).tag(tag).build();
            newCall = client.newCall(request);
            call = newCall;
        }

        File file = null;
        boolean done = false;
        Response response = null;
        try {
            response = newCall.execute();
            if (!response.isSuccessful()) {
                return new ANError("HTTP " + response.code() + " " + response.message());
            }
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                return new ANError("Cannot create folder " + dirPath);
            }
            file = new File(dir, fileName);
            ResponseBody body = response.body();
            long total = body == null ? -1 : body.contentLength();
            InputStream in = body == null ? null : body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    long written = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return new ANError("Request cancelled");
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        reportProgress(written, total, progressOnMain);
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
            if (cancelled) {
                return new ANError("Request cancelled");
            }
            done = true;
            return null;
        } catch (IOException e) {
            return new ANError(cancelled ? "Request cancelled" : "Network or file error: " + e, e);
        } catch (RuntimeException e) {
            return new ANError("Download error: " + e, e);
        } finally {
            if (response != null) {
                response.close();
            }
            if (!done && file != null) {
                file.delete();
            }
        }
    }

    private void reportProgress(final long bytesDownloaded, final long totalBytes, boolean onMain) {
        final DownloadProgressListener listener = progressListener;
        if (listener == null) {
            return;
        }
        if (!onMain) {
            listener.onProgress(bytesDownloaded, totalBytes);
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(bytesDownloaded, totalBytes);
            }
        });
    }

    private static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ANRequest-download");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /** Collects the settings of a download; made by AndroidNetworking.download. */
    public static class DownloadBuilder {
        private final OkHttpClient client;
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.HIGH;

        public DownloadBuilder(OkHttpClient client, String url, String dirPath, String fileName) {
            this.client = client;
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** Kept on the request only; see Priority. */
        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
