/*
 * Mutable record for one ad position: its index, source, module config, a numeric state and one
 * field per ad object type. It carries the same kinds of objects as AdContainer, except the LoopMe
 * banner. Nothing in the class moves it between states; callers set the state with setState and
 * read it back through getState or the isStateN predicates, each of which compares against one
 * private constant. The ad objects and info beans are plain get/set pairs with no checks.
 */
package unnamed;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.mopub.mopubstate.GomoMopubView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * 广告位
 */
public class AdSlot {

    /*
     * 广告状态
     */
    private static final int STATE_PLACE = 1;
    /**
     * The constants are private, so outside code passes the raw numbers 1 to 13 to setState. Any
     * other value, including the default 0 of a slot whose state was never set, makes every
     * isStateN predicate false.
     */
    private static final int STATE_LOADED = 2;
    private static final int STATE_NO_AD = 3;
    private static final int STATE_UNKNOW = 4;
    private static final int STATE_REQUEST_AD = 5;
    private static final int STATE_REQUEST_AD_RES = 6;
    private static final int STATE_CHECK_AD = 7;
    private static final int STATE_VALIDATE_AD = 8;
    private static final int STATE_AD_RES_LOAD = 9;
    private static final int STATE_AD_LOAD_DEFAULT = 10;
    private static final int STATE_DEFAULT_LOAD = 11;
    private static final int STATE_DEFAULT_LOAD_FAILED = 12;
    private static final int STATE_AD_RES_EXPIRED = 13;

    /**
     * GMOB广告位缓存
     */
    private NativeAppInstallAd nativeAppInstallAd;
    private NativeContentAd nativeContentAd;
    /**
     * FB插页式广告
     */
    private InterstitialAd interstitialAd;
    /**
     * Fully qualified because InterstitialAd here is the imported Facebook type.
     */
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * FB广告位缓存
     */
    private NativeAd nativeAd;
    /** 广告请求信息 */
    private AdRequestInfo adRequestInfo;
    /**
     * MOPUB APP广告位缓存
     */
    private com.mopub.nativeads.NativeAd moPubNativeAd;

    /** MOPUB APP 插页式广告 */
    private MoPubInterstitial moPubInterstitial;

    /**
     * MOPUB WEB 广告位缓存
     */
    private MoPubView moPubView;

    /**
     * MOPUB WEB广告位缓存
     */
    private GomoMopubView gomoMopubView;

    /**
     * GMOBbannar广告位
     */
    private AdView adView;

    /**
     * 广告来源
     */
    private int adSource;


    /**
     * 广告位下标
     */
    private int adPosition;

    /**
     * 广告信息缓存
     */
    private AdInfoBean adInfo;

    /**
     * 广告内容包装
     */
    private AdWrapper adWrapper;


    /**
     * 广告运营配置
     */
    private AdModuleInfoBean adModuleInfo;

    /**
     * 广告状态
     */
    private int state;

    /**
     * Each predicate is an exact comparison against a distinct constant, so at most one of them is
     * true at a time.
     */
    public boolean isState1() {
        return state == STATE_PLACE;
    }

    public boolean isState2() {
        return state == STATE_LOADED;
    }

    public boolean isState3() {
        return state == STATE_NO_AD;
    }

    public boolean isState4() {
        return state == STATE_UNKNOW;
    }

    public boolean isState5() {
        return state == STATE_REQUEST_AD;
    }

    public boolean isState6() {
        return state == STATE_REQUEST_AD_RES;
    }

    public boolean isState7() {
        return state == STATE_CHECK_AD;
    }

    /**
     * Declared before isState8, but the names still follow the constant values: isState9 matches
     * STATE_AD_RES_LOAD (9), and isState8 matches STATE_VALIDATE_AD (8).
     */
    public boolean isState9() {
        return state == STATE_AD_RES_LOAD;
    }

    public boolean isState8() {
        return state == STATE_VALIDATE_AD;
    }

    public boolean isState10() {
        return state == STATE_AD_LOAD_DEFAULT;
    }

    public boolean isState11() {
        return state == STATE_DEFAULT_LOAD;
    }

    public boolean isState12() {
        return state == STATE_DEFAULT_LOAD_FAILED;
    }

    public boolean isState13() {
        return state == STATE_AD_RES_EXPIRED;
    }

    /**
     * Stored as given; the class neither checks the source value nor ties it to which ad object is
     * set.
     */
    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    /**
     * Requires adModuleInfo and its module data item to be set; if either is null, this throws a
     * NullPointerException rather than returning a fallback.
     */
    public int getModuleId() {
        return adModuleInfo.getModuleDataItemBean().getModuleId();
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getState() {
        return state;
    }

    /**
     * Replaces the state outright, with no check that the change follows any order of states.
     */
    public void setState(int state) {
        this.state = state;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    public void setAdWrapper(AdWrapper adWrapper) {
        this.adWrapper = adWrapper;
    }

    public AdInfoBean getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfoBean adInfo) {
        this.adInfo = adInfo;
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return nativeAppInstallAd;
    }

    public void setNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        this.nativeAppInstallAd = nativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return nativeContentAd;
    }

    public void setNativeContentAd(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }

    public void setAdModuleInfo(AdModuleInfoBean adModuleInfo) {
        this.adModuleInfo = adModuleInfo;
    }

    /**
     * Setters store the reference and leave the other ad fields untouched, so one slot can hold
     * objects from several networks at once.
     */
    public void setAdmobInterstitial(com.google.android.gms.ads.InterstitialAd admobInterstitial) {
        this.admobInterstitial = admobInterstitial;
    }

    public com.google.android.gms.ads.InterstitialAd getAdmobInterstitial() {
        return admobInterstitial;
    }

    public void setGomoMopubView(GomoMopubView gomoMopubView) {
        this.gomoMopubView = gomoMopubView;
    }

    public GomoMopubView getGomoMopubView() {
        return gomoMopubView;
    }

    public void setMoPubView(MoPubView moPubView) {
        this.moPubView = moPubView;
    }

    public MoPubView getMoPubView() {
        return moPubView;
    }

    public void setMoPubNativeAd(com.mopub.nativeads.NativeAd moPubNativeAd) {
        this.moPubNativeAd = moPubNativeAd;
    }

    public com.mopub.nativeads.NativeAd getMoPubNativeAd() {
        return moPubNativeAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    public AdView getAdView() {
        return adView;
    }

    public void setMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
        this.moPubInterstitial = moPubInterstitial;
    }

    public MoPubInterstitial getMoPubInterstitial() {
        return moPubInterstitial;
    }

    /**
     * Request info is kept apart from the ad objects and can be set whether or not any ad object
     * is present.
     */
    public void setAdRequestInfo(AdRequestInfo adRequestInfo) {
        this.adRequestInfo = adRequestInfo;
    }

    public AdRequestInfo getAdRequestInfo() {
        return adRequestInfo;
    }

}
