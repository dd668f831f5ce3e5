/*
 * Fills the whole view with a vertical linear gradient from the top center to the bottom center.
 * The shader is rebuilt and the view redrawn on each size change, so the gradient always spans the
 * current height; onDraw uses the bounds set there.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {

    private RectF bounds;
    private Paint paint;

    public GradientView(Context context) {
        super(context);
        initPaint(null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w, h);
    }

    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
    }

    private void updateShader(int w, int h) {
        bounds = new RectF(0, 0, w, h);
        // Stops sit at 0, 0.6 and 1, and the last two colors are equal, so the blend happens in
        // the top 60% and the lower 40% is one solid color; CLAMP repeats the end colors past the
        // line.
        Shader shader = new LinearGradient(
                w / 2, 0,
                w / 2, h,
                new int[]{0x9947a7f7, 0xff48a6fe, 0xff48a6fe},
                new float[]{0, 0.6f, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(bounds, paint);
    }
}
