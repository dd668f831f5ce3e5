/*
 * Draws an image as two overlapping white-framed bands, one turned 179 degrees and one -5 degrees
 * about the content center, each with a gradient shadow strip along one long edge. While no bitmap
 * is known, the bands show a gradient placeholder and three white dots pulse over the center. A
 * daemon Timer started from the constructor fires every 500 ms. Its task posts to a Handler that
 * invalidates the view on the handler's thread, and each redraw advances the dots. Setting a
 * non-null image cancels the timer, and both the task and the handler hold the view only weakly.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

public class RotatedImageView extends ImageView {

    private int margin; // Space between the bands and the view edges
    private int innerInset; // Width of the white border around the stripe
    private int extraInset; // Extra inset applied to the bands
    private int shadowHeight; // Height of the shadow strip

    private int dotRadius; // The radius of the dots
    private int dotSpacing; // Distance between neighboring dots

    /**
     * Created by startTimer and cancelled once a bitmap is set; a cancelled Timer cannot schedule
     * again, so animating again needs a new startTimer call.
     */
    private Timer timer;

    /**
     * The image painted inside the bands; the ImageView's own drawable is never drawn, because
     * onDraw does not call super.
     */
    private Bitmap bitmap;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

    public RotatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public RotatedImageView(Context context) {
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
        // toBitmap returns null if no drawable is set or it has no intrinsic size.
        bitmap = toBitmap(getDrawable());
        // If no bitmap could be made, the timer keeps running so the loading dots stay animated.
        if (bitmap != null && timer != null) {
            timer.cancel();
        }
    }

    /**
     * Renders the drawable into a new bitmap of its intrinsic size.
     */
    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Opaque drawables go into RGB_565, two bytes per pixel with no alpha; anything else keeps
        // alpha in ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable object itself, the same one the ImageView holds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Held by reference; a null argument leaves the timer running and brings back the
        // placeholder and the dots.
        this.bitmap = bitmap;
        if (this.bitmap != null && timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStripe(canvas, 179, true); // Upper band, flipped and tilted by 1 degree
        drawStripe(canvas, -5, false); // Lower band, rotated counterclockwise by 5 degrees
        drawDots(canvas);
    }

    /**
     * @param canvas
     * @param degrees rotation angle
     * @param reverse if true, the shadow is drawn above the top edge, fading in towards the band
     */
    private void drawStripe(Canvas canvas, int degrees, boolean reverse) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int w = getWidth() - paddingLeft - paddingRight; // content width
        int h = getHeight() - paddingTop - paddingBottom; // content height

        Rect bounds = new Rect();
        getDrawingRect(bounds);
        // The band rectangle is the drawing rect, which follows the view's scroll offsets, shrunk
        // on every side by margin and extraInset.
        bounds.inset(margin, margin);
        bounds.inset(extraInset, extraInset);

        Rect shadow;
        // The shadow is placed against the outer white frame, before the inner inset below. On the
        // 179-degree band the top edge ends up near the bottom of the screen, so its shadow also
        // appears under the band.
        if (reverse) {
            shadow = new Rect(bounds.left, bounds.top - shadowHeight, bounds.right, bounds.top);
        } else {
            shadow = new Rect(bounds.left, bounds.bottom, bounds.right, bounds.bottom + shadowHeight);
        }

        int x = w / 2 + paddingLeft; // Horizontal center of the content
        int y = h / 2 + paddingTop; // Vertical center of the content

        // The rotation applies until restore, so the background, image and shadow all turn
        // together about the content center.
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.rotate(degrees, x, y);

        // Background
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0xffffffff);
        canvas.drawRect(bounds, bgPaint);

        // Stripe
        bounds.inset(innerInset, innerInset);

        Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripePaint.setAntiAlias(true);
        if (bitmap != null) {
            stripePaint.setFilterBitmap(true);
            stripePaint.setXfermode(xfermode);
            // A null source rectangle stretches the whole bitmap into the band, so its aspect
            // ratio is not kept.
            canvas.drawBitmap(bitmap, null, bounds, stripePaint);
            stripePaint.setXfermode(null);
        } else {
            // Placeholder gradient while no image is set
            int startColor = Color.parseColor("#d6beff");
            int endCololr = Color.parseColor("#69b4ff");
            Shader shader = new LinearGradient(bounds.left, bounds.top,
                    bounds.left, bounds.bottom,
                    startColor, endCololr, Shader.TileMode.MIRROR);
            stripePaint.setShader(shader);
            canvas.drawRect(bounds, stripePaint);
        }

        // shadow
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAntiAlias(true);

        // In both cases the non-transparent end of the gradient touches the band and the
        // transparent end lies away from it.
        if (reverse) {
            Shader shader = new LinearGradient(shadow.left, shadow.top,
                    shadow.left, shadow.bottom,
                    Color.parseColor("#00000000"), Color.parseColor("#66000000"),
                    Shader.TileMode.MIRROR);
            shadowPaint.setShader(shader);
        } else {
            Shader shader = new LinearGradient(shadow.left, shadow.top,
                    shadow.left, shadow.bottom,
                    Color.parseColor("#66000000"), Color.parseColor("#00000000"),
                    Shader.TileMode.MIRROR);
            shadowPaint.setShader(shader);
        }

        canvas.drawRect(shadow, shadowPaint);

        canvas.restore();
    }

    private void drawDots(Canvas canvas) {
        // The dots appear only while no bitmap is set.
        if (bitmap == null) {
            Rect rect = new Rect();
            getDrawingRect(rect);

            int y = rect.centerY();
            int x = rect.centerX();

            // Loading dots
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

            // Two steps per frame move the brightest dot one place right: the dots show (255, 155,
            // 55), then (55, 255, 155), then (155, 55, 255), and the cycle repeats.
            pulseAlpha = nextAlpha(pulseAlpha);
            pulseAlpha = nextAlpha(pulseAlpha);
        }
    }

    /**
     * Static, so every instance of this class shares one pulse phase, and an onDraw in any of them
     * advances it.
     */
    private static int pulseAlpha = 255;

    public void startTimer() {
        timer = new Timer(true); // 守护线程
        // First run after 500 ms, then every 500 ms on the timer's background thread, which does
        // not touch the view itself.
        timer.schedule(new RedrawTask(this), 500, 500);
    }

    /**
     * Called on the timer thread; the empty message triggers invalidate on the handler's thread.
     */
    private void requestRedraw() {
        Message msg = Message.obtain();
        handler.sendMessage(msg);
    }

    /**
     * Steps 255 → 155 → 55, and any result below 0 wraps back to 255, giving a three-value cycle.
     */
    private int nextAlpha(int alpha) {
        alpha -= 100;
        return alpha < 0 ? 255 : alpha;
    }

    private static class RedrawTask extends TimerTask {

        /**
         * Weak, so a running timer does not keep a detached view from being garbage collected.
         */
        private WeakReference<RotatedImageView> viewRef;

        public RedrawTask(RotatedImageView view) {
            viewRef = new WeakReference<RotatedImageView>(view);
        }

        @Override
        public void run() {
            RotatedImageView view = viewRef.get();
            if (view!=null ) {
                view.requestRedraw();
            }
        }
    }

    /**
     * Field initializers run after super() returns and before the constructor body calls
     * initDimens, so the handler exists before startTimer; with no Looper argument it binds to the
     * constructing thread's Looper.
     */
    final Handler handler = new InvalidateHandler(this);

    private static class InvalidateHandler extends Handler {
        private WeakReference<RotatedImageView> viewRef;

        public InvalidateHandler(RotatedImageView view) {
            viewRef = new WeakReference<RotatedImageView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RotatedImageView view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }
}
