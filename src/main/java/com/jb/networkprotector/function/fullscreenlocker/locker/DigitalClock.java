/*
 * Text view that shows the time, the date or the weekday, chosen by a styled attribute, and
 * refreshes once per second while attached. Attaching starts a tick on a Handler that updates the
 * shared Calendar and the text and then reposts itself. Detaching stops the loop through a flag.
 * release() clears pending ticks and removes the settings observer that was registered at
 * construction.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.Calendar;
import java.util.Locale;

import unnamed.AppUtils2;

public class DigitalClock extends TextView {

    Calendar calendar;
    private boolean isDetached = false;
    private Handler handler;
    private Runnable tickRunnable;
    private DisplayFormat format = DisplayFormat.month_and_day;

    private SettingsObserver observer;

    public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DigitalClockStyle);
        // The attribute is read as an enum ordinal: 0 is hours_and_minute, 1 is month_and_day and
        // 2 is week. The default is 1, and reordering the enum changes what existing layouts
        // select.
        format = DisplayFormat.values()[a.getInt(0, format.ordinal())];
        a.recycle();
        observer = new SettingsObserver();
        // Observes every system settings change through the application context; release() is the
        // only place the observer is removed.
        TheApplication.getAppContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        setFormat(format);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset on each attach so that a flag left by an earlier detach does not stop the new tick
        // loop.
        isDetached = false;
        super.onAttachedToWindow();
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Detaching only sets the flag, so the tick already posted ends the loop here
                // instead of rescheduling.
                if (isDetached) {
                    return;
                }
                calendar.setTimeInMillis(System.currentTimeMillis());
                long now = SystemClock.uptimeMillis();
                String string = formatTime(format);
                setText(string);
                invalidate();
                // schedule the next tick on the next full second
                long next = now + (1000 - now % 1000);
                handler.postAtTime(tickRunnable, next);
            }
        };
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }

    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private void setFormat(DisplayFormat format) {
        this.format = format;

    }

    public String formatTime(DisplayFormat format) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        String string = "";
        if (format == DisplayFormat.month_and_day) {
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            // The day number gets the locker_day string appended, and the month name and a space
            // go before it.
            String day = calendar.get(Calendar.DATE) + AppUtils2.getString(R.string.locker_day);
            string = month + " " + day;
        } else if (format == DisplayFormat.week) {
            // The weekday name is prefixed with three spaces.
            string = "   " +calendar.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.LONG, Locale.getDefault());
        } else if (format == DisplayFormat.hours_and_minute) {
            // Always 24-hour with zero padding, whatever the system 12/24 setting is; for example,
            // 9:05 gives "09:05".
            String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
            hour = hour.length() < 2 ? "0" + hour : hour;
            String minute = calendar.get(Calendar.MINUTE) + "";
            minute = minute.length() < 2 ? "0" + minute : minute;
            string = hour + ":" + minute;
        }
        return string;
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        TheApplication.getAppContext().getContentResolver().unregisterContentObserver(observer);
    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-applies the current format; the text changes on the next tick.
            setFormat(format);
        }
    }

    private enum DisplayFormat {
        hours_and_minute, month_and_day, week
    }

}
