// Stand-in for the maker's commerce utility kit: looks resources up by name in the app's package.
package com.jb.ga0.commerce.util.io;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesProvider {

    private static ResourcesProvider sInstance;

    private final Context mContext;

    private ResourcesProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ResourcesProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourcesProvider(context);
        }
        return sInstance;
    }

    /** Throws Resources.NotFoundException when the app has no bool of that name. */
    public boolean getBoolean(String name) {
        Resources res = mContext.getResources();
        int id = res.getIdentifier(name, "bool", mContext.getPackageName());
        return res.getBoolean(id);
    }
}
