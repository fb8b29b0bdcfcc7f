package com.lanlenia.thehub.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: one instance per process, writing to android.util.Log. A null message is
 * logged as "null" rather than rejected by Log.
 */
public class Logger {

    private static Logger logger;

    private Logger() {
    }

    /**
     * The context is not kept, so any context may be passed.
     */
    public static synchronized Logger getInstance(Context context) {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public void ERR(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void DEBUG(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void Info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
