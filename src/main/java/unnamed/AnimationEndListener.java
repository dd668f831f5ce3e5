package unnamed;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener for callers that only handle the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    /**
     * Left empty, so subclasses need only implement onAnimationEnd.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
