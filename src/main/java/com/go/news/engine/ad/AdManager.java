/*
 * Keeps one shared manager that requests native ads from the ad SDK for each screen slot, holds
 * back duplicate in-flight requests, caches preloaded results for an hour, and turns SDK callbacks
 * into EventBus events. A slot is keyed by requestCode + offset: loadAdTask and preloadAd refuse
 * to start while that key sits in virtualAdIds, requestAdFromSdk adds it, and the SDK listener
 * removes it on finish or failure. Preloads land in preLoadCache with their save time in the
 * "sp_go_ad" preferences; isPreLoadCacheValid and getPreLoadCacheAd check that age and evict stale
 * entries, and removeCachedAd drops one on request.
 */
package com.go.news.engine.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.go.news.R;
import com.go.news.engine.UserManager2;
import com.go.news.utils.AppLog;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdClickEvent;
import unnamed.AdFailEvent;
import unnamed.AdImageEvent;
import unnamed.AdModuleEvent;
import unnamed.PreferencesWrapper;

public class AdManager {
    /**
     * Preloaded ads by slot key (requestCode + offset); each entry's save time is kept separately
     * in the "sp_go_ad" preferences under the key's decimal string.
     */
    private HashMap<Integer, AdModuleInfoBean> preLoadCache = new HashMap<>();
    /**
     * Configured ad id per slot key; a key's presence marks a request in flight, so this map also
     * serves as the pending-request set.
     */
    private Map<Integer, Integer> virtualAdIds = new ConcurrentHashMap<>();

    /**
     * Sent to the SDK on every request through buyuserchannel.
     */
    private String userChannel;

    private AdManager() {
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation ensures only
     * one instance is ever built.
     */
    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * An offset of 0, so the slot key is requestCode itself.
     */
    public void loadAd(Context context, int requestCode, int layoutId) {
        loadAdTask(context, requestCode, 0, layoutId);
    }

    /**
     * Skips the call when a request is already pending for requestCode + offset, the same key
     * the pending request is stored under.
     */
    public void loadAdTask(Context context, int requestCode, int offset, int layoutId) {
        if (hasPendingRequest(requestCode + offset)) {
            AppLog.log("load ad task requestCode = " + requestCode + " has add");
            return;
        }

        // A normal load is not a preload, so its result is not cached, and the info event is
        // always posted.
        requestAdFromSdk(context, false, true, requestCode, offset, layoutId);
        AppLog.log("load ad from sdk");
    }

    /**
     * Like loadAdTask, but stores the result for later pickup; postInfoEvent decides whether
     * subscribers also hear of it. For example, requestCode 4099 with offset 5 checks and caches
     * under key 4104.
     */
    public void preloadAd(Context context, boolean postInfoEvent, int requestCode, int offset, int layoutId) {
        if (hasPendingRequest(requestCode + offset)) {
            AppLog.log("preload ad task requestCode = " + requestCode + " has add");
            return;
        }

        AppLog.log("preload ad");
        // A cached ad under an hour old makes a new request unnecessary; a stale one is evicted by
        // this check before the request below is sent.
        if (isPreLoadCacheValid(requestCode + offset)) {
            AppLog.log("preload ad cache exist not need to reload requestCode = " + requestCode);
        } else {
            requestAdFromSdk(context, true, postInfoEvent, requestCode, offset, layoutId);
        }
    }

    private void requestAdFromSdk(
            final Context context,
            final boolean isPreLoad,
            final boolean postInfoEvent,
            final int requestCode,
            final int offset,
            int layoutId) {
        AppLog.log("load ad from sdk");
        // Only the base requestCode selects the configured id; the offset just separates slots
        // that share that id.
        int virtualAdId = getConfiguredAdId(requestCode);
        // No id is configured, or the request code is unknown: return before marking the slot
        // pending, so a later call can retry.
        if (virtualAdId == 0) {
            AppLog.log("request code" + requestCode + " virtual id is 0");
            return;
        }

        // Marks the slot pending; it stays pending until onAdInfoFinish or onAdFail clears it.
        putVirtualAdId(requestCode + offset, virtualAdId);
        AppLog.log("virtualAdId : " + virtualAdId + " requestCode : " + requestCode);

        // Every callback captures requestCode and offset, so events and cache entries reach the
        // slot that asked.
        final AdSdkManager.ILoadAdvertDataListener
                loadAdvertDataListener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
                // The pending slot is cleared first; adModuleInfoBean may be null on finish.
                removePendingRequest(requestCode + offset);
                AppLog.log("onAdFinish: " + requestCode + " type:"
                        + (adModuleInfoBean == null ? "null" : adModuleInfoBean.getAdType()));
                // Loads always post here; preloads post only when the caller asked for it.
                if (postInfoEvent) {
                    postAdInfoEvent(adModuleInfoBean, requestCode, offset);
                }

                // Only preloads fill the cache, and saveAdToCache ignores a null bean.
                if (isPreLoad) {
                    saveAdToCache(requestCode + offset, adModuleInfoBean);
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
                // Posted for loads and preloads alike, and the pending slot is left untouched.
                postAdImageEvent(adModuleInfoBean, requestCode, offset);
                AppLog.log("onAdImageFinish = " + requestCode);
            }

            @Override
            public void onAdFail(int i) {
                AppLog.log("onAdFail: " + i + " requestCode:" + requestCode);
                // Clearing the slot lets the next loadAdTask or preloadAd retry the same key.
                removePendingRequest(requestCode + offset);
                postAdFailEvent(i, requestCode, offset);
            }

            @Override
            public void onAdShowed(Object o) {

            }

            @Override
            public void onAdClicked(Object o) {
                AppLog.log("onAdClicked: " + o);
                postAdClickEvent(o, requestCode, offset);
            }

            @Override
            public void onAdClosed(Object adModuleInfoBean) {
                handleAdClosed(adModuleInfoBean, requestCode);
            }
        };

        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context,
                virtualAdId, null, loadAdvertDataListener);
        // These SDK options are the same for every request; only the channel, the ad-type filter,
        // the MoPub renderer and the cache days depend on state.
        builder.returnAdCount(10);
        builder.isNeedDownloadIcon(true);
        builder.isNeedDownloadBanner(true);
        builder.isNeedPreResolve(true);
        builder.isPreResolveBeforeShow(false);
        builder.isRequestData(false);
        builder.buyuserchannel(this.userChannel);
        // Adds a single-type filter only when the user preferences hold a known ad_type.
        applySupportAdTypes(builder);
        // Given a layout, MoPub native ads render into it; the binder maps that layout's icon,
        // banner, title, content and action views.
        if (layoutId != 0) {
            ViewBinder mViewBinder = new ViewBinder.Builder(layoutId)
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_banner)
                    .titleId(R.id.ad_title)
                    .textId(R.id.ad_content)
                    .callToActionId(R.id.ad_action)
                    .build();
            builder.moPubAdConfig(new MoPubAdConfig().moPubNativeConfig(
                    new MoPubNativeConfig(new MoPubStaticNativeAdRenderer(mViewBinder), null)));
        }

        // The install day count from UserManager2 is passed as cdays.
        builder.cdays(getCacheDays());
        // Results come back later through the listener above, not from this call.
        AdSdkApi.loadAdBean(builder.build());
    }

    // Restricts the request to a single ad type when one is stored under "ad_type"
    private void applySupportAdTypes(AdSdkParamsBuilder.Builder builder) {
        PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_user");
        int adType = preferencesWrapper.getInt("ad_type", -1);
        // -1 is the default when no ad_type is stored, and in that case no filter is added.
        if (adType == -1) {
            return;
        }

        AdSet.Builder supportAdTypes = new AdSet.Builder();
        // Each known ad_type from 0 to 9 maps to exactly one AdSet.AdType pair, which is passed on
        // unchanged.
        switch (adType) {
            case 0:
                supportAdTypes.add(new AdSet.AdType(39, 1));
                break;
            case 1:
                supportAdTypes.add(new AdSet.AdType(39, 3));
                break;
            case 2:
                supportAdTypes.add(new AdSet.AdType(8, 1));
                break;
            case 3:
                supportAdTypes.add(new AdSet.AdType(8, 5));
                break;
            case 4:
                supportAdTypes.add(new AdSet.AdType(8, 3));
                break;
            case 5:
                supportAdTypes.add(new AdSet.AdType(0, -1));
                break;
            case 6:
                supportAdTypes.add(new AdSet.AdType(2, 3));
                break;
            case 7:
                supportAdTypes.add(new AdSet.AdType(2, 2));
                break;
            case 8:
                supportAdTypes.add(new AdSet.AdType(8, 2));
                break;
            case 9:
                supportAdTypes.add(new AdSet.AdType(39, 2));
                break;
            default:
                // An unknown value also leaves the builder untouched instead of setting an empty
                // set.
                return;
        }
        builder.supportAdTypeArray(supportAdTypes.build());
    }

    /**
     * Reads the ad id for a request code from "sp_go_config_news"; codes outside 4097–4102 match
     * no case and return 0, which makes requestAdFromSdk stop.
     */
    private int getConfiguredAdId(int requestCode) {
        int virtualAdId = 0;
        PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_config_news");
        switch (requestCode) {
            case 4097:
                virtualAdId = preferencesWrapper.getInt("PRE_RECOMMENDLIST_AD_ID", 0);
                break;
            case 4098:
                virtualAdId = preferencesWrapper.getInt("AD_ID2");
                break;
            case 4099:
                virtualAdId = preferencesWrapper.getInt("PRE_NEWSLIST_AD_ID", 0);
                break;
            case 4100:
                virtualAdId = preferencesWrapper.getInt("PRE_NEWSDETAIL_AD_ID", 0);
                break;
            // 4101 reads the same key as 4099, so both request codes share one ad id.
            case 4101:
                virtualAdId = preferencesWrapper.getInt("PRE_NEWSLIST_AD_ID", 0);
                break;
            case 4102:
                virtualAdId = preferencesWrapper.getInt("AD_ID1");
                break;
        }
        return virtualAdId;
    }

    /**
     * The first id stored for a key wins; a repeated put while the key is pending is ignored.
     */
    private void putVirtualAdId(int requestCode, int adId) {
        if (!virtualAdIds.containsKey(requestCode)) {
            virtualAdIds.put(requestCode, adId);
        }
    }

    private boolean hasPendingRequest(int requestCode) {
        return virtualAdIds.containsKey(requestCode);
    }

    private void removePendingRequest(int requestCode) {
        if (virtualAdIds.containsKey(requestCode)) {
            virtualAdIds.remove(Integer.valueOf(requestCode));
        }
    }

    private void handleAdClosed(Object adModuleInfoBean, int requestCode) {

    }

    /**
     * True only if an ad is held for the key, a nonzero save time exists and that time is at most
     * 3,600,000 ms (one hour) old. For example, an ad saved at t and checked at t + 3,600,000 is
     * valid; at t + 3,600,001 both its timestamp and the ad are evicted.
     */
    public boolean isPreLoadCacheValid(Integer requestCode) {
        AppLog.log("checkPreLoadAdCache = " + requestCode);
        if (preLoadCache.containsKey(requestCode)) {
            PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_ad");
            long timeStamp = preferencesWrapper.getLong(String.valueOf(requestCode), 0L);
            // A missing timestamp reads as 0, which returns false without evicting the held ad.
            if (timeStamp != 0) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - timeStamp) <= 3600000L) {
                    AppLog.log("checkPreLoadAdCache preload ad cache valid");
                    return true;
                } else {
                    AppLog.log("checkPreLoadAdCache preload ad cache have expired");
                    preferencesWrapper.remove2(new String[]{String.valueOf(requestCode)});
                    preLoadCache.remove(requestCode);
                }
            }
        }
        AppLog.log("checkPreLoadAdCache = " + requestCode + " no cache");
        return false;
    }

    /**
     * Uses the same age rule as isPreLoadCacheValid; a valid ad is returned but stays in the
     * cache, so a caller that consumes it must call removeCachedAd.
     */
    public AdModuleInfoBean getPreLoadCacheAd(Integer requestCode) {
        AppLog.log("getPreLoadCacheAd = " + requestCode);
        if (preLoadCache.containsKey(requestCode)) {
            PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_ad");
            long timeStamp = preferencesWrapper.getLong(String.valueOf(requestCode), 0L);
            if (timeStamp != 0) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - timeStamp) <= 3600000L) {
                    AppLog.log("getPreLoadCacheAd preload ad cache valid and return");
                    return preLoadCache.get(requestCode);
                } else {
                    preferencesWrapper.remove2(new String[]{String.valueOf(requestCode)});
                    preLoadCache.remove(requestCode);
                    AppLog.log("preload ad cache have expired");
                }
            }
        }
        AppLog.log("getPreLoadCacheAd = " + requestCode + "cache no exist");
        return null;
    }

    /**
     * Null results are skipped, so a preload that finishes with no bean leaves no cache entry and
     * no timestamp.
     */
    private void saveAdToCache(Integer requestCode, AdModuleInfoBean adModuleInfoBean) {
        if (adModuleInfoBean != null) {
            AppLog.log("save to cache requestCode = " + requestCode);
            preLoadCache.put(requestCode, adModuleInfoBean);
            AppLog.log("<saveCache> has cache requestCode = " + requestCode + " " + preLoadCache.containsKey(requestCode));
            PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_ad");
            long currentTime = System.currentTimeMillis();
            // The save time goes to preferences, while the ad itself is held only in memory.
            preferencesWrapper.putLong3(String.valueOf(requestCode), currentTime);
        }
    }

    /**
     * Removes both the in-memory ad and its saved timestamp, and does nothing if no ad is held for
     * the key.
     */
    public void removeCachedAd(Integer requestCode) {
        if (preLoadCache.containsKey(requestCode)) {
            preLoadCache.remove(requestCode);
            PreferencesWrapper preferencesWrapper = PreferencesWrapper.get2("sp_go_ad");
            preferencesWrapper.remove2(new String[]{String.valueOf(requestCode)});
        }
    }

    private int getCacheDays() {
        return UserManager2.getInstance().getInstallDays();
    }

    /**
     * Subscribers receive requestCode and offset separately, not their sum, so they can match
     * their own slot.
     */
    private void postAdInfoEvent(@NonNull AdModuleInfoBean adModuleInfoBean, int requestCode, int offset) {
        AdModuleEvent adModuleEvent = new AdModuleEvent();
        adModuleEvent.setAdBean(adModuleInfoBean);
        adModuleEvent.setRequestCode(requestCode);
        adModuleEvent.setOffset(offset);
        EventBus.getDefault().post(adModuleEvent);
    }

    private void postAdFailEvent(int errorCode, int requestCode, int offset) {
        AdFailEvent failEvent = new AdFailEvent();
        failEvent.setRequestCode(requestCode);
        failEvent.setErrorCode(errorCode);
        failEvent.setOffset(offset);
        EventBus.getDefault().post(failEvent);
    }

    private void postAdClickEvent(Object adModuleInfoBean, int requestCode, int offset) {
        AdClickEvent clickEvent = new AdClickEvent();
        clickEvent.setRequestCode(requestCode);
        clickEvent.setAdObject(adModuleInfoBean);
        clickEvent.setOffset(offset);
        EventBus.getDefault().post(clickEvent);
    }

    private void postAdImageEvent(AdModuleInfoBean adModuleInfoBean, int requestCode, int offset) {
        AdImageEvent imageAd = new AdImageEvent();
        imageAd.setRequestCode(requestCode);
        imageAd.setAdBean(adModuleInfoBean);
        imageAd.setOffset(offset);
        EventBus.getDefault().post(imageAd);
    }

    /**
     * INSTANCE is created when getInstance first touches this class.
     */
    private static final class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

}
