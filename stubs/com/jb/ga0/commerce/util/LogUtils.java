// Stand-in for the maker's commerce utility kit: logging through android.util.Log.
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {

    private static boolean sShowLog = false;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
