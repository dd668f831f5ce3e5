// Stand-in for the maker's plug-in host record of a loaded plug-in.
package com.evrotia.commerce.dyload.manager;

import android.content.Context;
import android.content.res.Resources;

public class DyPluginInfo {

    private final Context mContext;
    private final ClassLoader mClassLoader;
    private final Object mEntrance;

    public DyPluginInfo(Context context, ClassLoader classLoader, Object entrance) {
        mContext = context;
        mClassLoader = classLoader;
        mEntrance = entrance;
    }

    public Object getEntrance() {
        return mEntrance;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResource() {
        return mContext.getResources();
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }
}
