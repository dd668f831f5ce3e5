// Stand-in for Google Mobile Ads' NativeAppInstallAd: the placeholder native ad with an icon.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public Image getIcon() {
        return new Image(0xFF607D8B, 100, 100);
    }
}
