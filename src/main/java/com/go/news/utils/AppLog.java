package com.go.news.utils;

import android.util.Log;

/** Log of the news SDK; writes only when enabled. */
public class AppLog {

    private static final String TAG = "NewsSDK";
    /**
     * Off by default; volatile so a change on one thread is seen by all.
     */
    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void log(String msg) {
        // Goes out at debug level under TAG.
        debug(TAG, msg);
    }

    public static void log(String msg, Throwable tr) {
        if (sEnabled) {
            // String.valueOf writes a null message as "null".
            Log.d(TAG, String.valueOf(msg), tr);
        }
    }

    public static void print(String msg) {
        // Goes out at info level under TAG.
        info(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (sEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String tag, Throwable tr) {
        if (sEnabled) {
            // The throwable's text is the message and its stack trace follows.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }
}
