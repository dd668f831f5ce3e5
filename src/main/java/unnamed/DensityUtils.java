package unnamed;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the display density of the device.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds half up: 10 dp at density 1.5 gives 15 px. Uses the system display
        // metrics, not the app's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dip) {
        return dpToPx(dip);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }
}
