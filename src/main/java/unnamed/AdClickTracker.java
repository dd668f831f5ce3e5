package unnamed;

import android.content.Context;

import com.evrotia.commerce.ad.params.OuterAdLoader;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jb.networkprotector.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

/**
 * MoPub native ads for the ad notification: loading (needs Volley), impression (recorded without
 * an ad view) and the texts shown.
 */
public class AdClickTracker {

    public static boolean isVolleyAvailable(Context context) {
        try {
            Class.forName("com.android.volley.toolbox.Volley");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void loadNativeAd(Context context, final String adUnitId,
            final OuterAdLoader.OuterSdkAdSourceListener listener) {
        MoPubNative moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                SdkAdSourceAdInfoBean bean = new SdkAdSourceAdInfoBean();
                bean.addAdView(new SdkAdSourceAdWrapper(adUnitId, nativeAd));
                listener.onFinish(bean);
            }
        });
        moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.notifisdk_notification_normal).build()));
        moPubNative.makeRequest();
    }

    public static void recordImpression(NativeAd nativeAd) {
        nativeAd.recordImpression(null);
    }

    public static MoPubAdInfo getAdInfo(NativeAd nativeAd) {
        StaticNativeAd ad = (StaticNativeAd) nativeAd.getBaseNativeAd();
        return new MoPubAdInfo(nativeAd.getAdUnitId(), ad.getTitle(), ad.getText(), ad.getCallToAction(),
                ad.getIconImageUrl(), ad.getMainImageUrl());
    }
}
