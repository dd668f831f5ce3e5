/*
 * A text view that counts up from 0 to a given integer over 1500 ms. animateNumber drives an
 * ObjectAnimator on the "number" property, and the animator calls setNumber on each frame to store
 * the value and show it as text.
 */
package com.jb.networkprotector.function.networkoptimization.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CountView extends AppCompatTextView {
    int duration = 1500;
    float number;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateNumber(int number) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "number", 0, number);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    public float getNumber() {
        return number;
    }

    @Keep
    public void setNumber(int num) {
        this.number = num;
        setText(String.valueOf(num));
    }

}
