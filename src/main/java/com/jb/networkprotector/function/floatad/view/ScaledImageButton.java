package com.jb.networkprotector.function.floatad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The float ad's call-to-action button; it shrinks a little while pressed.
 */
public class ScaledImageButton extends ImageButton {

    public ScaledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // While pressed, the button shows at 90% about its pivot (its centre by default);
        // releasing restores full size.
        float scale = pressed ? 0.9f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
