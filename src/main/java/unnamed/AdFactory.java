package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Builds the slot of one loaded ad: copies its ad objects and sets the state that names its kind
 * (1 Facebook native, 2 offline ad, 4 AdMob app install, 5 AdMob content, 6 AdMob interstitial,
 * 7 MoPub banner, 8 Facebook interstitial, 9 MoPub native, 10 AdMob banner, 11 Gomo MoPub view,
 * 12 MoPub interstitial).
 */
public class AdFactory {

    public static AdInfo create(int position, AdContainer ad, AdModuleInfoBean moduleInfo) {
        AdInfo slot = new AdInfo();
        slot.setAdPosition(position);
        slot.setAdModuleInfo(moduleInfo);
        if (moduleInfo != null && moduleInfo.getModuleDataItemBean() != null) {
            slot.setAdSource(moduleInfo.getModuleDataItemBean().getOnlineAdvType());
        }
        slot.setAdWrapper(ad.adWrapper);
        slot.setAdRequestInfo(ad.adRequestInfo);
        slot.setAdInfo(ad.adInfo);
        slot.setNativeAd(ad.nativeAd);
        slot.setInterstitialAd(ad.interstitialAd);
        slot.setNativeContentAd(ad.nativeContentAd);
        slot.setNativeAppInstallAd(ad.nativeAppInstallAd);
        slot.setAdmobInterstitial(ad.admobInterstitial);
        slot.setMoPubNativeAd(ad.moPubNativeAd);
        slot.setMoPubInterstitial(ad.moPubInterstitial);
        slot.setMoPubView(ad.moPubView);
        slot.setGomoMopubView(ad.gomoMopubView);
        slot.setAdView(ad.adView);
        slot.setState(stateOf(ad));
        return slot;
    }

    private static int stateOf(AdContainer ad) {
        if (ad.hasNativeAd()) {
            return 1;
        } else if (ad.hasAdInfo()) {
            return 2;
        } else if (ad.hasNativeAppInstallAd()) {
            return 4;
        } else if (ad.hasNativeContentAd()) {
            return 5;
        } else if (ad.hasAdmobInterstitial()) {
            return 6;
        } else if (ad.hasMoPubView()) {
            return 7;
        } else if (ad.hasInterstitialAd()) {
            return 8;
        } else if (ad.hasMoPubNativeAd()) {
            return 9;
        } else if (ad.hasAdView()) {
            return 10;
        } else if (ad.hasGomoMopubView()) {
            return 11;
        } else if (ad.hasMoPubInterstitial()) {
            return 12;
        }
        return 0;
    }
}
