/*
 * Plain holder for one ad result: public fields for each supported kind of ad object (Facebook,
 * AdMob, MoPub and LoopMe types), plus a wrapper, an info bean and the request info. Each field is
 * null until a caller assigns it. The has methods are only null checks on the matching field, so
 * callers test which objects were filled before using them. Nothing stops several fields from
 * being set at once.
 */
package unnamed;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.mopub.mopubstate.GomoMopubView;
import com.loopme.LoopMeBanner;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * 广告内容，各种广告对象的容器
 */
public class AdContainer {
    /**
     * AdWrapper数据包
     */
    public AdWrapper adWrapper = null;
    /**
     * FB对象
     */
    public NativeAd nativeAd = null;

    /**
     * FB对象
     */
    public InterstitialAd interstitialAd = null;
    public AdInfoBean adInfo = null;
    /**
     * Loopme对象
     */
    public LoopMeBanner loopMeBanner = null;
    /**
     * Admob对象
     */
    public NativeContentAd nativeContentAd = null;
    public NativeAppInstallAd nativeAppInstallAd = null;
    /**
     * Fully qualified because the imported simple name InterstitialAd already refers to the
     * Facebook class.
     */
    public com.google.android.gms.ads.InterstitialAd admobInterstitial = null;

    /**
     * MOPUB广告对象
     */
    public com.mopub.nativeads.NativeAd moPubNativeAd = null;
    public MoPubInterstitial moPubInterstitial = null;
    public MoPubView moPubView = null;
    public GomoMopubView gomoMopubView = null;
    /**
     * Admob banner对象
     */
    public AdView adView = null;
    /**
     * 广告请求信息
     */
    public AdRequestInfo adRequestInfo = null;

    /**
     * Like every has method below, this checks only for null; it says nothing about whether the
     * object has loaded or can still be shown.
     */
    public boolean hasAdInfo() {
        return adInfo != null;
    }

    public boolean hasNativeAd() {
        return nativeAd != null;
    }

    public boolean hasInterstitialAd() {
        return interstitialAd != null;
    }

    public boolean hasAdWrapper() {
        return adWrapper != null;
    }

    public boolean hasLoopMeBanner() {
        return loopMeBanner != null;
    }

    public boolean hasNativeContentAd() {
        return nativeContentAd != null;
    }

    public boolean hasNativeAppInstallAd() {
        return nativeAppInstallAd != null;
    }

    public boolean hasAdmobInterstitial() {
        return admobInterstitial != null;
    }

    public boolean hasMoPubView() {
        return moPubView != null;
    }

    public boolean hasGomoMopubView() {
        return gomoMopubView != null;
    }

    public boolean hasMoPubNativeAd() {
        return moPubNativeAd != null;
    }

    public boolean hasAdView() {
        return adView != null;
    }

    public boolean hasMoPubInterstitial() {
        return moPubInterstitial != null;
    }

    public boolean hasAdRequestInfo() {
        return adRequestInfo != null;
    }
}
