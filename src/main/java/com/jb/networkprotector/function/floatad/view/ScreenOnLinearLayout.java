package com.jb.networkprotector.function.floatad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * A float window root that hands the back key to its listener.
 */
public class ScreenOnLinearLayout extends LinearLayout {

    public interface BackPressedListener {
        default void onBackPressed() {
        }
    }

    private BackPressedListener backPressedListener;

    public ScreenOnLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a listener set, Back is consumed on both down and up, so no other handler sees it.
        // The listener runs once, on release. Without a listener, Back passes on as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backPressedListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backPressedListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
