package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the ad notification: when it was last shown, closed or failed, whether it is
 * stopped, and whether the show right has been taken.
 */
public class SettingsManager {

    private static SettingsManager instance;
    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        // The application context is used so the singleton holds no activity; every value lives in
        // one preferences file.
        prefs = context.getApplicationContext().getSharedPreferences("ad_notification_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void setStopped(boolean stopped) {
        prefs.edit().putBoolean("stopped", stopped).apply();
    }

    public long getLastShownTime() {
        // 0 means the notification has never been shown.
        return prefs.getLong("last_shown_time", 0L);
    }

    public void setLastShownTime(long time) {
        prefs.edit().putLong("last_shown_time", time).apply();
    }

    public long getLastClosedTime() {
        return prefs.getLong("last_closed_time", 0L);
    }

    public void setLastFailTime(long time) {
        prefs.edit().putLong("last_fail_time", time).apply();
    }

    public boolean isShowRightTaken() {
        return prefs.getBoolean("show_right_taken", false);
    }

    public void markShowRightTaken() {
        // Once taken, the flag is never cleared by this class.
        prefs.edit().putBoolean("show_right_taken", true).apply();
    }
}
