/*
 * Singleton that connects the host to the token coin plugin through DyManager. init sets up the
 * manager and registers optional listeners, and each later call looks the plugin up again by
 * TokenCoinPluginConst.PKG_NAME instead of caching it. The plugin's entrance object is returned as
 * ITokenCoin. Layouts, strings, drawables and dimensions are read through the plugin's own context
 * and Resources, so resource ids passed in must belong to the plugin. mContext is null until init
 * runs, and every lookup and toast passes it on.
 */
package com.evrotia.commerce.tokencoin.dyload;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrotia.commerce.dyload.manager.DyManager;
import com.evrotia.commerce.dyload.manager.DyPluginInfo;
import com.evrotia.commerce.dyload.manager.IPluginLoadListener;
import com.evrotia.commerce.dyload.manager.IPluginReloadListener;

/**
 * <br>
 * 功能简述: 子资源管理类 <br>
 * 功能详细描述: 管理子包资源，并抽象子包公用、自定义的Api <br>
 * 注意:String.length=10~10
 */
public class TokenCoinDyloadProxy {
    private Context mContext;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static TokenCoinDyloadProxy sInstance = new TokenCoinDyloadProxy();

    private ITokenCoin mEntrance;

    private TokenCoinDyloadProxy() {

    }

    public static TokenCoinDyloadProxy getInstance() {
        return sInstance;
    }

    public void init(Context context, IPluginLoadListener pluginListener, IPluginReloadListener reloadListener) {
        mContext = context;
        DyManager manager = DyManager.getInstance(mContext);
        manager.init();
        if (pluginListener != null) {
            manager.addPluginListener(pluginListener);
        }
        if (reloadListener != null) {
            manager.setReloadListener(TokenCoinPluginConst.PKG_NAME, reloadListener);
        }
    }

    /**
     * Queries DyManager on every call instead of keeping a reference, so each resource method
     * below repeats this lookup.
     */
    public DyPluginInfo getTokenCoinPuginInfo() {
        DyPluginInfo info = DyManager.getInstance(mContext).getPluginInfo(
                TokenCoinPluginConst.PKG_NAME, true);
        return info;
    }

    /**
     * Returns null when there is no plugin info. Otherwise the entrance is cast to ITokenCoin, and
     * any other type throws ClassCastException.
     */
    public ITokenCoin getIChargeLocker() {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        return pluginInfo == null ? null : (ITokenCoin) pluginInfo.getEntrance();
    }

    public View inflate(int resId, ViewGroup viewGroup) {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        if (pluginInfo == null) {
            return null;
        }
        // Inflates with the plugin's context, so resId resolves against the plugin's resources
        // rather than the host's.
        LayoutInflater loacalInflater = LayoutInflater.from(pluginInfo.getContext());
        return loacalInflater.inflate(resId, viewGroup);
    }

    public String getString(int resId, Object... args) {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        String str = pluginInfo == null ? null : pluginInfo.getResource()
                .getString(resId, args);
        return str;
    }

    public String getString(int resId) {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        String str = pluginInfo == null ? null : pluginInfo.getResource()
                .getString(resId);
        return str;
    }

    public Drawable getDrawable(int id) {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        return pluginInfo == null ? null : pluginInfo.getResource().getDrawable(id);
    }

    public int getDimensionPixelOffset(int resId) {
        DyPluginInfo pluginInfo = getTokenCoinPuginInfo();
        // Returns 0, not null, when the plugin is missing.
        return pluginInfo == null ? 0 : pluginInfo.getResource().getDimensionPixelOffset(resId);
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(mContext, getString(resId), duration).show();
    }

    @SuppressWarnings("deprecation")
    public void showToast(String msg, int duration) {
        // If showing the toast with mContext throws, it retries with the innermost base context
        // found by getHostContext.
        try {
            Toast.makeText(mContext, msg, duration).show();
        } catch (Throwable e) {
            Toast.makeText(getHostContext(mContext), msg, duration).show();
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches a context that is not a wrapper, or one whose
     * base is null. For example, wrapper A around wrapper B around plain context C yields C. A
     * null input is returned as null.
     */
    public static Context getHostContext(Context context) {
        Context result = context;
        if (result != null) {
            while (result instanceof ContextWrapper) {
                ContextWrapper wrapper = (ContextWrapper) result;
                if (wrapper.getBaseContext() != null) {
                    result = wrapper.getBaseContext();
                } else {
                    break;
                }
            }
        }
        return result;
    }

}
