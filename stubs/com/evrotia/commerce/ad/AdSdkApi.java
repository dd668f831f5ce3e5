// Stand-in for the maker's ad SDK: answers each module request through its listener with one plain placeholder ad of the third-party ad stand-ins, and keeps its statistics locally.
package com.evrotia.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.gau.go.gostaticsdk.StatisticsManager;

public class AdSdkApi {

    private static final int ONLINE_ADV_TYPE_NATIVE = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static ClientParams sClientParams;
    private static volatile boolean sNoad;

    public static void initSDK(Context context, String processName, String goId, String cid, String googleAdId,
            String channel, String dataChannel, String entranceId) {
        record(context, "init||" + processName + "||" + cid + "||" + channel + "||" + dataChannel + "||" + entranceId);
    }

    public static void initSDK(Context context, String processName, String goId, String googleAdId, String channel,
            ClientParams clientParams) {
        sClientParams = clientParams;
        record(context, "init||" + processName + "||" + channel);
    }

    public static void setClientParams(Context context, ClientParams clientParams) {
        sClientParams = clientParams;
    }

    /** Ad-free only after a purchase; no purchase is made here, so only a test's call sets it. */
    public static boolean isNoad(Context context) {
        return sNoad;
    }

    /** For tests only: the state an ad-free purchase leaves. */
    public static void setNoadForTest(boolean noad) {
        sNoad = noad;
    }

    /** Screen-off loads need a server allowance, which the stand-in never has. */
    public static boolean canLoadMopubScreenOff(Context context, int position) {
        return false;
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                answer(params);
            }
        });
    }

    private static void answer(AdSdkParamsBuilder params) {
        int advType = ONLINE_ADV_TYPE_NATIVE;
        if (params.supportAdTypeArray != null && !params.supportAdTypeArray.getAdTypes().isEmpty()) {
            AdSet.AdType type = params.supportAdTypeArray.getAdTypes().get(0);
            advType = type.onlineAdvType;
        }
        BaseModuleDataItemBean module = new BaseModuleDataItemBean(params.virtualModuleId, advType);
        if (params.adControlInterceptor != null && !params.adControlInterceptor.isLoadAd(module)) {
            params.listener.onAdFail(AdSdkLogUtils.FAIL_BLOCKED);
            return;
        }
        MoPubNativeConfig nativeConfig = params.moPubAdConfig == null ? null
                : params.moPubAdConfig.getMoPubNativeConfig();
        Object ad = nativeConfig != null && nativeConfig.renderer != null
                ? new com.mopub.nativeads.NativeAd(nativeConfig.renderer)
                : new com.facebook.ads.NativeAd();
        SdkAdSourceAdInfoBean sdkAds = new SdkAdSourceAdInfoBean();
        sdkAds.addAdView(new SdkAdSourceAdWrapper("placeholder-" + params.virtualModuleId, ad));
        AdModuleInfoBean bean = new AdModuleInfoBean(module, sdkAds);
        params.listener.onAdInfoFinish(false, bean);
        if (params.isNeedDownloadIcon || params.isNeedDownloadBanner) {
            params.listener.onAdImageFinish(bean);
        }
    }

    public static void showAdvert(Context context, AdInfoBean adInfo, String tabCategory, String remark) {
        record(context, "show||" + adInfo.getMapId() + "||" + tabCategory + "||" + remark);
    }

    public static void clickAdvertWithToast(Context context, AdInfoBean adInfo, String tabCategory, String remark,
            boolean showToast, boolean showDownloadToast) {
        record(context, "click||" + adInfo.getMapId() + "||" + tabCategory + "||" + remark);
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper ad,
            String tabCategory) {
        record(context, "sdkshow||" + module.getModuleId() + "||" + ad.getAppKey() + "||" + tabCategory);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper ad,
            String tabCategory) {
        record(context, "sdkclick||" + module.getModuleId() + "||" + ad.getAppKey() + "||" + tabCategory);
    }

    private static void record(Context context, String data) {
        StatisticsManager.getInstance(context).upLoadStaticData("adsdk||" + data);
    }
}
