// Stand-in for the maker's ad SDK configuration: reads the cfg_ string resources of the app by name.
package com.evrotia.commerce.ad;

import android.content.Context;
import android.content.res.Resources;

public class AdConfig {

    private static AdConfig sInstance;

    private final Context mContext;

    private AdConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdConfig(context);
        }
        return sInstance;
    }

    /** Throws Resources.NotFoundException when the app has no string of that name. */
    public String getString(String name) {
        Resources res = mContext.getResources();
        return res.getString(res.getIdentifier(name, "string", mContext.getPackageName()));
    }
}
