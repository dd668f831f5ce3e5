package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Small helpers of the home and boost screens.
 */
public final class HomeHelper {

    private HomeHelper() {
    }

    public static void setViewVisible(View view, boolean visible) {
        // INVISIBLE keeps the view's space, so hiding it does not shift the layout.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The boost percent shown after a boost: one per running app, kept between 3 and 10.
     */
    public static int formatBoostValue(List<WifiRecord> runningApps, Context context) {
        // Example: null or 0 apps give 3, 7 apps give 7, and 15 apps give 10.
        int count = runningApps == null ? 0 : runningApps.size();
        return Math.max(3, Math.min(10, count));
    }
}
