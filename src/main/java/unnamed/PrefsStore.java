/*
 * Wraps one private SharedPreferences file behind a process-wide singleton, with typed getters
 * that fall back to the caller's default and put methods that write each value at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static String PREFS_NAME = "vpnsdkprefereces";

    private static PrefsStore instance = null;

    private SharedPreferences prefs;

    private Context context;

    private PrefsStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
    }

    public synchronized static  PrefsStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's Context is kept; later calls return the existing instance
            // and ignore their argument.
            instance = new PrefsStore(context);
        }

        return instance;
    }

    public void putInt2(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes to disk synchronously on the calling thread; its boolean success result
        // is dropped, as in the other put methods.
        editor.putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        // Returns defValue when the key is absent; SharedPreferences throws ClassCastException if
        // the key holds another type.
        return prefs.getInt(key, defValue);
    }

    public void putString2(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putLong2(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
