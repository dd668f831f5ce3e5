// Stand-in for the maker's ad SDK MoPub native configuration: the renderer MoPub native ads are drawn with.
package com.evrotia.commerce.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {

    public final MoPubStaticNativeAdRenderer renderer;
    public final String keywords;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, String keywords) {
        this.renderer = renderer;
        this.keywords = keywords;
    }
}
