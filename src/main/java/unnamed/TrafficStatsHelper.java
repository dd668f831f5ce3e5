package unnamed;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;

import com.jb.networkprotector.TheApplication;

/**
 * An app's bytes received and sent, as the kernel counts them per uid (TrafficStats). Where the
 * system no longer reports other apps there (Android 7.0+), the app's mobile and Wi-Fi history
 * from NetworkStatsManager is summed instead, which needs usage access; 0 without it.
 */
public class TrafficStatsHelper {

    public static long getReceiveBytes(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // TrafficStats returns UNSUPPORTED (-1) when the uid's count is unavailable; only then is
        // the history summed.
        return bytes != TrafficStats.UNSUPPORTED ? bytes : fromHistory(uid, true);
    }

    public static long getSubmitBytes(int uid) {
        long bytes = TrafficStats.getUidTxBytes(uid);
        return bytes != TrafficStats.UNSUPPORTED ? bytes : fromHistory(uid, false);
    }

    private static long fromHistory(int uid, boolean received) {
        // NetworkStatsManager exists from API 23, so older systems report 0.
        if (Build.VERSION.SDK_INT < 23) {
            return 0;
        }
        NetworkStatsManager manager = (NetworkStatsManager) TheApplication.getAppContext()
                .getSystemService(Context.NETWORK_STATS_SERVICE);
        long total = 0;
        // One Bucket is reused by every getNextBucket call.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            try {
                // Runs from time 0 to now, covering the uid's whole recorded history on this
                // network type.
                NetworkStats stats = manager.queryDetailsForUid(type, null, 0, System.currentTimeMillis(), uid);
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    total += received ? bucket.getRxBytes() : bucket.getTxBytes();
                }
                stats.close();
            } catch (Exception e) {
                // no usage access or no such network history
            }
        }
        // A type whose query threw adds nothing, so the total can cover only one network.
        return total;
    }
}
