// Stand-in for Google Mobile Ads' NativeContentAdView: a plain frame holding a placeholder content ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    /**
     * Empty here; the real one binds the ad.
     */
    public void setNativeAd(NativeContentAd ad) {
    }
}
