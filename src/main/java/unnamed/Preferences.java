package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

/**
 * The app's ConfigStore, reached without a context.
 */
public final class Preferences {

    private Preferences() {
    }

    public static ConfigStore getInstance() {
        // Uses the application context, so it works from any thread or screen.
        return ConfigStore.getInstance(TheApplication.getAppContext());
    }
}
