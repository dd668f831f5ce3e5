/*
 * Draws a composite figure: a full ring whose stroke fades from the configured color to
 * transparent around its circumference, a vertical bar that fades upward, a clipped piece of a
 * filled circle with a rounded rectangle erased from it, and an optional bitmap centered above
 * them. init reads sizes from XML attributes and creates the three paints. The first onLayout
 * turns those sizes and the view's size into rectangles and shaders that onDraw only reads.
 * setUmbrellaImg and setUmbrellaColor later rebuild parts of that geometry from the sizes saved at
 * that first layout.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkprotector.R;

public class UmbrellaStandView extends View {
    private Paint fillPaint;
    private Paint gradientPaint;
    private Paint strokePaint;
    private int color;
    private float circleRadius;
    private RectF barRect;
    private float strokeWidth = 20f;
    private float roundRectRadius;
    private RectF cutRect;
    private float gap;

    private float viewWidth;
    private float viewHeight;
    /**
     * Fraction of the view width at which onLayout places the circle's center.
     */
    private final double circleRatio = 0.4453703761100769;
    /**
     * DST_OUT erases the destination wherever the source is drawn; onDraw uses it to remove the
     * rounded rectangle from the circle.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private RectF arcRect;
    private Shader sweepShader, linearShader;
    private float rotation;

    private RectF layerRect;
    private float circleX;
    private float circleY;

    private Bitmap umbrellaBitmap;
    private float umbrellaWidth;
    private float umbrellaHeight;
    private float umbrellaLeft;
    private float umbrellaTop;
    private float umbrellaOffset;
    private boolean useFixedScale;
    /**
     * These two fractions apply when useFixedScale is true; the two ratio fields below apply when
     * it is false.
     */
    private final float scaleWidth = 0.7074074f;
    private final float scaleHeight = 0.38333333f;
    private float fixedWidthRatio = 0.35555556f;
    private float fixedHeightRatio = 0.59444445f;

    private RectF umbrellaRect;

    private float padding;

    public UmbrellaStandView(Context context) {
        super(context);
        init(null);
    }

    public UmbrellaStandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UmbrellaStandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Makes onLayout compute geometry only once, from the size at the first layout; later resizes
     * keep the old rectangles and shaders.
     */
    private boolean laidOut = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            viewWidth = getWidth();
            viewHeight = getHeight();

            // The sweep runs from color at 0° to transparent at 360°.
            sweepShader = new SweepGradient(viewWidth / 2f, viewHeight / 2f, new int[]{color, Color.TRANSPARENT}, null);
            float halfStroke = strokeWidth / 2f;
            // A stroke is centered on its path, so insetting by half the stroke keeps the whole
            // ring inside the view.
            arcRect = new RectF(halfStroke, halfStroke, viewWidth - halfStroke, viewHeight - halfStroke);

            Matrix matrix = new Matrix();
            // Rotating by 90 + rotation about the center moves the opaque start, for example to
            // 96° with the default rotation of 6, just past the bottom.
            matrix.setRotate(90 + rotation, viewWidth / 2f, viewHeight / 2f);
            sweepShader.setLocalMatrix(matrix);
            strokePaint.setShader(sweepShader);

            // Example with a 540×540 view, circleRadius 100 and padding 2: circleX ≈ 240.5 and
            // circleY = 540 - 100 - 2 = 438, so the circle's bottom sits padding above the view's
            // bottom.
            circleX = (float) (circleRatio * viewWidth);
            circleY = viewHeight - circleRadius - padding;

            float layerRight = circleX + circleRadius;
            float layerBottom = circleY + circleRadius;
            float cutLeft = circleX + circleRadius - strokeWidth - gap;
            float cutTop = viewHeight - strokeWidth - gap - padding;
            float cutRight = circleX + circleRadius - strokeWidth;
            float cutBottom = viewHeight - strokeWidth - padding;
            // With strokeWidth 10 and gap 100 this gives cutRect (230.5, 428, 330.5, 528) and
            // layerRect (230.5, 428, 340.5, 538). Only circle pixels that are inside layerRect and
            // outside the rounded cutRect remain after onDraw.
            cutRect = new RectF(cutLeft, cutTop, cutRight, cutBottom);
            layerRect = new RectF(cutLeft, cutTop, layerRight, layerBottom);

            if (umbrellaBitmap != null) {
                if (useFixedScale) {
                    umbrellaWidth = viewWidth * scaleWidth;
                    umbrellaHeight = viewHeight * scaleHeight;
                } else {
                    umbrellaWidth = viewWidth * fixedWidthRatio;
                    umbrellaHeight = viewHeight * fixedHeightRatio;
                }
                umbrellaLeft = (viewWidth - umbrellaWidth) / 2f;
                umbrellaTop = (viewHeight - umbrellaHeight) / 2f;
                umbrellaTop -= umbrellaOffset;
                umbrellaRect = new RectF(umbrellaLeft, umbrellaTop, umbrellaLeft + umbrellaWidth, umbrellaTop + umbrellaHeight);
            }

            // The bar runs from the umbrella's vertical center down to just above the base
            float bottomInset = strokeWidth + padding + roundRectRadius;
            // With useFixedScale the 540×540 example gives umbrellaHeight ≈ 207 and umbrellaTop =
            // 166.5. bottomInset = 10 + 2 + 20 = 32, so barHeight = 238 and barTop = 270. Without
            // a bitmap, umbrellaTop and umbrellaHeight stay 0 and the bar starts at the view's
            // top.
            float barHeight = viewHeight - bottomInset - umbrellaTop - umbrellaHeight / 2f;
            float barTop = viewHeight - bottomInset - barHeight;
            // The bar is strokeWidth wide and starts at cutRect's right edge, 330.5 to 340.5 in
            // the example, ending at the circle's right edge.
            float barRight = strokeWidth + cutRight;
            float barBottom = viewHeight - bottomInset;
            barRect = new RectF(cutRight, barTop, barRight, barBottom);

            float shaderTop = viewHeight - padding - circleRadius * 2f;
            // The gradient is fully colored from shaderTop down, where shaderTop is the circle's
            // top (338 in the example), and turns transparent at barTop; CLAMP holds the end
            // colors beyond those points.
            linearShader = new LinearGradient(barRight + halfStroke, shaderTop, halfStroke + cutRight, barTop, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            gradientPaint.setShader(linearShader);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UmbrellaStandView);
            // These defaults apply only when attrs is non-null. A view built in code keeps color 0
            // (transparent), zero sizes, strokeWidth 20 and useFixedScale false.
            color = typedArray.getColor(4, Color.WHITE);
            circleRadius = typedArray.getDimensionPixelSize(0, 100);
            roundRectRadius = typedArray.getDimensionPixelSize(1, 20);
            gap = typedArray.getDimensionPixelSize(2, 100);
            strokeWidth = typedArray.getDimensionPixelSize(3, 10);
            padding = typedArray.getDimensionPixelSize(5, 2);
            rotation = typedArray.getInt(6, 6);
            Drawable drawable = typedArray.getDrawable(8);
            // The exact-class check also skips subclasses of BitmapDrawable, leaving
            // umbrellaBitmap null for them.
            if (drawable != null && drawable.getClass() == BitmapDrawable.class) {
                umbrellaBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            umbrellaOffset = typedArray.getDimensionPixelSize(7, 0);
            useFixedScale = typedArray.getBoolean(9, true);
            typedArray.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeWidth(strokeWidth);
        gradientPaint.setColor(color);
        gradientPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This relies on onLayout having run first, because arcRect, barRect, layerRect and
        // cutRect are all created there.
        canvas.drawArc(arcRect, 0, 360, false, strokePaint);
        canvas.drawRect(barRect, gradientPaint);
        // Drawing into a separate layer confines the DST_OUT erase to the circle; without it the
        // cut would also clear the ring and bar already drawn beneath. The layer is composited
        // back using fillPaint.
        int count = canvas.saveLayer(layerRect, fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(circleX, circleY, circleRadius, fillPaint);
        fillPaint.setXfermode(xfermode);
        canvas.drawRoundRect(cutRect, roundRectRadius, roundRectRadius, fillPaint);
        // Reset so that the next frame draws the circle instead of erasing with it.
        fillPaint.setXfermode(null);
        canvas.restoreToCount(count);
        if (umbrellaBitmap != null && umbrellaRect != null) {
            canvas.drawBitmap(umbrellaBitmap, null, umbrellaRect, null);
        }
    }

    /**
     * Repeats onLayout's bitmap and bar calculations using the saved viewWidth, viewHeight and
     * circleX. Called before the first layout these are 0 and the rect is empty, but onLayout then
     * recomputes everything because umbrellaBitmap is set. useFixedScale changes even when the
     * resource is not a plain BitmapDrawable, in which case nothing else changes.
     */
    public void setUmbrellaImg(int drawable, boolean fixedScale) {
        useFixedScale = fixedScale;
        Drawable d = ContextCompat.getDrawable(getContext(), drawable);
        if (d != null && d.getClass() == BitmapDrawable.class) {
            umbrellaBitmap = ((BitmapDrawable) d).getBitmap();
            if (fixedScale) {
                umbrellaWidth = viewWidth * scaleWidth;
                umbrellaHeight = viewHeight * scaleHeight;
            } else {
                umbrellaWidth = viewWidth * fixedWidthRatio;
                umbrellaHeight = viewHeight * fixedHeightRatio;
            }
            umbrellaLeft = (viewWidth - umbrellaWidth) / 2f;
            umbrellaTop = (viewHeight - umbrellaHeight) / 2f;
            umbrellaTop -= umbrellaOffset;
            umbrellaRect = new RectF(umbrellaLeft, umbrellaTop, umbrellaLeft + umbrellaWidth, umbrellaTop + umbrellaHeight);

            float bottomInset = strokeWidth + padding + roundRectRadius;
            float barHeight = viewHeight - bottomInset - umbrellaTop - umbrellaHeight / 2f;
            // Equals cutRight as computed in onLayout.
            float barLeft = circleX + circleRadius - strokeWidth;
            float barTop = viewHeight - bottomInset - barHeight;
            float barRight = strokeWidth + barLeft;
            float barBottom = viewHeight - bottomInset;
            barRect = new RectF(barLeft, barTop, barRight, barBottom);

            float shaderTop = viewHeight - padding - circleRadius * 2f;
            linearShader = new LinearGradient(barRight + strokeWidth / 2f, shaderTop, barLeft + strokeWidth / 2f, barTop, color, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            gradientPaint.setShader(linearShader);

            invalidate();
        }
    }

    public void setUmbrellaColor(int colorId) {
        // Rebuilds only the ring's sweep shader, the same way onLayout does; fillPaint's color and
        // the bar gradient are left as they are, and no redraw is requested. Before the first
        // layout the center is (0, 0), but onLayout then rebuilds the shader with the new color.
        color = ContextCompat.getColor(getContext(), colorId);
        sweepShader = new SweepGradient(viewWidth / 2f, viewHeight / 2f, new int[]{color, Color.TRANSPARENT}, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(90 + rotation, viewWidth / 2f, viewHeight / 2f);
        sweepShader.setLocalMatrix(matrix);
        strokePaint.setShader(sweepShader);
    }
}
