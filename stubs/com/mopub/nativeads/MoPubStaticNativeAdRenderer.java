// Stand-in for MoPub's MoPubStaticNativeAdRenderer: carries the ViewBinder that a native ad is drawn with.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
