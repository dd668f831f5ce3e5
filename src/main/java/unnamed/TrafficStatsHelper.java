package unnamed;

import android.net.TrafficStats;

/**
 * An app's bytes received and sent since boot as the kernel counts them per uid (0 where the
 * device does not report them).
 */
public class TrafficStatsHelper {

    public static long getReceiveBytes(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    public static long getSubmitBytes(int uid) {
        long bytes = TrafficStats.getUidTxBytes(uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
