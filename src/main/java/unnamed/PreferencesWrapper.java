/*
 * Gives access to named SharedPreferences files, caching each instance by file name behind a soft
 * reference. Repeated lookups skip the context call while the reference survives, and fetch again
 * after it is cleared. Each single put commits at once and synchronously. remove2 batches several
 * removals into one commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.go.news.NewsSDK;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class PreferencesWrapper {
    /**
     * A plain HashMap keyed by the preference file name with no synchronization, shared by every
     * call to get2.
     */
    private static Map<String, SoftReference<SharedPreferences>> cache = new HashMap<String, SoftReference<SharedPreferences>>();

    private SharedPreferences prefs;

    private PreferencesWrapper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * A cached entry whose soft reference was cleared yields null and falls through to a fresh
     * lookup, which replaces the entry. A fresh lookup needs NewsSDK.getContext() to be set.
     */
    public static PreferencesWrapper get2(String name) {
        SharedPreferences sp = null;
        if (cache.containsKey(name)) {
            sp = cache.get(name).get();
        }
        if (sp == null) {
            sp = NewsSDK.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            cache.put(name, new SoftReference<SharedPreferences>(sp));
        }

        return new PreferencesWrapper(sp);
    }

    /**
     * Each call returns a new editor, so edits made through separate calls are not grouped
     * together.
     */
    public SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    public void putBoolean3(String key, boolean value) {
        // commit writes to storage before returning, so the calling thread waits for the write.
        editor().putBoolean(key, value).commit();
    }

    public void putInt3(String key, int value) {
        editor().putInt(key, value).commit();
    }

    public void putLong3(String key, long value) {
        editor().putLong(key, value).commit();
    }

    public void putString3(String key, String value) {
        editor().putString(key, value).commit();
    }

    /**
     * A null or empty key list does nothing. Otherwise every key is removed and a single commit is
     * made.
     */
    public void remove2(String... keys) {
        if (keys == null || keys.length <= 0) {
            return;
        }

        SharedPreferences.Editor editor = editor();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Defaults to -1, so a stored -1 cannot be told apart from a missing key.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }
}
