// Stand-in for the maker's ad SDK manager: the listener and interceptor types a module request carries.
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;

public class AdSdkManager {

    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean);

        void onAdImageFinish(AdModuleInfoBean adModuleInfoBean);

        void onAdFail(int statusCode);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }

    public interface IAdControlInterceptor {
        boolean isLoadAd(BaseModuleDataItemBean moduleDataItemBean);
    }
}
