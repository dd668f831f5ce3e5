/*
 * Decides whether the lock screen's native ad may be shown, preloads it, and keeps a per-day count
 * of shown ads in ConfigStore. shouldShowAd decides from buy-user status and the remote firewall
 * config, given the last show time. requestAd checks shouldShowAd before preloading, and
 * recordAdShow updates the stored time and count.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import unnamed.AdManager2;
import unnamed.BuyChannelManager;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.FirewallLockConfig;
import unnamed.RemoteConfigManager;

public class LockerAdManager {

    private static LockerAdManager instance;

    private LockerAdManager() {
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static LockerAdManager getInstance() {
        if (instance == null) {
            instance = new LockerAdManager();
        }

        return instance;
    }

    public void prepare() {
    }

    public void requestAd() {

        if (shouldShowAd()) {
            Logger.debug("locker ad test", "开启广告请求");
            // Binds the ad layout's icon, main image, title, text, action and privacy-logo views
            // to the MoPub renderer.
            ViewBinder.Builder mViewBinder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title)
                    .textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo);
            MoPubStaticNativeAdRenderer mMoPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(mViewBinder.build());
            MoPubAdConfig adConfig = new MoPubAdConfig().
                    moPubNativeConfig(new MoPubNativeConfig(mMoPubStaticNativeAdRenderer, null));

            // Hands the renderer config to AdManager2 for preloading.
            AdManager2.getInstance().preloadAd(105, 1, adConfig, false);
        } else {
            Logger.debug("locker ad test", "不符合广告条件 放弃本次广告获取:");
        }

    }


    public static void recordAdShow() {
        long todayStartMs = DateUtils.getCurrentDayStart();
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
        long lastLockerShowTime = configStore.getLong("key_last_locker_ad_show_time", 0);
        long todayShowCount = configStore.getLong("key_locker_ad_show_count", 0);
        // Resets the count when the last show was before the start of today. For example, a last
        // show yesterday with count 4 stores 1, while a second show today turns 1 into 2.
        if (lastLockerShowTime < todayStartMs) {
            todayShowCount = 0;
        }
        todayShowCount++;
        configStore.putLong("key_locker_ad_show_count", todayShowCount);
        // Stores the current time so that the next call and shouldShowAd see today's show.
        configStore.putLong("key_last_locker_ad_show_time", System.currentTimeMillis());
    }

    public static boolean shouldShowAd() {
        // Non-buy users never get the ad, and a missing remote config also means no ad.
        if (!BuyChannelManager.getInstance().isBuyUser()) {
            Logger.debug("locker ad test", "自然用户屏蔽所有广告");
            return false;
        }
        long lastLockerShowTime = ConfigStore.getInstance(TheApplication.getAppContext()).getLong("key_last_locker_ad_show_time", 0);
        FirewallLockConfig config = RemoteConfigManager.getInstance().getFirewallConfig();
        if(config != null){
            return config.canShowLockerAd(lastLockerShowTime);
        }else{
            return false;
        }
    }
}
