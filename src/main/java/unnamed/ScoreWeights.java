package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Divisor of the safety score in NetworkUtils.calcSafetyScore: the device's total memory.
 */
public class ScoreWeights {
    public static double getWeightSum(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Total device memory in bytes, as ActivityManager reports it.
        return info.totalMem;
    }
}
