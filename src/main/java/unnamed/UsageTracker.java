package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per network, the three check results last recorded for it.
 */
public class UsageTracker {
    private final SharedPreferences prefs;

    public UsageTracker(Context context) {
        prefs = context.getSharedPreferences("wifi_usage_tracker", Context.MODE_PRIVATE);
    }

    public void record(String network, boolean first, boolean second, boolean third) {
        prefs.edit().putString(network, (first ? "1" : "0") + (second ? "1" : "0") + (third ? "1" : "0")).apply();
    }

    /** The three recorded results, or null when the network was never recorded. */
    public boolean[] query(String network) {
        String flags = prefs.getString(network, null);
        if (flags == null) {
            return null;
        }
        return new boolean[]{flags.charAt(0) == '1', flags.charAt(1) == '1', flags.charAt(2) == '1'};
    }
}
