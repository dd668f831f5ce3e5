/*
 * Shrinks the text view to 95% while it is pressed and restores full size otherwise, checking
 * after the normal touch handling has updated the pressed state.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScaleTextView extends AppCompatTextView {
    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so isPressed reflects this event; its return value is passed back unchanged.
        boolean onTouchEvent = super.onTouchEvent(event);
        if (isPressed()) {
            this.setScaleX(0.95f);
            this.setScaleY(0.95f);
        } else {
            this.setScaleX(1f);
            this.setScaleY(1f);
        }
        return onTouchEvent;
    }
}
