// Stand-in for the maker's ad SDK MoPub configuration of a module request.
package com.evrotia.commerce.ad.sdk;

public class MoPubAdConfig {

    private MoPubNativeConfig mNativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig nativeConfig) {
        mNativeConfig = nativeConfig;
        return this;
    }

    public MoPubNativeConfig getMoPubNativeConfig() {
        return mNativeConfig;
    }
}
