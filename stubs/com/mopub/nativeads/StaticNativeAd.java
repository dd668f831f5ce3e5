// Stand-in for MoPub's StaticNativeAd: the texts of a placeholder ad, with no image addresses.
package com.mopub.nativeads;

public class StaticNativeAd {

    public String getTitle() {
        return "Placeholder ad";
    }

    public String getText() {
        return "This space shows an ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }
}
