package com.jb.networkprotector.function.fullscreenlocker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a light band sweeping across it; ShimmerHelper moves the band.
 */
public class ShimmerTextView extends TextView {
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The colour is read at each size change, so a later change of text colour doesn't reach
        // the band until the view is resized.
        int color = getCurrentTextColor();
        // The band spans -w to 0, left of the text. With CLAMP, the text colour fills everything
        // outside it. Progress 0 shows no band, 1 spans the text, and 2 puts it past the right
        // edge.
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{color, Color.WHITE, color},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    /**
     * Places the band at the given fraction of the width, from 0 (left of the text) to 2 (past its right).
     */
    public void setShimmerProgress(float progress) {
        // Before the first layout there is no gradient, and calls do nothing.
        if (gradient != null) {
            matrix.setTranslate(progress * getWidth(), 0);
            gradient.setLocalMatrix(matrix);
            invalidate();
        }
    }
}
