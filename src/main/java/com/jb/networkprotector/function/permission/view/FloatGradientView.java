/*
 * Paints its whole area with a vertical three-colour linear gradient. The constructors only read a
 * dimension attribute and set up a fill paint. onSizeChanged rebuilds the bounds rectangle and
 * gradient shader from the new width and height and requests a redraw. onDraw then fills that
 * rectangle with the shaded paint.
 */
package com.jb.networkprotector.function.permission.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkprotector.R;

public class FloatGradientView extends View {

    private Paint paint;
    private RectF bounds;
    /**
     * Read from the styled attributes, defaulting to 6 px when the attribute is absent; stays 0
     * when the view is built without attributes.
     */
    private int strokeWidth;

    public FloatGradientView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public FloatGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    public FloatGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient(w, h);
    }

    private void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FloatGradientView);
            // Index 0 is the first attribute in the FloatGradientView styleable.
            strokeWidth = a.getDimensionPixelSize(0, 6);
            // Recycling returns the TypedArray to the shared pool; it must not be read afterwards.
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
    }

    private void updateGradient(int w, int h) {
        bounds = new RectF(0, 0, w, h);
        // The gradient line runs straight down the horizontal centre, so colour varies only with
        // y.
        int cX = w / 2;

        int[] colors = new int[3];
        colors[0] = 0xFF106092;
        colors[1] = 0xFF278DC9;
        colors[2] = 0xFF1A72B2;

        // Stops sit at the top, a quarter of the height and the bottom; for h = 400 the second
        // colour is reached at y = 100.
        float[] pos = new float[3];
        pos[0] = 0f;
        pos[1] = 0.25f;
        pos[2] = 1f;

        // CLAMP extends the end colours past the line, although here the line already spans the
        // full height.
        LinearGradient gradient = new LinearGradient(cX, 0, cX, h, colors, pos, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Redraws with the new shader, since a size change alone does not guarantee the paint is
        // reapplied.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(bounds, paint);
    }
}
