package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.networkprotector.TheApplication;

/**
 * Last scan time per network (BSSID or SSID), kept in shared preferences.
 */
public class ScanHistory {
    private static ScanHistory instance;
    private final SharedPreferences prefs;

    private ScanHistory(Context context) {
        prefs = context.getSharedPreferences("wifi_scan_history", Context.MODE_PRIVATE);
    }

    public static synchronized ScanHistory getInstance() {
        if (instance == null) {
            // Uses the application context, so callers need not pass one.
            instance = new ScanHistory(TheApplication.getAppContext());
        }
        return instance;
    }

    public void putLong(String key, long value) {
        // apply() writes to disk asynchronously, but the value reads back at once.
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
