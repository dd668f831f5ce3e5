/*
 * Fetches the locker's ad for id 105 and hands it to the fragment through LockerCallback.
 * startDetect registers an EventBus listener and may request an ad. showAd either reports failure
 * at once or checks the cache, starting a request on a miss or a cache fetch on a hit. Ads arrive
 * as AdModuleWrapper events, become currentAd through AdFactory, and go to onResult.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.BuyChannelManager;
import unnamed.Logger;

public class SmartLockerPresenter {

    private AdSlot currentAd;

    private boolean adEnabled;


    /**
     * Fields start null, so both guards always pass and the arguments are stored as given.
     */
    public SmartLockerPresenter(LockerCallbacks.LockerCallback view, LockerCallbacks.Listener callback) {
        if (this.view == null) {
            this.view = view;
        }

        if (this.callback == null) {
            this.callback = callback;
        }
    }

    private LockerCallbacks.LockerCallback view;
    private LockerCallbacks.Listener callback;


    /**
     * Calls LockerAdManager's prepare every time, then destroys the held slot unless it is state
     * 11 and the buy-user flag from the last startDetect is true.
     */
    public void releaseAd() {
        LockerAdManager.getInstance().prepare();
        if (currentAd != null && (!currentAd.isState11() || !adEnabled)) {
            AdTracker.destroyAd(currentAd);
            currentAd = null;
        }
    }


    public void startDetect() {
        adEnabled = BuyChannelManager.getInstance().isBuyUser();
        // Guarded because EventBus rejects a second registration of the same subscriber, and
        // startDetect can run again through restartDetection.
        if (!EventBus.getDefault().isRegistered(adEventListener)) {
            Logger.debug("SmartLockerPresenter:startDetect", "注册广告监听了:");
            EventBus.getDefault().register(adEventListener);
        }

        boolean canLoad = AdSdkApi.canLoadMopubScreenOff(TheApplication.getAppContext(), 1);
        if (canLoad) {
            Logger.debug("locker_ad_test", "sdk原因不请求2");
        } else {
            Logger.debug("locker_ad_test", "sdk判断灭屏可以请求2");
        }
        if (LockerAdManager.shouldShowAd() && canLoad) {
            showAd(true);
        }
    }

    public void showAd(boolean adAllowed) {
        loadAdOrFallback(adAllowed);
    }

    private void loadAdOrFallback(boolean adAllowed) {
        if (!adAllowed) {
            Logger.debug("locker ad test", "不请求广告  只展示正常区域");
            view.onFailure();
            return;
        }
        boolean hasAdInCache = AdManager2.getInstance().hasAdInCache(105);
        handleCachedAd(hasAdInCache);
        // On a hit, currentAd may have been set by the listener during the cache fetch or kept
        // from an earlier delivery. On a miss, onFailure runs now and any ad arrives later through
        // the listener.
        if (hasAdInCache && currentAd != null) {
            view.onResult(currentAd);
        } else {
            view.onFailure();
        }
    }


    public void destroy() {

        if (EventBus.getDefault().isRegistered(adEventListener)) {
            EventBus.getDefault().unregister(adEventListener);
        }

        if (callback != null)

        {
            callback = null;
        }
        // With view null, later ad events still set currentAd but no longer call onResult.
        if (view != null)

        {
            view = null;
        }
        if (currentAd != null && (!currentAd.isState11() || !adEnabled)) {
            AdTracker.destroyAd(currentAd);
            currentAd = null;
        }
    }


    private final Object adEventListener = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper data) {
            int moduleDataItemId = data.getType();
            if (moduleDataItemId == 105) {
                Logger.debug("locker ad test", "收到消息了:");
                ArrayList<AdContainer> mModuleDatas = data.getModules();
                AdModuleInfoBean mAdModuleInfo = data.getAdModuleInfo();

                // The cache entry for 105 is removed on every matching event, even one with no
                // ads; only the first container is used.
                AdManager2.getInstance().removeAdFromCache(moduleDataItemId);
                boolean hasAd = mModuleDatas != null && mModuleDatas.size() > 0;
                if (hasAd) {
                    Logger.debug("locker ad test", "有广告了:");
                    currentAd = AdFactory.create(moduleDataItemId, mModuleDatas.get(0), mAdModuleInfo);
                    try {
                        if (view != null) {
                            Logger.debug("locker ad test", "去展示广告了:");
                            view.onResult(currentAd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdManager.getInstance().onAdModuleUsed(mAdModuleInfo);
                    }
                }
            }
        }
    };

    /**
     * hasCachedAd reports a cache hit. With no hit, a new request is made. With
     * a hit, the cached ad is fetched and delivered through the event listener.
     */
    public void handleCachedAd(boolean hasCachedAd) {
        if (!hasCachedAd) {
            Logger.debug("locker ad test", "缓存中没有广告");
            LockerAdManager.getInstance().requestAd();
        } else {
            Logger.debug("locker ad test", "去缓存中拿广告");
            AdManager2.getInstance().getAdFromCache(105);
        }
    }

}
