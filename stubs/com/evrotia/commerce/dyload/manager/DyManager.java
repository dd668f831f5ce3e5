// Stand-in for the maker's plug-in host: no plug-in is installed, so every load reports through the listeners that the plug-in is not there.
package com.evrotia.commerce.dyload.manager;

import android.content.Context;

import com.evrotia.commerce.dyload.update.AbsClientParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DyManager {

    private static final int ERROR_PLUGIN_NOT_INSTALLED = -1;

    private static DyManager sInstance;
    private static boolean sUseTestAbServer;

    private final Context mContext;
    private final List<IPluginLoadListener> mLoadListeners = new ArrayList<>();
    private final Map<String, IPluginReloadListener> mReloadListeners = new HashMap<>();
    private AbsClientParams mClientParams;

    private DyManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DyManager(context);
        }
        return sInstance;
    }

    public static void setUseTestAbServer(boolean useTestAbServer) {
        sUseTestAbServer = useTestAbServer;
    }

    public void init() {
        for (IPluginLoadListener listener : mLoadListeners) {
            listener.onAutoLoadPluginsStart();
            listener.onAutoLoadPluginsFinish();
        }
    }

    public void addPluginListener(IPluginLoadListener listener) {
        mLoadListeners.add(listener);
    }

    public void setReloadListener(String pluginName, IPluginReloadListener listener) {
        mReloadListeners.put(pluginName, listener);
    }

    public void setClientParams(AbsClientParams clientParams) {
        mClientParams = clientParams;
    }

    /** No plug-in is installed: a load reports the failure to the listeners, and the answer is null. */
    public DyPluginInfo getPluginInfo(String pluginName, boolean load) {
        if (load) {
            for (IPluginLoadListener listener : mLoadListeners) {
                listener.onPluginLoadStart(pluginName);
                listener.onPluginLoadFailed(pluginName, ERROR_PLUGIN_NOT_INSTALLED, "plugin not installed");
            }
        }
        return null;
    }
}
