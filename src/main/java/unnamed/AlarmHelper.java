/*
 * Schedules a one-shot wake-up alarm through the system AlarmManager, returning whether it was set
 * and logging and reporting any failure instead of throwing it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmHelper {
	
	/**
	 * 设置闹钟
	 * @param context
	 * @param when
	 * @param operation
	 * @return
	 */
	public static boolean setAlarm(Context context, long when, PendingIntent operation) {
		boolean result = true;
		if (context == null) {
			result = false;
			SdkLogger2.logDebug(null, "Set alarm fail: context is null.");
		} else {
			try {
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Cancelling first removes any alarm registered with a matching PendingIntent, so
				// repeated calls leave a single pending alarm at the latest time.
				alarmManager.cancel(operation);
				// RTC_WAKEUP reads when as wall-clock milliseconds and wakes the device if it is
				// asleep.
				alarmManager.set(AlarmManager.RTC_WAKEUP, when, operation);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				String exceptionString = e.toString();
				SdkLogger2.logDebug(null, "Set alarm fail: " + exceptionString);
				NotificationStatistic.reportCatchException(context, 
						"setAlarm", exceptionString, "");
			}
		}
		return result;
	}
}
