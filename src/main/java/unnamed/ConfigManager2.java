package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stored configuration of the ad notification and the time it was last fetched.
 */
public class ConfigManager2 {

    private static ConfigManager2 instance;
    private final SharedPreferences prefs;

    private ConfigManager2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ad_notification_config", Context.MODE_PRIVATE);
    }

    /**
     * Only the application context is kept, so any context may be passed; later arguments are
     * ignored.
     */
    public static synchronized ConfigManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager2(context);
        }
        return instance;
    }

    public void clearConfig() {
        // apply writes to disk asynchronously, but isConfigEmpty sees the removal at once.
        prefs.edit().remove("config").remove("last_get_config_time").apply();
    }

    public boolean isConfigEmpty() {
        return TextUtils.isEmpty(prefs.getString("config", null));
    }

    public long getLastGetConfigTime() {
        // Returns 0 when the config was never fetched or after clearConfig.
        return prefs.getLong("last_get_config_time", 0L);
    }
}
