/*
 * Broadcast proxy whose target is the plugin's IntegralBroadCastReceiver, in the package named by
 * TokenCoinPluginConst.
 */
package com.evrotia.commerce.tokencoin.proxy;

import com.evrotia.commerce.tokencoin.dyload.TokenCoinPluginConst;

public class IntegralBroadCastReceiverProxy extends FixedBaseProxyReceiver {

	@Override
	public String getTargetPackageName() {
		return TokenCoinPluginConst.PKG_NAME;
	}

	@Override
	public String getTargetClassName() {
		return "com.evrotia.commerce.tokencoin.util.IntegralBroadCastReceiver";
	}
}
