package unnamed;

import android.content.Context;

/**
 * Records, per process, that the application's setup has run.
 */
public final class InstallUtils {

    private static boolean installed;

    private InstallUtils() {
    }

    public static synchronized boolean isInstalled(Context context) {
        return installed;
    }

    public static synchronized void markInstalled(Context context) {
        installed = true;
    }
}
