// Stand-in for MoPub's MoPubView: a plain 320x50 dp banner view showing a placeholder ad line.
package com.mopub.mobileads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText("Placeholder ad · Open");
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Fixed 320 here; MoPub gives the loaded ad's width.
     */
    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }
}
