package com.evrotia.commerce.tokencoin.manager;

import android.content.Context;

/**
 * Holds the one preferences manager of the coin wall for the application.
 */
public class SharePreferenceManager {

    private static SharePreferenceManager sInstance;

    private final CryptPreferencesManager mPreferencesManager;

    private SharePreferenceManager(Context context) {
        // The application context is held, so this singleton keeps no activity alive.
        mPreferencesManager = new CryptPreferencesManager(context.getApplicationContext(), "tokencoin_preferences");
    }

    /**
     * Only the first call's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized SharePreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharePreferenceManager(context);
        }
        return sInstance;
    }

    public CryptPreferencesManager getPreferencesManager() {
        return mPreferencesManager;
    }
}
