/*
 * Receiver base for broadcasts forwarded into the token coin plugin: with plugin info loaded, the
 * intent's extras get the plugin class loader before the base receiver handles it; otherwise the
 * broadcast is logged and dropped.
 */
package com.evrotia.commerce.tokencoin.proxy;

import android.content.Context;
import android.content.Intent;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.dyload.core.proxy.receiver.BaseProxyReceiver;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinDyloadProxy;

public abstract class FixedBaseProxyReceiver extends BaseProxyReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo() == null) {
            LogUtils.e("dy0load", "getTokenCoinPuginInfo() == null");
            return;
        }

        // The class loader is set before delegating so extras holding plugin types can be read.
        Util.setIntentClassLoader(intent, TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo().getClassLoader());
        super.onReceive(context, intent);
    }
}
