/*
 * Broadcast proxy that targets a nested receiver class inside the plugin.
 */
package com.evrotia.commerce.tokencoin.proxy;

import com.evrotia.commerce.tokencoin.dyload.TokenCoinPluginConst;

public class IntegralBroadCastReceiverProcess2Proxy extends FixedBaseProxyReceiver {

    @Override
    public String getTargetPackageName() {
        return TokenCoinPluginConst.PKG_NAME;
    }

    @Override
    public String getTargetClassName() {
        // The $ separator is the binary name of the nested class.
        return "com.evrotia.commerce.tokencoin.util.IntegralBroadCastReceiver$IntegralBroadCastReceverProcess2";
    }
}
