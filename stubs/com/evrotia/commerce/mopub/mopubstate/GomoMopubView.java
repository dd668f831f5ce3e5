// Stand-in for the maker's MoPub banner view: a plain frame of the banner's height; the ad SDK stand-in hands out none.
package com.evrotia.commerce.mopub.mopubstate;

import android.content.Context;
import android.widget.FrameLayout;

public class GomoMopubView extends FrameLayout {

    private final int mAdHeight;

    public GomoMopubView(Context context, int adHeight) {
        super(context);
        mAdHeight = adHeight;
    }

    /** The banner height in dp (50 or 250). */
    public int getAdHeight() {
        return mAdHeight;
    }

    public void destroy() {
        removeAllViews();
    }
}
