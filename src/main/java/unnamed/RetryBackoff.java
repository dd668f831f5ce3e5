/*
 * Each call raises a shared counter and returns 10 000 × n² ms, from 10 s up to 360 s at the sixth
 * call, then 20 minutes until resetRetryCount.
 */
package unnamed;

import android.content.Context;

public class RetryBackoff {

    private static int retryCount = 0;

    public static int nextRetryDelay(Context context) {
        retryCount++;

        if (retryCount > 6) {
            return 20 * 60 * 1000;
        } else {
            int delay = 10000;
            return delay * retryCount * retryCount;
        }
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }
}
