// Stand-in for the maker's ad SDK list of loaded third-party ads.
package com.evrotia.commerce.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {

    private final List<SdkAdSourceAdWrapper> mAdViewList = new ArrayList<>();

    public void addAdView(SdkAdSourceAdWrapper wrapper) {
        mAdViewList.add(wrapper);
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return mAdViewList;
    }
}
