/*
 * Throttles selected statistics per operation code, keeping the last upload time of each in
 * SharedPreferences. StatisticsTask calls isStatisticAllowed on the caller's thread before queuing
 * a record, and recordStatisticTime on the worker after the upload call. Only set_clock, sdk_init,
 * sdk_open and avoid_app are tracked; every other code always passes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

public class StatisticsGate extends StatisticsRecordBase {
    
    private Context context;
    private static StatisticsGate instance;
    private SharedPreferences preferences;    
    
    /**
     * A null context returns whatever instance already exists, possibly null. The first non-null
     * context passed is the one whose preferences are used for good.
     */
    public static StatisticsGate getInstance(Context context) {
        if (context == null) {
            return instance;
        }
        if (instance == null) {
            synchronized (StatisticsGate.class) {
                if (instance == null) {
                    instance = new StatisticsGate(context);
                }
            }
        }
        return instance;
    }
    
    private StatisticsGate(Context _context) {
        context = _context;
        preferences = context.getSharedPreferences("103_statistics", Context.MODE_PRIVATE);
    }
    
    public boolean isStatisticAllowed(String operationCode) {
        if (!isTrackedOperation(operationCode)) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // A missing key gives 0, so the difference is huge and the first report is always allowed.
        long lastDoStatisticsTime = preferences.getLong("last_do_statistics_time_" + operationCode, 0);
        long deltaTime = Math.abs(currentTime - lastDoStatisticsTime);
        // Both tests must hold to block. Last at 09:00 and now 12:00 on the same day gives 3 h and
        // the same day, so it returns false. Last at 22:00 and now 01:00 the next day gives 3 h
        // but a different day, so it returns true. Because of Math.abs, a stored time up to four
        // hours in the future also counts.
        if (deltaTime < 4 * 3600 * 1000) { // 4小时内要判断
            Calendar calendar = Calendar.getInstance();
            // Days are compared in the fixed GMT+08 zone, not the device's zone.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            calendar.setTimeInMillis(currentTime);
            int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(lastDoStatisticsTime);
            int lastDoStatisticsDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            if (currentDayOfYear == lastDoStatisticsDayOfYear) { // 同一天
                SdkLogger2.logDebug(StatisticsGate.class, "Can not do statistics: " +
                        "operationCode=" + operationCode +
                        "; currentTime=" + currentTime +
                        "; lastDoStatisticsTime=" + lastDoStatisticsTime +
                        "; currentDayOfYear=" + currentDayOfYear +
                        "; lastDoStatisticsDayOfYear=" + lastDoStatisticsDayOfYear);
                return false;
            }
        }
        return true;
    }
    
    public void recordStatisticTime(String operationCode) {
        if (!isTrackedOperation(operationCode)) {
            return;
        }
        // commit() writes at once; it is called from the executor thread in StatisticsTask.
        preferences.edit().putLong("last_do_statistics_time_" + operationCode, System.currentTimeMillis()).commit();
    }

    private boolean isTrackedOperation(String operationCode) {
        return "set_clock".equals(operationCode)
                || "sdk_init".equals(operationCode)
                || "sdk_open".equals(operationCode)
                || "avoid_app".equals(operationCode);
    }
}
