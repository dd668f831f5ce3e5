/*
 * Starts interstitial and small-list ad loads through AdManager, shows a loaded interstitial from
 * whichever network produced it, and reports its impressions and clicks. showInterstitialAd takes
 * the first cached ad object, calls show() on it and attaches one of the three nested listeners.
 * Each listener holds the module info and forwards that network's displayed or opened callback to
 * reportAdShown and its clicked callback to reportAdClicked. Both report methods catch and print
 * any exception, so a statistics failure does not propagate into the ad SDK callbacks.
 */
package com.go.news.engine.ad;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.go.news.NewsSDK;
import com.go.news.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.SdkAdContext;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.List;

import unnamed.PreferencesWrapper;
import unnamed.StatisticsHelper;
import com.go.news.utils.AppLog;

public class AdInterstitialHelper {

    /**
     * 加载Interstitial广告
     */
    public static void showInterstitial(final Activity activity, final int modelId) {
        // 加载广告
        Context adContext = NewsSDK.getContext();
        // The anonymous context returns false from needPassActivity2FbNativeAd; the NewsSDK
        // application context and the given activity are both handed to the load.
        SdkAdContext  sdkAdContext = new SdkAdContext(adContext, activity) {
            @Override
            public boolean needPassActivity2FbNativeAd() {
                return false;
            }
        };
        AdManager.getInstance().loadAd(sdkAdContext, modelId, 0);
    }

    public static void showSmallListAd(int modelId){
        // Reads the same shared config store that AdShowPolicy uses for its switches; the preload
        // runs only when AD_SWITCH1 holds exactly "1", and a missing key yields the empty default,
        // so the preload stays off.
        PreferencesWrapper sharedPreferences = PreferencesWrapper.get2("sp_go_config_news");
        // 总开关 "1"开启
        final boolean miniAdOn = sharedPreferences.getString("AD_SWITCH1", "").equals("1");
        if (miniAdOn) {
            AdManager. getInstance().preloadAd(NewsSDK.getContext(), false,4102, modelId,  R.layout.item_list_ad_small_inner);
        }
    }

    /**
     * 上报广告展示上报
     */
    public static void reportAdShown(AdModuleInfoBean adModuleInfo) {
        try {
            // getInstance() is called and its result discarded before the static upload call; an
            // exception from either call is printed and swallowed.
            StatisticsHelper.getInstance();
            StatisticsHelper.showAd(adModuleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报广告点击统计
     */
    public static  void reportAdClicked(AdModuleInfoBean adModuleInfo) {
        try {
            // Same pattern as reportAdShown: exceptions are printed, not rethrown.
            StatisticsHelper.getInstance();
            StatisticsHelper.uploadAdClick(adModuleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 展示插屏广告
     */
    public static void showInterstitialAd(AdModuleInfoBean adModuleInfo) {
        // Each level is null-checked, so a null module, a missing source bean or an empty ad list
        // does nothing; only the first wrapper is shown, and an object of any other type is
        // ignored.
        if (adModuleInfo != null) {
            final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfo
                    .getSdkAdSourceAdInfoBean();
            if (sdkAdSourceAdInfoBean != null) {
                List<SdkAdSourceAdWrapper> mediaViewCaches = sdkAdSourceAdInfoBean
                        .getAdViewList();
                if (mediaViewCaches != null && mediaViewCaches.size() > 0) {
                    Object adObject = mediaViewCaches.get(0)
                            .getAdObject();
                    if (adObject instanceof InterstitialAd) {
                        AppLog.log("AdBaseView: 填充AdMob Interstitial广告");
                        ((InterstitialAd) adObject).show();
                        ((InterstitialAd) adObject).setAdListener(new AdMobListener(adModuleInfo));
                    } else if (adObject instanceof com.facebook.ads.InterstitialAd) {
                        AppLog.log("AdBaseView: 填充Facebook Interstitial广告");
                        ((com.facebook.ads.InterstitialAd) adObject).show();
                        ((com.facebook.ads.InterstitialAd) adObject).setAdListener(new FacebookAdListener(adModuleInfo));
                    } else if (adObject instanceof MoPubInterstitial) {
                        AppLog.log("AdBaseView: 填充MoPub Interstitial广告");
                        ((MoPubInterstitial) adObject).show();
                        ((MoPubInterstitial) adObject).setInterstitialAdListener(new MoPubAdListener(adModuleInfo));
                    }
                }
            }
        }
    }

    /**
     * Maps AdMob callbacks onto the reports: onAdOpened counts as a show and onAdLeftApplication
     * counts as a click.
     */
    public static  class AdMobListener extends AdListener {
        private AdModuleInfoBean adModuleInfo;
        /**
         * Private, so instances are created only by showInterstitialAd in the enclosing class.
         */
        private AdMobListener(AdModuleInfoBean adModuleInfo) {
            this.adModuleInfo = adModuleInfo;
        }
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            reportAdShown(adModuleInfo);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            reportAdClicked(adModuleInfo);
        }
    }

    /**
     * Facebook variant: onInterstitialDisplayed reports a show and onAdClicked a click; other
     * callbacks keep AbstractAdListener's default behaviour.
     */
    public static  class FacebookAdListener extends AbstractAdListener {
        private AdModuleInfoBean adModuleInfo;
        private FacebookAdListener(AdModuleInfoBean adModuleInfo) {
            this.adModuleInfo = adModuleInfo;
        }

        @Override
        public void onAdClicked(Ad ad) {
            super.onAdClicked(ad);
            reportAdClicked(adModuleInfo);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            super.onInterstitialDisplayed(ad);
            reportAdShown(adModuleInfo);
        }
    }

    /**
     * MoPub variant: the shown and clicked callbacks report to the statistics after the default
     * listener handling in the super calls.
     */
    public static  class MoPubAdListener extends DefaultInterstitialAdListener {
        private AdModuleInfoBean adModuleInfo;

        private MoPubAdListener(AdModuleInfoBean adModuleInfo) {
            this.adModuleInfo = adModuleInfo;
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            super.onInterstitialShown(interstitial);
            reportAdShown(adModuleInfo);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            super.onInterstitialClicked(interstitial);
            reportAdClicked(adModuleInfo);
        }
    }
}
