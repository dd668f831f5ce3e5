// Stand-in for Facebook Audience Network's AbstractAdListener: callbacks of the placeholder interstitial.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdClicked(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }
}
