package unnamed;

import android.content.Context;

/**
 * Records in the app's preferences that the app has been started once since it was installed.
 */
public final class InstallUtils {

    private static final String PREFS = "install_info";
    private static final String KEY_INSTALLED = "key_installed";

    private InstallUtils() {
    }

    /**
     * False until markInstalled has run. Nothing here clears it, but clearing the app's data does.
     */
    public static boolean isInstalled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_INSTALLED, false);
    }

    public static void markInstalled(Context context) {
        // apply writes in the background, and isInstalled sees the value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_INSTALLED, true).apply();
    }
}
