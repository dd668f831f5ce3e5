package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;

/** Animation run when a freshly loaded image is shown. */
public class ImageAnimation {
    /**
     * Holds no state, so one shared instance serves every view.
     */
    static final ImageAnimation FADE_IN = new ImageAnimation();

    public void animate(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        // The view fades from fully transparent to opaque over 300 ms.
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
