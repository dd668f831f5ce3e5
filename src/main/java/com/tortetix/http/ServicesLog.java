package com.tortetix.http;

import android.util.Log;

/** Log switch of the HTTP library; logs only when enabled. */
public class ServicesLog {

    private static final String TAG = "gomo_services";
    /**
     * volatile, so a switch made on one thread takes effect on the logging threads.
     */
    private static volatile boolean sEnable = false;

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isEnable() {
        return sEnable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnable) {
            // String.valueOf turns a null message into "null"; Log throws on a null message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnable) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
