// Stand-in for the maker's ad SDK hook through which the app loads an ad source itself; the stand-in has no ad source configuration, so it never asks.
package com.evrotia.commerce.ad.params;

import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

public abstract class OuterAdLoader {

    public interface OuterSdkAdSourceListener {
        void onFinish(SdkAdSourceAdInfoBean adInfoBean);

        void onException(int statusCode);
    }

    private int mAdSourceType;
    private String mAdRequestId;

    public abstract void loadAd(OuterSdkAdSourceListener listener);

    public abstract long getTimeOut();

    public int getAdSourceType() {
        return mAdSourceType;
    }

    public String getAdRequestId() {
        return mAdRequestId;
    }
}
