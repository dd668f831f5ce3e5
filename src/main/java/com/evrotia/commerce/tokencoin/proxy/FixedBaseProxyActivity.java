/*
 * Proxy activity base that, before the dynamic-loading base class builds the activity, gives the
 * launching intent's extras the token coin plugin's class loader, or closes itself at once when no
 * plugin info is loaded.
 */
package com.evrotia.commerce.tokencoin.proxy;

import android.os.Bundle;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.dyload.core.proxy.activity.BaseProxyActivity;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinDyloadProxy;

public class FixedBaseProxyActivity extends BaseProxyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo() == null) {
            LogUtils.e("dy0load", "getTokenCoinPuginInfo() == null");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Set before super.onCreate so that extras unparcelled afterwards can resolve classes from
        // the plugin.
        Util.setIntentClassLoader(getIntent(), TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo().getClassLoader());
        super.onCreate(savedInstanceState);
    }
}
