// Stand-in for the maker's ad SDK module request: the module, its listener and the load options.
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

public class AdSdkParamsBuilder {

    public final int virtualModuleId;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public final boolean isNeedDownloadIcon;
    public final boolean isNeedDownloadBanner;
    public final AdSet supportAdTypeArray;
    public final MoPubAdConfig moPubAdConfig;
    public final AdSdkManager.IAdControlInterceptor adControlInterceptor;

    private AdSdkParamsBuilder(Builder b) {
        virtualModuleId = b.virtualModuleId;
        listener = b.listener;
        isNeedDownloadIcon = b.isNeedDownloadIcon;
        isNeedDownloadBanner = b.isNeedDownloadBanner;
        supportAdTypeArray = b.supportAdTypeArray;
        moPubAdConfig = b.moPubAdConfig;
        adControlInterceptor = b.adControlInterceptor;
    }

    public static class Builder {
        private final Context context;
        private final int virtualModuleId;
        private final String tabCategory;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private String buyuserchannel;
        private int userType = Integer.MIN_VALUE;
        private int returnAdCount = 1;
        private boolean isNeedDownloadIcon;
        private boolean isNeedDownloadBanner;
        private boolean isNeedPreResolve;
        private boolean isPreResolveBeforeShow;
        private boolean isRequestData = true;
        private boolean needShownFilter;
        private boolean detectVpn;
        private int cdays;
        private AdSet supportAdTypeArray;
        private MoPubAdConfig moPubAdConfig;
        private AdSdkManager.IAdControlInterceptor adControlInterceptor;
        private OuterAdLoader outerAdLoader;

        public Builder(Context context, int virtualModuleId, String tabCategory,
                AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.virtualModuleId = virtualModuleId;
            this.tabCategory = tabCategory;
            this.listener = listener;
        }

        public Builder(Context context, int virtualModuleId, String buyuserchannel, int userType, String tabCategory,
                AdSdkManager.ILoadAdvertDataListener listener) {
            this(context, virtualModuleId, tabCategory, listener);
            this.buyuserchannel = buyuserchannel;
            this.userType = userType;
        }

        public Builder buyuserchannel(String buyuserchannel) {
            this.buyuserchannel = buyuserchannel;
            return this;
        }

        public Builder returnAdCount(int count) {
            this.returnAdCount = count;
            return this;
        }

        public Builder isNeedDownloadIcon(boolean value) {
            this.isNeedDownloadIcon = value;
            return this;
        }

        public Builder isNeedDownloadBanner(boolean value) {
            this.isNeedDownloadBanner = value;
            return this;
        }

        public Builder isNeedPreResolve(boolean value) {
            this.isNeedPreResolve = value;
            return this;
        }

        public Builder isPreResolveBeforeShow(boolean value) {
            this.isPreResolveBeforeShow = value;
            return this;
        }

        public Builder isRequestData(boolean value) {
            this.isRequestData = value;
            return this;
        }

        public Builder needShownFilter(boolean value) {
            this.needShownFilter = value;
            return this;
        }

        public Builder detectVpn(boolean value) {
            this.detectVpn = value;
            return this;
        }

        public Builder cdays(int cdays) {
            this.cdays = cdays;
            return this;
        }

        public Builder supportAdTypeArray(AdSet adSet) {
            this.supportAdTypeArray = adSet;
            return this;
        }

        public Builder moPubAdConfig(MoPubAdConfig config) {
            this.moPubAdConfig = config;
            return this;
        }

        public Builder adControlInterceptor(AdSdkManager.IAdControlInterceptor interceptor) {
            this.adControlInterceptor = interceptor;
            return this;
        }

        public Builder outerAdLoader(OuterAdLoader loader) {
            this.outerAdLoader = loader;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
