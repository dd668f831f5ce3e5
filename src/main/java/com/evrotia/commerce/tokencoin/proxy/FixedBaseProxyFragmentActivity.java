package com.evrotia.commerce.tokencoin.proxy;

import android.os.Bundle;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.dyload.core.proxy.activity.BaseProxyFragmentActivity;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinDyloadProxy;

public class FixedBaseProxyFragmentActivity extends BaseProxyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same guard as FixedBaseProxyActivity: with no plugin info the activity finishes at once,
        // still calling super.onCreate as the framework requires.
        if (TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo() == null) {
            LogUtils.e("dy0load", "getTokenCoinPuginInfo() == null");
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        // This must happen before super.onCreate, which reads the intent extras that may contain
        // plugin-defined classes.
        Util.setIntentClassLoader(getIntent(), TokenCoinDyloadProxy.getInstance().getTokenCoinPuginInfo().getClassLoader());
        super.onCreate(savedInstanceState);
    }
}
