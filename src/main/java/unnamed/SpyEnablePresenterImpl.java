package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

/**
 * Keeps the intruder detection switch in ConfigStore and starts or stops SpyScanManager with it.
 */
public class SpyEnablePresenterImpl implements SpyEnableContract.SpyEnablePresenter {
    private static final String KEY = "key_spy_detect_enable";
    private SpyEnableContract.SpyEnableView view;

    public SpyEnablePresenterImpl(SpyEnableContract.SpyEnableView view) {
        this.view = view;
    }

    @Override
    public boolean requestEnable() {
        // Defaults to true: detection counts as on until the user turns it off.
        boolean enabled = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean(KEY, true);
        if (view != null) {
            if (enabled) {
                view.onEnabled();
            } else {
                view.onDisabled();
            }
        }
        return enabled;
    }

    @Override
    public boolean toggle() {
        ConfigStore store = ConfigStore.getInstance(TheApplication.getAppContext());
        boolean enabled = !store.getBoolean(KEY, true);
        store.putBoolean(KEY, enabled);
        // The manager follows the switch at once; the view is not notified here.
        if (enabled) {
            SpyScanManager.getInstance().start();
        } else {
            SpyScanManager.getInstance().stop();
        }
        return enabled;
    }

    @Override
    public void release() {
        // Drops the view so a later requestEnable does not reach a closed dialog.
        view = null;
    }
}
