package com.jb.networkprotector.function.permissionalarm.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Draws a bitmap scaled to the bounds, clipped to a circle when asked, with an optional border. */
public class RoundBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderWidth;
    private final boolean circle;
    private final RectF rect = new RectF();

    public RoundBitmapDrawable(Bitmap bitmap, int borderColor, int borderWidth, boolean circle) {
        this.bitmap = bitmap;
        this.borderWidth = borderWidth;
        this.circle = circle;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Matrix matrix = new Matrix();
        // FILL stretches the bitmap to the bounds without keeping its aspect ratio. Example:
        // 100×50 into 80×80 scales x by 0.8 and y by 1.6.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds),
                Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        rect.set(bounds);
        // A stroke is centred on its path, so insetting by half the border keeps it inside the
        // bounds. A 4px border on 0..80 is drawn along 2..78 and covers 0..80.
        rect.inset(borderWidth / 2f, borderWidth / 2f);
    }

    @Override
    public void draw(Canvas canvas) {
        if (circle) {
            // The circle uses the smaller side, centred; in non-square bounds the longer side's
            // excess stays undrawn.
            float radius = Math.min(rect.width(), rect.height()) / 2f;
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            if (borderWidth > 0) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, borderPaint);
            }
        } else {
            // The fill covers the full bounds, while the border rectangle is inset to stay inside
            // them.
            canvas.drawRect(getBounds(), paint);
            if (borderWidth > 0) {
                canvas.drawRect(rect, borderPaint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, without density scaling.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the circle's corners and any alpha leave pixels see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
