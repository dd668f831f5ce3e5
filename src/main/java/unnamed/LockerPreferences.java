package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.networkprotector.TheApplication;

/**
 * Preferences of the locker switch and of the locker's last show, kept in their own file.
 */
public class LockerPreferences {
    private static LockerPreferences instance;

    private final SharedPreferences prefs;

    private LockerPreferences(Context context) {
        // Its own file, so these keys cannot clash with other preferences.
        prefs = context.getSharedPreferences("locker_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Built on the application context on first use.
     */
    public static synchronized LockerPreferences getInstance() {
        if (instance == null) {
            instance = new LockerPreferences(TheApplication.getAppContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * apply writes in the background, and the getters see the new value at once.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
