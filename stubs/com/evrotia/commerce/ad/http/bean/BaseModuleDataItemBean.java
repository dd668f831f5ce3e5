// Stand-in for the maker's ad SDK module description: the requested module and the kind of ad it shows.
package com.evrotia.commerce.ad.http.bean;

public class BaseModuleDataItemBean {

    private final int mModuleId;
    private final int mOnlineAdvType;

    public BaseModuleDataItemBean(int moduleId, int onlineAdvType) {
        mModuleId = moduleId;
        mOnlineAdvType = onlineAdvType;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public int getOnlineAdvType() {
        return mOnlineAdvType;
    }
}
