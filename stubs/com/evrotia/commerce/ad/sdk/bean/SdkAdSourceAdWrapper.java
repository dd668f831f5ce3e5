// Stand-in for the maker's ad SDK wrapper of one loaded third-party ad and the ad unit it came from.
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {

    private final String mAppKey;
    private final Object mAdObject;

    public SdkAdSourceAdWrapper(String appKey, Object adObject) {
        mAppKey = appKey;
        mAdObject = adObject;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public Object getAdObject() {
        return mAdObject;
    }
}
