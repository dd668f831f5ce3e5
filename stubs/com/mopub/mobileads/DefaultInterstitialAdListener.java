// Stand-in for MoPub's DefaultInterstitialAdListener: callbacks of the placeholder interstitial.
package com.mopub.mobileads;

public class DefaultInterstitialAdListener {
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }
}
