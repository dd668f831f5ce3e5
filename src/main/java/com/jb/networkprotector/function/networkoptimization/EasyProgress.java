package com.jb.networkprotector.function.networkoptimization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin indeterminate loading bar: a white segment that runs across the view and starts over,
 * redrawn for as long as the bar is shown.
 */
public class EasyProgress extends View {

    private static final long CYCLE_MS = 1500L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EasyProgress(Context context) {
        this(context, null);
    }

    public EasyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Position comes from the clock, not a frame count, so dropped frames don't slow the
        // sweep. Example: width 300 gives a segment of 100; at 750 ms of the 1500 ms cycle,
        // fraction is 0.5 and left is -100 + 0.5 × 400 = 100.
        float fraction = (SystemClock.uptimeMillis() % CYCLE_MS) / (float) CYCLE_MS;
        float segment = width / 3f;
        float left = -segment + fraction * (width + segment);
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        // Each draw schedules the next frame; hiding the view ends the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
