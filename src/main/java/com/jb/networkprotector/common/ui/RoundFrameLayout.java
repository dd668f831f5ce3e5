/*
 * Clips everything the layout draws, background and children included, to a rounded rectangle.
 * draw renders into an offscreen layer, then paints an opaque mask bitmap with DST_IN so only
 * pixels under the mask survive. The mask is rebuilt on each size change, and if it cannot be
 * created the layout draws unclipped.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jb.networkprotector.R;

public class RoundFrameLayout extends FrameLayout {
    private Paint paint;
    private final Paint layerPaint = new Paint();
    private Bitmap maskBitmap;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private int cornerRadius = 0;
    /**
     * 0 rounds all four corners, 1 only the left ones and 2 only the right ones; any other value
     * acts like 0.
     */
    private int cornerMode = 0;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // Styleable index 0 is the corner radius in pixels and index 1 the mode; both default to
        // 0, which gives square corners.
        cornerRadius = a.getDimensionPixelSize(0, 0);
        cornerMode = a.getInteger(1, 0);
        a.recycle();

        initPaint();
    }

    private void initPaint() {
        // A ViewGroup marked as not drawing can have its draw step skipped, which would bypass the
        // masking in draw.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xffffffff);
    }

    private void buildMask() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        // A zero width or height makes createBitmap throw IllegalArgumentException, and a failed
        // allocation throws OutOfMemoryError; either way maskBitmap stays null and draw takes the
        // plain path.
        try {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {

        } catch (IllegalArgumentException e) {

        }

        if (maskBitmap != null) {
            float radius = cornerRadius;
            Canvas maskCanvas = new Canvas(maskBitmap);

            int left = 0;
            int right = maskBitmap.getWidth();

            // Example: width 200, radius 20 and mode 1 draw the rect from 0 to 220, so its rounded
            // right corners fall outside the bitmap and only the left ones show.
            if (cornerMode == 1) {
                // Right edge pushed out: only the left corners are rounded
                right += radius;
            } else if (cornerMode == 2) {
                // Left edge pushed out: only the right corners are rounded
                left -= radius;
            }

            maskCanvas.drawRoundRect(new RectF(left, 0,
                    right, maskBitmap.getHeight()), radius, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildMask();
    }

    @Override
    public void draw(Canvas canvas) {
        if (maskBitmap != null) {
            int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            paint.setXfermode(xfermode);
            // DST_IN keeps the layer's pixels scaled by the mask's alpha: fully inside the rounded
            // rect, transparent in the cut-off corners.
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(sc);
        } else {
            super.draw(canvas);
        }
    }
}
