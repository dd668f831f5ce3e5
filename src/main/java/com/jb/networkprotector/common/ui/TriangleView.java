/*
 * Fills an isosceles triangle with its apex at the top center and its base along the bottom edge,
 * in a color chosen at construction. The outline is built on the first draw and cached, so later
 * size changes keep the first shape.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkprotector.R;

public class TriangleView extends View {
    private Paint paint = new Paint();

    private Path path;

    public TriangleView(Context context) {
        super(context);
        init(null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // This color is kept only when no attributes are passed. With attributes, index 0 replaces
        // it, falling back to a different color resource when that attribute is absent.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleView);
            int color = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.result_page_bg_color));
            paint.setColor(color);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null) {
            int width = getWidth();
            int height = getHeight();
            // Integer division: a width of 101 puts the apex at x = 50.
            float x = width / 2;
            path = new Path();
            path.moveTo(x, 0);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.close();
        }

        canvas.drawPath(path, paint);
    }

}
