// Stand-in for the maker's install-channel attribution SDK referrer intake: stores the channel and referrer that the app hands in.
package com.evrotia.commerce.buychannel;

import android.content.Context;
import android.content.SharedPreferences;

public class c {

    private static c sInstance;

    private final SharedPreferences mPrefs;

    private c(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(b.PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized c a(Context context) {
        if (sInstance == null) {
            sInstance = new c(context);
        }
        return sInstance;
    }

    /** Records a channel named by a referrer; the user types are kept as given. */
    public void a(String channel, d.a from, Object userType, Object channelType, String campaign, Object extra,
            String referrer, String adGroup) {
        mPrefs.edit()
                .putString(b.KEY_CHANNEL, channel)
                .putString(b.KEY_SOURCE, from.name())
                .putString(b.KEY_USER_TYPE, String.valueOf(userType))
                .putString(b.KEY_REFERRER, referrer)
                .apply();
        b.notifyChannel();
    }
}
