/*
 * Shows a drawable as two rotated white-framed bands, composed once into a view-sized bitmap
 * cache. onMeasure records the measured size, and it, setImageResource and setImageBitmap all call
 * buildCache. buildCache works only once the size is non-zero and a drawable is set; it renders
 * each band with renderRotated, centers it, and adds a rotated shadow. Until the cache exists,
 * onDraw paints placeholder bands and pulsing dots, driven by a daemon Timer whose task posts to
 * an invalidating Handler; the timer is cancelled once the cache exists. The cache is never
 * rebuilt, so later images or sizes do not change it.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdIdHelper;

public class RotatedImageView2 extends ImageView {

    private int margin; // Space between the bands and the view edges
    private int innerInset; // Width of the white border around the stripe
    private int extraInset; // Extra inset applied to the cached bitmap
    private int shadowHeight; // Height of the shadow strip

    private int dotRadius; // The radius of the dots
    private int dotSpacing; // Distance between neighboring dots

    private Timer timer;

    /**
     * View-sized ARGB_8888, so it costs width × height × 4 bytes, for example 1080 × 600 × 4 ≈ 2.6
     * MB.
     */
    private Bitmap bitmap;
    /**
     * Measured size from onMeasure; it stays 0 until the first measure pass, which blocks
     * buildCache and drawBand.
     */
    private int viewWidth, viewHeight;

    public RotatedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public RotatedImageView2(Context context) {
        super(context);
        initDimens();
    }

    private void initDimens() {
        margin = AdIdHelper.dpToPx(15f, getContext());
        innerInset = AdIdHelper.dpToPx(6f, getContext());
        shadowHeight = AdIdHelper.dpToPx(2f, getContext());
        dotRadius = AdIdHelper.dpToPx(3f, getContext());
        dotSpacing = AdIdHelper.dpToPx(20f, getContext());
        startTimer();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Before the first measure the size is 0 and buildCache does nothing; onMeasure tries
        // again later.
        if (bitmap == null) {
            buildCache();
        }
        if (bitmap != null && timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The parameter shadows the field; this.bitmap below is the cache, not the bitmap passed
        // in.
        super.setImageBitmap(bitmap);
        if (this.bitmap == null) {
            buildCache();
        }
        if (this.bitmap != null && timer != null) {
            timer.cancel();
        }
    }

    private void buildCache() {
        if (bitmap == null && viewWidth != 0 && viewHeight != 0) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                try {
                    // The cache is assigned before drawing, so if a later step throws, the catch
                    // below leaves it partly drawn but non-null, and it is not rebuilt.
                    bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    // Rotated drawable
                    Bitmap rotatedBitmap = renderRotated(drawable, 179);
                    // drawBitmapCentered recycles each band bitmap after drawing it, so a fresh
                    // one is rendered for the second band.
                    drawBitmapCentered(bitmapCanvas, rotatedBitmap);
                    // The shadow uses -1 degrees for the 179-degree band: a rectangle centered on
                    // the pivot has the same outline at 179 and at -1 degrees, so the shadow lines
                    // up with the band's on-screen bottom edge.
                    drawShadow(bitmapCanvas, -1);

                    rotatedBitmap = renderRotated(drawable, -5);
                    drawBitmapCentered(bitmapCanvas, rotatedBitmap);
                    drawShadow(bitmapCanvas, -5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawBitmapCentered(Canvas canvas, Bitmap bitmap) {
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // Rotation enlarges the bitmap to the bounding box of the turned band, so the offsets
            // come from its own size to keep its center on the view center. Example: a 300 × 200
            // view with a 45 px margin gives a 210 × 110 band; at -5 degrees the box is about 219
            // × 128, drawn at (40.5, 36).
            canvas.drawBitmap(bitmap, (viewWidth - width) / 2f, (viewHeight - height) / 2f, null);
            // Recycled here, so callers must not use the bitmap after this call.
            bitmap.recycle();
        }
    }

    /**
     * Draws a strip shadowHeight tall just below the bottom of the margin box, fading downward,
     * then rotated about the view center by degrees to match a band.
     */
    private void drawShadow(Canvas canvas, int degrees) {
        Rect shadow = new Rect(margin, viewHeight - margin,
                viewWidth - margin, viewHeight - margin + shadowHeight); // Shadow is always the bottom edge
        int startColor = Color.parseColor("#66000000");
        int endColor = Color.parseColor("#00000000");
        Shader shader = new LinearGradient(shadow.left, shadow.top,
                shadow.left, shadow.bottom,
                startColor, endColor,
                Shader.TileMode.MIRROR);
        canvas.save();
        canvas.rotate(degrees, viewWidth / 2, viewHeight / 2);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShader(shader);
        canvas.drawRect(shadow, shadowPaint);
        canvas.restore();
    }

    /**
     * Draws the drawable on a white band and returns it rotated by the given angle.
     */
    private Bitmap renderRotated(Drawable drawable, int degrees) {
        if (drawable == null)
            return null;
        Bitmap bitmap = null;

        // The band is the view less margin on each side; if that leaves 0 or less, createBitmap
        // throws IllegalArgumentException, which reaches buildCache's catch.
        Rect boundsRect = new Rect(0, 0, viewWidth- margin *2, viewHeight- margin *2);

        bitmap = Bitmap.createBitmap(boundsRect.width(), boundsRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        bitmapCanvas.drawColor(0xffffffff); // White border background

        // This resets the bounds of the drawable the ImageView holds so it fits inside the white
        // frame.
        drawable.setBounds(innerInset, innerInset, boundsRect.right - innerInset,
                boundsRect.bottom - innerInset); // Border offset
        drawable.draw(bitmapCanvas);

        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        // If the rotated copy cannot be allocated, the OutOfMemoryError is swallowed and the
        // unrotated band is returned; the identity check keeps the result from being recycled.
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            if (bitmap != newBitmap) {
                bitmap.recycle();
            }
            bitmap = newBitmap;
        } catch (OutOfMemoryError e) {
        }

        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure can run several times; the size is refreshed on each pass, but once the cache
        // exists the new size is not used to rebuild it.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        if (bitmap == null) {
            buildCache();
        }
        if (bitmap != null && timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            Rect bounds = new Rect();
            getDrawingRect(bounds);
            // The cache is stretched into the drawing rect, so it is scaled whenever the view's
            // size differs from the size at build time.
            bounds.inset(extraInset, extraInset);
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            // The placeholder uses -1 instead of 179 for the upper band; for a plain rectangle
            // centered on the pivot both give the same outline.
            drawBand(canvas, -1);
            drawShadow(canvas, -1);
            drawBand(canvas, -5);
            drawShadow(canvas, -5);
        }
        drawDots(canvas);
    }

    private void drawBand(Canvas canvas, int degrees) {
        if (bitmap == null && viewWidth != 0 && viewHeight != 0) {
            Rect bounds = new Rect(margin, margin, viewWidth - margin, viewHeight - margin);

            canvas.save();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.rotate(degrees, viewWidth / 2, viewHeight / 2);

            // Background
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(0xffffffff);
            canvas.drawRect(bounds, bgPaint);

            // Stripe
            bounds.inset(innerInset, innerInset);
            Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stripePaint.setAntiAlias(true);
            int startColor = Color.parseColor("#d6beff");
            int endCololr = Color.parseColor("#69b4ff");
            Shader shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, startColor, endCololr,
                    Shader.TileMode.MIRROR);
            stripePaint.setShader(shader);
            canvas.drawRect(bounds, stripePaint);

            canvas.restore();
        }

    }

    private void drawDots(Canvas canvas) {
        // Loading dots
        if (bitmap == null) {
            Rect rect = new Rect();
            getDrawingRect(rect);
            int y = rect.centerY();
            int x = rect.centerX();
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(0xffffffff);
            int alpha = pulseAlpha;
            circlePaint.setAlpha(alpha);
            canvas.drawCircle(x - dotSpacing, y, dotRadius, circlePaint);
            alpha = nextAlpha(alpha);
            circlePaint.setAlpha(alpha);
            canvas.drawCircle(x, y, dotRadius, circlePaint);
            circlePaint.setAlpha(nextAlpha(alpha));
            canvas.drawCircle(x + dotSpacing, y, dotRadius, circlePaint);

            // Two steps per frame move the brightest dot one place right: the left dot's alpha
            // goes 255 → 55 → 155 → 255.
            pulseAlpha = nextAlpha(pulseAlpha);
            pulseAlpha = nextAlpha(pulseAlpha);
        }
    }

    /**
     * Static and private to this class, so all instances share one phase, separate from
     * RotatedImageView's.
     */
    private static int pulseAlpha = 255;

    public void startTimer() {
        timer = new Timer(true); // 守护线程
        // First run after 500 ms, then every 500 ms on a daemon thread, which does not keep the
        // process alive.
        timer.schedule(new RedrawTask(this), 500, 500);
    }

    private void requestRedraw() {
        Message msg = Message.obtain();
        handler.sendMessage(msg);
    }

    private int nextAlpha(int alpha) {
        alpha -= 100;
        return alpha < 0 ? 255 : alpha;
    }

    private static class RedrawTask extends TimerTask {

        private WeakReference<RotatedImageView2> viewRef;

        public RedrawTask(RotatedImageView2 view) {
            viewRef = new WeakReference<RotatedImageView2>(view);
        }

        @Override
        public void run() {
            RotatedImageView2 view = viewRef.get();
            if (view!=null ) {
                view.requestRedraw();
            }
        }

    }

    /**
     * Initialized with the fields after super() and before initDimens starts the timer; it binds
     * to the Looper of the thread that constructs the view.
     */
    final Handler handler = new InvalidateHandler(this);

    private static class InvalidateHandler extends Handler {
        private WeakReference<RotatedImageView2> viewRef;

        public InvalidateHandler(RotatedImageView2 view) {
            viewRef = new WeakReference<RotatedImageView2>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RotatedImageView2 view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

}
