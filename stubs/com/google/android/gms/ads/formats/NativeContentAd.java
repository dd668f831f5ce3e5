// Stand-in for Google Mobile Ads' NativeContentAd: the placeholder native ad with a logo.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public Image getLogo() {
        return new Image(0xFF607D8B, 100, 100);
    }
}
