/*
 * Loads a fake full-screen native ad, keeps the resulting slot per position type (only 103 and 113
 * are handled), starts FakeFullScreenActivity for it, and handles its click and close events.
 * showAd checks preconditions: either the buy-user flag, or the remote config's unlock plus a
 * frequency check over the stored last-shown time, daily count and install time. If they pass, it
 * asks AdManager2 to load. The result arrives on the main thread as an AdModuleWrapper event,
 * whose handler replaces the cached slot, starts the activity and reports the show. Matching click
 * events notify the activity given to setActivity. Close events report and destroy the slot.
 * recordShowTime updates the stored values that showAd reads.
 */
package com.jb.networkprotector.function.fakefullscreen;

import android.util.SparseArray;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdCloseEvent;
import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.DateUtils;
import unnamed.FakeFullScreenConfig;
import unnamed.MainThreadSubscriber;
import unnamed.RemoteConfigManager;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;

/**
 * 1.请求广告，显示广告
 * 2.处理广告的点击及关闭事件
 */
public class FakeFullScreenManager {
    /**
     * Single instance created on the first getInstance call; its constructor registers the three
     * subscribers below.
     */
    private static FakeFullScreenManager instance;
    // 缓存的广告数据
    private SparseArray<AdSlot> adCache = new SparseArray<>();
    // 显示的Activity
    private FakeFullScreenActivity activity;
    // 加载广告的事件接收
    private final Object adShowSubscriber = new Object() {
        // Receives every loaded-module event on the main thread but acts only on position types
        // 103 and 113; other types are ignored.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper adModuleWrapper) {
            int type = adModuleWrapper.getType();
            if (type == 103 ||
                    type == 113) {
                ArrayList<AdContainer> containers = adModuleWrapper.getModules();
                AdModuleInfoBean moduleInfoBean = adModuleWrapper.getAdModuleInfo();
                // The ad is dropped from AdManager2's cache for this type before the containers
                // are checked, so this happens even when the load returned nothing.
                AdManager2.getInstance().removeAdFromCache(type);
                if (containers != null && containers.size() > 0) {
                    // 移除缓存中的广告数据
                    if (adCache != null) {
                        // An earlier slot for the same type is destroyed with tracking true, which
                        // bypasses the isState6 check in removeAd, so the new ad replaces it in
                        // every case.
                        removeAd(true, type);
                    }
                    // Only the first container is turned into a slot; any further containers are
                    // not used.
                    AdContainer container = containers.get(0);
                    AdSlot adSlot = AdFactory.create(type, container, moduleInfoBean);
                    // The slot is cached before the activity is started with the same type, so
                    // getAd(type) can return it from that point on.
                    adCache.put(type, adSlot);
                    FakeFullScreenActivity.start(TheApplication.getInstance(), type);
                    AdTracker.trackShow(TheApplication.getAppContext(), adSlot);
                    reportPlay();
                }
                // Reached for every 103/113 event, including one whose container list is null or
                // empty.
                AdManager.getInstance().onAdModuleUsed(moduleInfoBean);
            }
        }
    };
    // 广告点击的事件接收
    private final MainThreadSubscriber<AdClickEvent> adClickSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // The event's ad position is the cache key. A click is counted only when a slot is
            // cached for it and that slot's ad source equals the event's, so clicks from another
            // source on the same position are ignored.
            int type = event.getAdPosition();
            if (type == 103 ||
                    type == 113) {
                if (adCache == null) {
                    return;
                }
                AdSlot adSlot = adCache.get(type);
                if (adSlot != null && adSlot.getAdSource() == event.getAdSource()) {
                    AdTracker.trackClick(TheApplication.getInstance(), adSlot);
                    reportClick("7");
                    if (activity != null) {
                        // The slot stays cached after a click; it is removed later by a close
                        // event or by release.
                        activity.onAdFinished((unnamed.AdInfo) adSlot);
                    }
                }
            }
        }
    };
    // 关闭广告界面
    private final MainThreadSubscriber<AdCloseEvent> adCloseSubscriber = new MainThreadSubscriber<AdCloseEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdCloseEvent event) {
            // Reporting and destroying happen only while a slot is cached, so a repeated close
            // event for the same type reports nothing.
            int type = event.getType();
            if (type == 103 ||
                    type == 113) {
                if (adCache == null) {
                    return;
                }
                AdSlot adSlot = adCache.get(type);
                if (adSlot != null) {
                    // 上报关闭操作
                    reportClose();
                    removeAd(true, type);
                }
            }
        }
    };

    private FakeFullScreenManager() {
        // 注册事件接收器
        EventBus.getDefault().register(adShowSubscriber);
        EventBus.getDefault().register(adClickSubscriber);
        EventBus.getDefault().register(adCloseSubscriber);
    }

    /**
     * Creates the manager on the first call, which also registers its EventBus subscribers; later
     * calls return the same object.
     */
    public static FakeFullScreenManager getInstance() {
        if (instance == null) {
            instance = new FakeFullScreenManager();
        }
        return instance;
    }

    /**
     * With tracking true, a cached slot is destroyed and removed unconditionally; with false, it
     * is kept when isState6() returns true. Nothing happens when no slot is cached for the type.
     */
    private void removeAd(boolean tracking, int type) {
        if (adCache == null) {
            return;
        }
        if (adCache.get(type) != null) {
            AdSlot adSlot = adCache.get(type);
            if (tracking || !adSlot.isState6()) {
                AdTracker.destroyAd(adSlot);
                adCache.remove(type);
            }
        }
    }

    /**
     * Uses tracking false, so a slot whose isState6() is true outlives the activity; the activity
     * reference is cleared either way.
     */
    void release(int type) {
        removeAd(false, type);
        this.activity = null;
    }

    /**
     * A buy user skips every check. Otherwise the remote config must exist, be unlocked and pass
     * canShowFakeFullScreen with the three stored values, each read as 0 when absent. When the
     * preconditions fail, no ad is requested and no apply statistic is sent.
     */
    public void showAd(boolean isBuyUser, int type) {
        boolean preCondition = false;
        if (isBuyUser) {
            preCondition = true;
        } else {
            FakeFullScreenConfig config = RemoteConfigManager.getInstance().getFakeFullScreenConfig();
            if (config != null) {
                ConfigStore store = ConfigStore.getInstance(TheApplication.getInstance());
                long lastShownTime = store.getLong("key_last_show_fake_full_screen_time", 0L);
                int showTimes = store.getInt("key_fake_full_screen_show_times", 0);
                long firstInstallTime = store.getLong("key_first_install_time", 0L);
                if (config.isFakeFullScreenUnlocked() &&
                        config.canShowFakeFullScreen(firstInstallTime, lastShownTime, showTimes)) {
                    preCondition = true;
                }
            }
        }
        if (preCondition) {
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.plugin_fake_fullscreen_mopub_ad_style)
                    .iconImageId(R.id.iv_ad_icon)
                    .mainImageId(R.id.iv_ad_cover)
                    .titleId(R.id.tv_ad_title)
                    .textId(R.id.tv_ad_desc)
                    .callToActionId(R.id.btn_ad_download)
                    .privacyInformationIconImageId(R.id.iv_ad_choice)
                    .build();
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(adRenderer, null));
            // The loaded ad is not returned here; it arrives later through adShowSubscriber.
            AdManager2.getInstance().loadAd(type, 1, adConfig, true);
            reportApply();
        }
    }

    /**
     * Within the same day as the last show, the count is incremented; on a new day it restarts at
     * 1. Example: a last show this morning with count 2 gives count 3, and a last show yesterday
     * with count 5 gives count 1. The time is set to now in both cases.
     */
    static void recordShowTime() {
        long now = System.currentTimeMillis();
        ConfigStore store = ConfigStore.getInstance(TheApplication.getInstance());
        long lastShownTime = store.getLong("key_last_show_fake_full_screen_time", 0L);
        if (DateUtils.isSameDay(lastShownTime, now)) {
            int showTimes = store.getInt("key_fake_full_screen_show_times", 0);
            store.putLong("key_last_show_fake_full_screen_time", now);
            store.putInt("key_fake_full_screen_show_times", showTimes + 1);
        } else {
            store.putLong("key_last_show_fake_full_screen_time", now);
            store.putInt("key_fake_full_screen_show_times", 1);
        }
    }

    void setActivity(FakeFullScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the cached slot for the type, or null when none is cached.
     */
    AdSlot getAd(int type) {
        if (adCache != null) {
            return adCache.get(type);
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Each subscriber is checked before unregistering, so one that is no longer registered is
        // skipped.
        if (EventBus.getDefault().isRegistered(adShowSubscriber)) {
            EventBus.getDefault().unregister(adShowSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adClickSubscriber)) {
            EventBus.getDefault().unregister(adClickSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adCloseSubscriber)) {
            EventBus.getDefault().unregister(adCloseSubscriber);
        }
        super.finalize();
    }

    /**
     * Each report method sends one statistic with a fixed operate id: apply per load request in
     * showAd, play per shown ad, click with its entrance, and close per closed slot.
     */
    private void reportApply() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_full_apply";
        StatsUploader.upload101(statistics101Bean);
    }

    private void reportPlay() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_full_play";
        StatsUploader.upload101(statistics101Bean);
    }

    private void reportClick(String entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_adv_click";
        statistics101Bean.entrance = entrance;
        StatsUploader.upload101(statistics101Bean);
    }

    private void reportClose() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_full_scr_close";
        StatsUploader.upload101(statistics101Bean);
    }
}
