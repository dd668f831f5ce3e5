package com.jb.networkprotector.function.onekeyboost.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * The one-tap boost animation: a ring closes while particles fly along curves from the edge into
 * the centre. It starts once the view is attached and reports its start and end.
 */
public class CommonCleanAnimView extends View {

    public interface OnAnimatorAction {
        void onAnimStart();

        void onAnimEnd();
    }

    private static final int PARTICLES = 8;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private OnAnimatorAction action;
    private ValueAnimator animator;
    private float progress;

    public CommonCleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.WHITE);
    }

    public void setOnAnimatorAction(OnAnimatorAction action) {
        this.action = action;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator on every attach, so the animation replays each time the view is attached
        // again. Listeners from an earlier attach stay with the old animator.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Held per animator. The framework still calls onAnimationEnd after a cancel, and this
            // flag keeps a detach from reporting onAnimEnd.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (action != null) {
                    action.onAnimStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && action != null) {
                    action.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling here stops updates from invalidating a detached view and, through the
            // flag, suppresses onAnimEnd.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the full stroke width, so the 4dp ring stays inside the view's smaller side.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at 12 o'clock (-90°) and sweeps clockwise: progress 0.5 draws a half ring of
        // 180°, and 1 closes it.
        canvas.drawArc(ringBounds, -90, 360 * progress, false, ringPaint);
        PointF center = new PointF(cx, cy);
        float dot = ringPaint.getStrokeWidth();
        for (int i = 0; i < PARTICLES; i++) {
            // Eight particles 45° apart, each starting on the ring at its own angle.
            double angle = 2 * Math.PI * i / PARTICLES;
            PointF start = new PointF(cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius);
            // The control point lies half the radius out, 1 radian further round, which bends
            // every path the same way, like a swirl.
            PointF control = new PointF(cx + (float) Math.cos(angle + 1) * radius / 2, cy + (float) Math.sin(angle + 1) * radius / 2);
            PointF at = new BezierEvaluator(control).interpolate(progress, start, center);
            // Dots start as wide as the ring stroke and shrink to nothing as progress reaches 1.
            canvas.drawCircle(at.x, at.y, dot * (1 - progress), dotPaint);
        }
    }
}
