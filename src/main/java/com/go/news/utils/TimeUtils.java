package com.go.news.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Publish times (milliseconds) as text. */
public class TimeUtils {

    /** Relative to now, e.g. "5 minutes ago". */
    public static String formatTime(long time) {
        // Minute resolution: anything under a minute reads as 0 minutes ago.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String format(long time) {
        // A new formatter each call, as SimpleDateFormat may not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
