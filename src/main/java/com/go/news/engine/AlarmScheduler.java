/*
 * Schedules a repeating wake-up broadcast for a given action through AlarmManager, starting either
 * now or at a given wall-clock time.
 */
package com.go.news.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {
	public static void scheduleAlarm(Context context, int requestCode, long intervalMillis, String action) {
	    scheduleAlarmAt(context, requestCode, System.currentTimeMillis(), intervalMillis, action);
	}

	public static void scheduleAlarmAt(Context context, int requestCode, long time, long intervalMillis, String action) {
		Intent intent = new Intent(action);

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same request code and action, so
        // scheduling again replaces the earlier alarm instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalMillis, sender);
	}
}
