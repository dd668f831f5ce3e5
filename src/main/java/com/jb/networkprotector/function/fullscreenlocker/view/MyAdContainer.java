package com.jb.networkprotector.function.fullscreenlocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The locker's ad area; its ad views get FrameLayout params.
 */
public class MyAdContainer extends FrameLayout {

    public MyAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the ad views when the locker page goes away.
     */
    public void release() {
        // Does nothing when already empty; the container itself stays in its parent.
        removeAllViews();
    }
}
