/*
 * Fills a slanted band: a four-sided path with vertical left and right sides whose top and bottom
 * edges both rise from left to right by dy = tan(degree) × width pixels. The fill color comes from
 * the first styleable attribute and falls back to a color resource. onDraw builds the path lazily,
 * and onSizeChanged and setDegree drop it so it is rebuilt for the new geometry.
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

public class ParallelogramView extends View {

    private Paint paint = new Paint();
    private Path path;
    private int degree;

    // top surface will like below degree degrees horizontal surface ((0,0)~(0,degree), (0, degree)~(width, 0))

    public ParallelogramView(Context context) {
        super(context);
        degree = 15;
        applyAttributes(null);
    }

    public ParallelogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        degree = 15;
        applyAttributes(attrs);
    }

    public ParallelogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        degree = 15;
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.result_page_bg_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ParallelogramView);
            // Attribute index 0 of the ParallelogramView styleable is the fill color; without it
            // the same resource color is used.
            int color = a.getColor(0, ContextCompat.getColor(getContext(), R.color.result_page_bg_color));
            paint.setColor(color);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is built from the current size and degree and cached until either changes.
        if (path == null) {
            int width = getWidth();
            int height = getHeight();
            // Example: width 300 at 15 degrees gives 0.268 × 300 = 80.4, truncated to 80, so the
            // left side spans y 80..height and the right side 0..height-80.
            int dy = (int) (Math.tan(Math.toRadians(degree)) * width);

            path = new Path();
            path.moveTo(0, 0 + dy);
            path.lineTo(0, height);
            path.lineTo(width, height - dy);
            path.lineTo(width, 0);
            path.close(); // 关闭起点和终点
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path = null;
    }

    /**
     * Takes degrees, not radians; clearing path makes the next onDraw recompute dy.
     */
    public void setDegree(int degree) {
        this.degree = degree;
        path = null;
        invalidate();
    }

}
