package com.go.news.utils;

import android.os.SystemClock;

/** Drops repeated clicks: a click within 500 ms of the last accepted one is "fast". */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;
    private static long sLastClick;

    public static synchronized boolean isFastClick() {
        // Elapsed time since boot, so changes to the wall clock do not matter.
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move sLastClick, so the window runs from the last accepted click.
        if (now - sLastClick < MIN_INTERVAL) {
            return true;
        }
        sLastClick = now;
        return false;
    }
}
