package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Heartbeat line that runs across the view while a security check is in progress.
 */
public class HeartBeatsView extends View {
    /**
     * Pairs of (x, y). x is a fraction of the width and y a fraction of half the height, positive
     * upwards. x runs from 0 to 1, so one beat spans the view.
     */
    private static final float[] BEAT = {0f, 0f, 0.1f, -0.2f, 0.2f, 0.9f, 0.3f, -0.8f, 0.4f, 0.1f, 0.5f, 0f, 1f, 0f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public HeartBeatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void startBeating() {
        // The animator is built once and reused by later starts. release drops it, so the next
        // start builds a new one.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1200L);
            // Repeats until stopBeating or release cancels it.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    phase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        animator.start();
    }

    public void stopBeating() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void release() {
        stopBeating();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        path.reset();
        // start moves from -w to 0 as phase goes from 0 to 1, and the second copy follows at start
        // + w, so the line always covers the width. With w = 400 and phase 0.25, start = -300 and
        // the copies cover -300 to 500.
        float start = (phase - 1f) * w;
        path.moveTo(start, mid);
        for (int copy = 0; copy < 2; copy++) {
            for (int i = 0; i < BEAT.length; i += 2) {
                // A y of 0.9 lands 90% of the way from the middle to the top edge.
                path.lineTo(start + (copy + BEAT[i]) * w, mid - BEAT[i + 1] * mid);
            }
        }
        canvas.drawPath(path, paint);
    }
}
