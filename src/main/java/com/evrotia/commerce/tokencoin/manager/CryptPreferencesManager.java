package com.evrotia.commerce.tokencoin.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The coin wall's preferences file: values are staged with put and written together by commit.
 */
public class CryptPreferencesManager {

    private final SharedPreferences mPreferences;
    /**
     * Pending edits: null while nothing is staged, created by the first put and dropped by commit.
     */
    private SharedPreferences.Editor mEditor;

    public CryptPreferencesManager(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, value);
    }

    public boolean commit() {
        if (mEditor == null) {
            // Nothing staged, so there is nothing to write and the call reports success.
            return true;
        }
        boolean result = mEditor.commit();
        // Dropped even when the write fails, so the next commit does not retry those values.
        mEditor = null;
        return result;
    }
}
