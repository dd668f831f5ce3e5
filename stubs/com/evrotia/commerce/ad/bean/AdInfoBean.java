// Stand-in for the maker's ad SDK offline ad (an app promoted by the maker's server); the stand-in has no server, so it hands none out.
package com.evrotia.commerce.ad.bean;

public class AdInfoBean {

    private int mMapId;
    private String mName;
    private String mIcon;
    private String mBanner;
    private String mBannerTitle;
    private String mBannerDescribe;
    private String mRemdMsg;

    public int getMapId() {
        return mMapId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getBanner() {
        return mBanner;
    }

    public String getBannerTitle() {
        return mBannerTitle;
    }

    public String getBannerDescribe() {
        return mBannerDescribe;
    }

    public String getRemdMsg() {
        return mRemdMsg;
    }
}
