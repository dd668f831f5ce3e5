package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

/**
 * State of the permission alarm switch: the user's toggle when there is one, else the remote
 * permission-check config.
 */
public class SpeedManager {
    private static SpeedManager instance;
    private boolean permissionAlarmOn;

    public static synchronized SpeedManager getInstance() {
        if (instance == null) {
            instance = new SpeedManager();
            // Loaded once when the instance is created; later changes need a call to refresh.
            instance.refresh();
        }
        return instance;
    }

    public void refresh() {
        PermissionCheckConfig config = RemoteConfigManager.getInstance().getPermissionConfig();
        if (config != null) {
            // When the remote config exists, it decides and the user's stored choice is not read.
            permissionAlarmOn = config.isPermissionCheckEnabled();
        } else {
            ConfigStore store = ConfigStore.getInstance(TheApplication.getAppContext());
            // Without remote config the switch is on only if the user has changed it and enabled
            // it.
            permissionAlarmOn = store.getBoolean("key_permission_alarm_user_has_change", false)
                    && store.getBoolean("key_permission_alarm_enable", false);
        }
    }

    public boolean isPermissionAlarmOn() {
        return permissionAlarmOn;
    }

    /**
     * Flips the switch, stores it as the user's choice and returns the new state.
     */
    public boolean togglePermissionAlarm() {
        ConfigStore store = ConfigStore.getInstance(TheApplication.getAppContext());
        store.putBoolean("key_permission_alarm_user_has_change", true);
        store.putBoolean("key_permission_alarm_enable", !permissionAlarmOn);
        // The returned state is whatever refresh derives after the write.
        refresh();
        return permissionAlarmOn;
    }
}
