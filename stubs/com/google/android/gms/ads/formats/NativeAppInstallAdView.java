// Stand-in for Google Mobile Ads' NativeAppInstallAdView: a plain frame holding a placeholder app-install ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * Does nothing, unlike the real view, which binds the ad.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
    }
}
