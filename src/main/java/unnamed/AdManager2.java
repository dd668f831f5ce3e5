/*
 * Keeps one shared ad manager that owns an AdCache, starts the ad SDK on a worker thread and
 * passes load and cache requests on to the cache. init must run before getInstance returns
 * anything. The constructor also hands the same cache to AdManager, so both managers work on one
 * set of cached ads. The worker thread builds client parameters from the stored install time and
 * the buy-channel data, calls AdSdkApi.initSDK, then sets sdkInitialized and posts SdkInitEvent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

public class AdManager2 {

    private static final String TAG = AdManager2.class.getSimpleName();

    /**
     * Stays null until init is called, so getInstance returns null before then.
     */
    private static AdManager2 instance;

    /**
     * Written only by the init thread after initSDK returns; volatile makes that write visible to
     * other threads.
     */
    private volatile boolean sdkInitialized = false;

    private AdCache adCache;

    /**
     * Only the first call creates the manager; later calls keep the existing instance and ignore
     * their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AdManager2(context);
        }
    }

    public static AdManager2 getInstance() {
        return instance;
    }

    /**
     * The cache is created first so that AdManager.init gets the same cache object. The SDK thread
     * starts before that call, but it does not touch the cache.
     */
    private AdManager2(Context context) {
        adCache = new AdCache();
        initSdk(context);
        AdManager.init(adCache);
    }

    // Initializes the ad SDK on a background thread and posts an event when done
    private void initSdk(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = AdIdHelper.getAdId(context);
                String channel = ChannelHelper.getChannel(context);
                final com.jb.networkprotector.manager.ConfigStore preffMgr =
                        com.jb.networkprotector.manager.ConfigStore.getInstance(context);
                // Stays 0 when the ConfigStore is missing or the key was never stored.
                long firstInstallTime = 0;

                if (preffMgr != null) {
                    firstInstallTime = preffMgr.getLong("key_first_install_time", 0L);
                }

                String buyChannel = BuyChannelManager.getInstance().getBuyChannel();
                // TextUtils.isEmpty covers both null and "", so either falls back to the plain
                // channel.
                if (TextUtils.isEmpty(buyChannel)) {
                    buyChannel = ChannelHelper.getChannel(context);
                }

                boolean isBuyUser = BuyChannelManager.getInstance().isBuyUser();
                ClientParams clientParams = new ClientParams(buyChannel, firstInstallTime, isBuyUser);
                clientParams.setUseFrom(String.valueOf(BuyChannelManager.getInstance().getChannelId()));
                AdSdkApi.initSDK(
                        context, "com.jb.networkprotector:com.evrotia.commerce.service.IntelligentPreloadService",
                        StatisticsManager.getGOID(context), gaid, channel, clientParams);
                sdkInitialized = true;

                // Posted after the flag is set, so subscribers that react to the event already see
                // sdkInitialized as true.
                TheApplication.getEventBus().post(new SdkInitEvent());
            }
        }).start();
    }

    /**
     * Passes no activity and uses the application instance as the context; preloadAd differs only
     * in passing true as the last argument.
     */
    public void loadAd(int entrance, int flag,MoPubAdConfig baseModuleConfig, boolean needAdInfo) {
        Logger.log(TAG, "load ad entrance is:" + entrance + ", number:" + flag + ", use cache:" + needAdInfo);
        adCache.loadAd(null, TheApplication.getInstance(), entrance, flag,baseModuleConfig, needAdInfo, false);
    }

    public void loadAd(Activity activity, int entrance, int flag,MoPubAdConfig baseModuleConfig, boolean needAdInfo) {
        Logger.log(TAG, "load ad entrance is:" + entrance + ", number:" + flag + ", use cache:" + needAdInfo);
        adCache.loadAd(activity, TheApplication.getAppContext(), entrance, flag,baseModuleConfig, needAdInfo, false);
    }

    public void preloadAd(int entrance, int flag,MoPubAdConfig baseModuleConfig, boolean needAdInfo) {
        Logger.log(TAG, "load ad entrance is:" + entrance + ", number:" + flag + ", use cache:" + needAdInfo);
        adCache.loadAd(null, TheApplication.getInstance(), entrance, flag,baseModuleConfig, needAdInfo, true);
    }

    public boolean hasAdInCache(int entrance) {
        Logger.log(TAG, "has ad in cache entrance is:" + entrance);
        return adCache.hasAdInCache(entrance);
    }

    public void getAdFromCache(int entrance) {
        Logger.log(TAG, "get ad from cache entrance is:" + entrance);
        adCache.getAdFromCache(entrance);
    }

    public void removeAdFromCache(int entrance) {
        Logger.log(TAG, "remove ad from cache entrance is:" + entrance);
        adCache.removeAdFromCache(entrance);
    }

}
