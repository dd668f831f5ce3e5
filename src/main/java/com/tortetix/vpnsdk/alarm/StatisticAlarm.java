/*
 * Process-wide singleton that schedules the statistic broadcast to AlarmReceiver through
 * AlarmManager, measuring each delay from the last stored upload time. schedule and
 * scheduleDefault reschedule only when the interval changes, while startAlarm always reschedules.
 * AlarmReceiver calls startAlarm after each firing, which forms a repeating chain of one-shot
 * alarms. The Intent and PendingIntent are built once and reused, so cancelAlarm cancels that same
 * pending broadcast.
 */
package com.tortetix.vpnsdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * desc   : 统计用的定时器
 */
public class StatisticAlarm {

    public static final String KEY_STATISTIC_TYPE = "key_statistic_type";

    private static final int STATISTIC_TYPE_COMMON = 9999;

    private static StatisticAlarm instance = null;

    private static final String STATISTIC_ACTION = "com.vpn.flow.STATISTIC";

    private static final String LAST_UPLOAD_TIME = "last_upload_time";

    private Context context = null;

    AlarmManager alarmManager;

    Intent intent;

    PendingIntent pendingIntent;

    /**
     * Zero until the first setAlarm. An alarm is set only when the requested interval differs from
     * this value, so calling schedule(0) before any other call sets nothing.
     */
    private long lastIntervalMillis;


    private StatisticAlarm(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized StatisticAlarm getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticAlarm(context);
        }
        return instance;
    }

    public void scheduleDefault() {
        initAlarmManager();
        // INTERVAL_HOUR is 3600000 ms, so the default alarm fires one hour after the last upload.
        long defaultTime = 1 * AlarmManager.INTERVAL_HOUR;
        schedule(defaultTime);
    }

    public void schedule(long time) {
        setAlarm(time);
    }

    private void initAlarmManager() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    private void setAlarm(long intervalMillis) {

        if (pendingIntent == null) {

            intent = new Intent(STATISTIC_ACTION);
            intent.setClass(context.getApplicationContext(), AlarmReceiver.class);
            intent.putExtra(KEY_STATISTIC_TYPE, STATISTIC_TYPE_COMMON);

            // Uses request code 0 with FLAG_UPDATE_CURRENT. The same action and target class give
            // a matching PendingIntent, so rescheduling replaces the pending alarm instead of
            // adding another.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (lastIntervalMillis != intervalMillis) {
            setExactAlarm(alarmManager, pendingIntent, intervalMillis);
            lastIntervalMillis = intervalMillis;
        }
    }

    private void setExactAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, long intervalMillis) {

        long lastTime = getLastUploadTime();
        long currentTime = System.currentTimeMillis();

        long alarmTime;
        // If the slot after the last upload has already passed, the delay counts from now instead.
        // With a one-hour interval, an upload 10 minutes ago gives 50 minutes from now. An upload
        // 2 hours ago, or none at all (stored as 0), gives one hour from now.
        if ((lastTime + intervalMillis) <= currentTime) {
            alarmTime = currentTime + intervalMillis;
        } else {
            alarmTime = lastTime + intervalMillis;
        }

        // RTC does not wake the device; the broadcast is delivered the next time the device wakes.
        alarmManager.set(AlarmManager.RTC, alarmTime, pendingIntent);
    }

    private Long getLastUploadTime() {
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        return sp.getLong(LAST_UPLOAD_TIME, 0L);
    }

    public void setLastUploadTime(long lastUploadTime) {
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);

        sp.edit().putLong(LAST_UPLOAD_TIME, lastUploadTime).apply();
    }


    /**
     * 开启闹钟，不检查间隔是否变化
     */
    public void startAlarm(long delay) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if (pendingIntent == null) {
            intent = new Intent(STATISTIC_ACTION);
            intent.setClass(context.getApplicationContext(), AlarmReceiver.class);
            intent.putExtra(KEY_STATISTIC_TYPE, STATISTIC_TYPE_COMMON);

            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        setExactAlarm(alarmManager, pendingIntent, delay);
    }

    /**
     * 取消闹钟
     */
    public void cancelAlarm() {
        // There is nothing to cancel if no PendingIntent has been built yet in this process.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
