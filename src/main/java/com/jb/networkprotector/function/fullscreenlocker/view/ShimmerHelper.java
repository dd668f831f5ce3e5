package com.jb.networkprotector.function.fullscreenlocker.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps the shimmer of a ShimmerTextView over and over until cancelled.
 */
public class ShimmerHelper {
    private long duration = 1000L;
    private ObjectAnimator animator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(ShimmerTextView view) {
        // Cancelling first keeps one animator per helper, so calling start again doesn't leave an
        // older sweep running.
        cancel();
        // Drives ShimmerTextView.setShimmerProgress by property name, from 0 to 2. setDuration
        // only affects the next start.
        animator = ObjectAnimator.ofFloat(view, "shimmerProgress", 0f, 2f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
