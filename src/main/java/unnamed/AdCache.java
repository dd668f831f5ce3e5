package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.mopub.mopubstate.GomoMopubView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jb.networkprotector.TheApplication;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads ad modules through the ad SDK per entrance and keeps the last batch of each entrance for
 * an hour. A batch is handed out by posting an AdModuleWrapper and an AdLoadEvent; clicks and
 * closes of its ads are posted as AdClickEvent and AdCloseEvent.
 */
public class AdCache {
    private static final long CACHE_DURATION = 60 * 60 * 1000L;

    private final SparseArray<SimpleAdCache> caches = new SparseArray<>();
    /** Entrances with a request running, mapped to whether its result is to be posted. */
    private final SparseBooleanArray pending = new SparseBooleanArray();
    /** The request each delivered module came from, so a used module can be loaded again. */
    private final Map<AdModuleInfoBean, Object[]> requests = new WeakHashMap<>();

    void loadAd(Activity activity, Context context, final int entrance, final int flag, final MoPubAdConfig config,
                final boolean needAdInfo, final boolean preload) {
        if (hasAdInCache(entrance)) {
            if (!preload) {
                getAdFromCache(entrance);
            }
            return;
        }
        if (pending.indexOfKey(entrance) >= 0) {
            pending.put(entrance, pending.get(entrance) || !preload);
            return;
        }
        pending.put(entrance, !preload);
        AdSdkManager.ILoadAdvertDataListener listener = new AdSdkManager.ILoadAdvertDataListener() {
            private AdModuleInfoBean loaded;

            @Override
            public void onAdInfoFinish(boolean isCache, AdModuleInfoBean info) {
                loaded = info;
                requests.put(info, new Object[]{entrance, flag, config});
                boolean post = pending.get(entrance);
                pending.delete(entrance);
                SimpleAdCache cache = new SimpleAdCache(needAdInfo || preload, CACHE_DURATION);
                cache.setAds(containersOf(info));
                cache.setModuleInfo(info);
                if (cache.isCacheable()) {
                    caches.put(entrance, cache);
                }
                if (post) {
                    post(entrance, cache);
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean info) {
            }

            @Override
            public void onAdFail(int statusCode) {
                pending.delete(entrance);
            }

            @Override
            public void onAdShowed(Object adObject) {
            }

            @Override
            public void onAdClicked(Object adObject) {
                TheApplication.postEvent(new AdClickEvent(loaded.getModuleDataItemBean().getOnlineAdvType(),
                        loaded.getModuleDataItemBean().getModuleId(), entrance));
            }

            @Override
            public void onAdClosed(Object adObject) {
                TheApplication.postEvent(new AdCloseEvent(entrance));
            }
        };
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(activity != null ? activity : context,
                new AdIdResolver().getAdId(entrance), null, listener);
        builder.returnAdCount(flag);
        builder.isNeedDownloadIcon(true);
        builder.isNeedDownloadBanner(true);
        if (config != null) {
            builder.moPubAdConfig(config);
        }
        AdSdkApi.loadAdBean(builder.build());
    }

    boolean hasAdInCache(int entrance) {
        SimpleAdCache cache = caches.get(entrance);
        return cache != null && cache.getAdCount() > 0;
    }

    void getAdFromCache(int entrance) {
        if (hasAdInCache(entrance)) {
            post(entrance, caches.get(entrance));
        }
    }

    void removeAdFromCache(int entrance) {
        caches.remove(entrance);
    }

    /**
     * Loads the next ad of the entrance the module was delivered for, to be kept until asked for.
     */
    void reload(AdModuleInfoBean info) {
        Object[] request = requests.remove(info);
        if (request != null) {
            loadAd(null, TheApplication.getAppContext(), (Integer) request[0], (Integer) request[1],
                    (MoPubAdConfig) request[2], true, true);
        }
    }

    private void post(int entrance, AdCache2 cache) {
        ArrayList<AdContainer> ads = cache.getAds();
        ArrayList<NativeAdItem> items = new ArrayList<>();
        for (AdContainer ad : ads) {
            items.add((NativeAdItem) ad);
        }
        AdModuleData data = new AdModuleData(entrance, ads);
        data.setAdModuleInfo(cache.getModuleInfo());
        TheApplication.postEvent(new AdModuleWrapper(data));
        TheApplication.postEvent(new AdLoadEvent(entrance, items, cache.getModuleInfo()));
    }

    private static ArrayList<AdContainer> containersOf(AdModuleInfoBean info) {
        ArrayList<AdContainer> ads = new ArrayList<>();
        if (info.getSdkAdSourceAdInfoBean() != null) {
            for (SdkAdSourceAdWrapper wrapper : info.getSdkAdSourceAdInfoBean().getAdViewList()) {
                Object ad = wrapper.getAdObject();
                NativeAdItem item = new NativeAdItem();
                if (ad instanceof com.facebook.ads.NativeAd) {
                    item.nativeAd = (com.facebook.ads.NativeAd) ad;
                } else if (ad instanceof com.facebook.ads.InterstitialAd) {
                    item.interstitialAd = (com.facebook.ads.InterstitialAd) ad;
                } else if (ad instanceof NativeContentAd) {
                    item.nativeContentAd = (NativeContentAd) ad;
                } else if (ad instanceof NativeAppInstallAd) {
                    item.nativeAppInstallAd = (NativeAppInstallAd) ad;
                } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
                    item.admobInterstitial = (com.google.android.gms.ads.InterstitialAd) ad;
                } else if (ad instanceof AdView) {
                    item.adView = (AdView) ad;
                } else if (ad instanceof com.mopub.nativeads.NativeAd) {
                    item.moPubNativeAd = (com.mopub.nativeads.NativeAd) ad;
                } else if (ad instanceof MoPubInterstitial) {
                    item.moPubInterstitial = (MoPubInterstitial) ad;
                } else if (ad instanceof MoPubView) {
                    item.moPubView = (MoPubView) ad;
                } else if (ad instanceof GomoMopubView) {
                    item.gomoMopubView = (GomoMopubView) ad;
                } else {
                    continue;
                }
                ads.add(item);
            }
        }
        if (info.getAdInfoList() != null) {
            for (AdInfoBean adInfo : info.getAdInfoList()) {
                NativeAdItem item = new NativeAdItem();
                item.adInfo = adInfo;
                ads.add(item);
            }
        }
        return ads;
    }
}
