/*
 * Draws progress as a ring. It starts with a light gray track circle. When progress is nonzero it
 * adds a full sweep-gradient arc and paints the unreached part over with the track paint, then
 * draws a white center disc of 47 dp. Colors and stroke width are read once in the constructor.
 * Rect, radius and shader are rebuilt in onSizeChanged, and onDraw uses them. Progress maps onto
 * 100 steps regardless of the bar's max.
 */
package com.jb.networkprotector.function.processinfo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.jb.networkprotector.R;

import unnamed.DensityUtils;

/**
 * Circular progress bar drawing a sweep-gradient ring with a filled center.
 */
public class GradientProgressBar extends ProgressBar {

    private int startColor;
    private int endColor;
    private int midColor;

    private int strokeWidth;

    private RectF arcRect;

    private Paint arcPaint;
    private Paint trackPaint;
    private Paint centerPaint;

    private int viewWidth;
    private int viewHeight;

    private int radius;

    public GradientProgressBar(Context context) {
        this(context, null);
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.GradientProgressBar);
        // Attributes are read by index in styleable order. Missing colors default to 0, and a
        // missing stroke width defaults to 27 px.
        startColor = t.getColor(0, 0);
        endColor = t.getColor(1, 0);
        midColor = t.getColor(3, 0);
        strokeWidth = t.getDimensionPixelOffset(2, 27);
        t.recycle();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFF2F2F2);
        // The track stroke is 10% wider than the gradient stroke, so drawing it over the unreached
        // part of the arc leaves no gradient edge showing.
        trackPaint.setStrokeWidth(strokeWidth * 1.1f);


        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setStrokeWidth(strokeWidth);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The arc is inset 15 dp on each side of the measured size.
        arcRect = new RectF(DensityUtils.dpToPx(15), DensityUtils.dpToPx(15),
                viewWidth - DensityUtils.dpToPx(15),
                viewHeight - DensityUtils.dpToPx(15));

        // Half the smaller side is used as both center coordinates, so circles sit at the view
        // center only when the view is square.
        radius = Math.min(viewWidth, viewHeight) / 2;

        // Starting and ending with the same color makes the gradient meet with no seam where 0°
        // and 360° join.
        int[] colors = {startColor, endColor, startColor};
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, colors, null);
        if (arcPaint != null) {
            arcPaint.setShader(sweepGradient);
            arcPaint.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int progress = getProgress();
        // Rotating the canvas 90° clockwise about the circle center moves arc angle 0 from the
        // right to the bottom. The gradient turns with it.
        canvas.rotate(90, radius, radius);

        canvas.drawCircle(radius, radius, radius - strokeWidth, trackPaint);
        if (progress != 0) {
            canvas.drawArc(arcRect, 0, 360, false, arcPaint);
            // Integer math makes 25 give 90°, so the track covers 90° to 360° and the first
            // quarter stays gradient. 33 gives 118, not 118.8.
            int sweep = progress * 360 / 100;
            canvas.drawArc(arcRect, sweep, 360 - sweep, false, trackPaint);
        }
        // The center disc has a fixed 47 dp radius and hides the inner part of both circles.
        canvas.drawCircle(radius, radius, DensityUtils.dpToPx(47), centerPaint);
        canvas.save();
    }

}
