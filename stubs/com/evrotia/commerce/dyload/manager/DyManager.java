// Stand-in for the maker's plug-in host: the one installed plug-in is the token-coin plug-in's stand-in (stubs/com/evrotia/commerce/tokencoinapk); a load of any other plug-in reports through the listeners that it is not there.
package com.evrotia.commerce.dyload.manager;

import android.content.Context;

import com.evrotia.commerce.dyload.update.AbsClientParams;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinPluginConst;
import com.evrotia.commerce.tokencoinapk.TokenCoinPlugin;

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
    private final Map<String, DyPluginInfo> mLoaded = new HashMap<>();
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

    /**
     * The loaded plug-in, or null. A load of the token-coin plug-in creates its entrance once and
     * reports success; a load of any other reports that it is not installed.
     */
    public synchronized DyPluginInfo getPluginInfo(String pluginName, boolean load) {
        DyPluginInfo info = mLoaded.get(pluginName);
        if (info == null && load) {
            boolean installed = TokenCoinPluginConst.PKG_NAME.equals(pluginName);
            for (IPluginLoadListener listener : mLoadListeners) {
                listener.onPluginLoadStart(pluginName);
            }
            if (installed) {
                info = new DyPluginInfo(mContext, TokenCoinPlugin.class.getClassLoader(), new TokenCoinPlugin(mContext));
                mLoaded.put(pluginName, info);
            }
            for (IPluginLoadListener listener : mLoadListeners) {
                if (installed) {
                    listener.onPluginLoadSuccess(pluginName);
                } else {
                    listener.onPluginLoadFailed(pluginName, ERROR_PLUGIN_NOT_INSTALLED, "plugin not installed");
                }
            }
        }
        return info;
    }
}
