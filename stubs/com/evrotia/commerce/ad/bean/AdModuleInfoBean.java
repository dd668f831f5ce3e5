// Stand-in for the maker's ad SDK answer to a module request: the module and either offline ads or loaded third-party ads.
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AdModuleInfoBean {

    private static final int AD_TYPE_SDK = 2;

    private final int mAdType;
    private final BaseModuleDataItemBean mModuleDataItemBean;
    private final List<AdInfoBean> mAdInfoList = new ArrayList<>();
    private final SdkAdSourceAdInfoBean mSdkAdSourceAdInfoBean;

    /** An answer carrying loaded third-party ads. */
    public AdModuleInfoBean(BaseModuleDataItemBean moduleDataItemBean, SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean) {
        mAdType = AD_TYPE_SDK;
        mModuleDataItemBean = moduleDataItemBean;
        mSdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
    }

    public int getAdType() {
        return mAdType;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return mModuleDataItemBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return mAdInfoList;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return mSdkAdSourceAdInfoBean;
    }
}
