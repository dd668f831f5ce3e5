/*
 * Shows an image masked to a rounded rectangle with a configurable corner radius; the mask is a
 * circle when the radius reaches half the view's side. The image is the ImageView drawable if one
 * is set, otherwise a bitmap from the first XML attribute or from setSrc. onMeasure stores the
 * measured size in fields. drawableToBitmap picks or rasterizes the source, and makeCircle builds
 * a new bitmap of the stored size with the mask applied, which onDraw paints at the origin.
 * Drawing therefore relies on a measure pass having run first.
 */
package com.jb.networkprotector.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.jb.networkprotector.R;

import unnamed.DensityUtil;

public class SimpleCircleImageView extends ImageView {

    private Bitmap src;
    /**
     * Corner radius in pixels. It stays 20 for views built in code, because init reads attributes
     * only when attrs is non-null.
     */
    private int radius = 20;
    private Context context;
    /**
     * Written by onMeasure and reused by makeCircle as the output bitmap size, so they hold the
     * size from the latest measure pass.
     */
    private int measuredWidth, measuredHeight;

    public SimpleCircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SimpleCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SimpleCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleCircleImageView, defStyle, 0);
            src = BitmapFactory.decodeResource(context.getResources(), typedArray.getResourceId(0, 0));
            // Without the attribute the radius falls back to DensityUtil.dpToPx(20.0F).
            // getDimension returns a float, which is truncated to int.
            radius = (int) typedArray.getDimension(1, DensityUtil.dpToPx(20.0F));
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("circleview", "onMeasure");
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Wrap-content sizing uses src's pixel size, or the drawable's intrinsic size when src is
        // null, plus padding; with neither, the content size is 0.
        Drawable drawable = getDrawable();
        int contentWidth = src != null ? src.getWidth() : (drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0);
        int contentHeight = src != null ? src.getHeight() : (drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else {
            int textWidth = contentWidth + getPaddingLeft() + getPaddingRight();
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                // Example: an AT_MOST limit of 200 with a 300-pixel-wide src and 10 px padding on
                // each side gives min(200, 320) = 200.
                measuredWidth = Math.min(widthSpecSize, textWidth);
            } else {
                measuredWidth = textWidth;
            }
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            int textHeight = contentHeight + getPaddingTop() + getPaddingBottom();
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(heightSpecSize, textHeight);
            } else {
                measuredHeight = textHeight;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("circleview", "onDraw");
        // getDrawable() takes precedence over src here, while onMeasure prefers src, so when both
        // are set the view is sized for src but draws the drawable.
        Bitmap bm = drawableToBitmap(getDrawable());
        if (bm != null) {
            // super.onDraw is not called, so only the masked bitmap appears, drawn at the view's
            // top-left corner.
            canvas.drawBitmap(makeCircle(bm), 0, 0, null);
        }
    }

    /**
     * May return null when src is null and the drawable is absent or has no intrinsic size; onDraw
     * then draws nothing.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            if (src != null) {
                bitmap = src;
            }
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // A drawable with no intrinsic size (e.g. a plain color) cannot be rasterized; src is
            // drawn instead.
            bitmap = src;
        } else {
            // Non-bitmap drawables are rasterized at intrinsic size.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }


    /**
     * Neither setter requests a redraw or relayout. A new radius shows on the next draw, and a new
     * src affects the size only after the next measure.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSrc(Bitmap bitmap){
        src = bitmap;
    }

    /**
     * Paints an opaque rounded rectangle over the whole measured area, then draws the bitmap with
     * SRC_IN so it keeps only the pixels inside that shape, stretched to fill the rectangle. A
     * 100×100 view with radius 50 gives a circle; with radius 20 it gives a rounded square.
     */
    private Bitmap makeCircle(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Bitmap.createBitmap rejects a zero width or height, so this needs onMeasure to have
        // stored positive sizes.
        Bitmap output = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF rect = new RectF(0F, 0F, measuredWidth, measuredHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }
}
