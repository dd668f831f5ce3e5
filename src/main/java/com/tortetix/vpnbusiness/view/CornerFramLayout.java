/*
 * Rounds the corners of a FrameLayout by drawing its children into an offscreen layer and then
 * erasing a corner-shaped wedge at every corner whose radius is positive. The radii come from the
 * RoundAngleFrameLayout attributes, and the shared radius is the fallback for each corner. Without
 * attributes, every radius stays zero and nothing is cut away.
 */
package com.tortetix.vpnbusiness.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tortetix.vpnbusiness.R;

/**
 * 圆角FrameLayout
 */

public class CornerFramLayout extends FrameLayout {

    /**
     * Corner radii in pixels as returned by getDimension; zero leaves that corner square.
     */
    private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;
    private Paint cornerPaint, layerPaint;

    public CornerFramLayout(Context context) {
        this(context, null);
    }

    public CornerFramLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // A per-corner attribute overrides the shared radius, so radius=8dp with
            // topLeftRadius=0 rounds every corner except the top-left.
            float globalRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0);
            topLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius, globalRadius);
            topRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius, globalRadius);
            bottomLeftRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius, globalRadius);
            bottomRightRadius = ta.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, globalRadius);
            // The TypedArray is recycled only after all reads, because it is returned for reuse.
            ta.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT erases existing pixels wherever this paint draws, so filling a corner wedge
        // makes that area transparent; of the white color, only its alpha has an effect.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        // Plain paint for saveLayer, so the layer is composited normally when it is restored.
        layerPaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes DST_OUT clear only the children's pixels and not what the
        // parent already drew underneath this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Restoring composites the trimmed layer back onto the canvas.
        canvas.restore();
    }

    /**
     * Builds the area between the square corner and the quarter circle. It starts on the left edge
     * at the radius, goes to the corner and along the top edge to the radius, then arcs back from
     * -90 to -180 degrees. With radius 20 the arc's box is 0 to 40, so the wedge lies inside a
     * 20x20 square.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path topLeftCorner = new Path();
            topLeftCorner.moveTo(0, topLeftRadius);
            topLeftCorner.lineTo(0, 0);
            topLeftCorner.lineTo(topLeftRadius, 0);
            topLeftCorner.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            topLeftCorner.close();
            canvas.drawPath(topLeftCorner, cornerPaint);
        }
    }

    /**
     * Mirror of the top-left wedge against x = width; the arc sweeps from 0 to -90 degrees inside
     * the box from width minus twice the radius to width.
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path topRightCorner = new Path();
            topRightCorner.moveTo(width - topRightRadius, 0);
            topRightCorner.lineTo(width, 0);
            topRightCorner.lineTo(width, topRightRadius);
            topRightCorner.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            topRightCorner.close();
            canvas.drawPath(topRightCorner, cornerPaint);
        }
    }

    /**
     * Bottom-left wedge anchored at y = height, with the arc sweeping from 90 to 180 degrees back
     * to the left edge.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path bottomLeftCorner = new Path();
            bottomLeftCorner.moveTo(0, height - bottomLeftRadius);
            bottomLeftCorner.lineTo(0, height);
            bottomLeftCorner.lineTo(bottomLeftRadius, height);
            bottomLeftCorner.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            bottomLeftCorner.close();
            canvas.drawPath(bottomLeftCorner, cornerPaint);
        }
    }

    /**
     * Bottom-right wedge using both width and height; the arc starts on the right edge at 0
     * degrees and sweeps 90 degrees to the bottom edge, which closes the area at the corner.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path bottomRightCorner = new Path();
            bottomRightCorner.moveTo(width - bottomRightRadius, height);
            bottomRightCorner.lineTo(width, height);
            bottomRightCorner.lineTo(width, height - bottomRightRadius);
            bottomRightCorner.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            bottomRightCorner.close();
            canvas.drawPath(bottomRightCorner, cornerPaint);
        }
    }
}
