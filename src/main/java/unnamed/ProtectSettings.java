package unnamed;

import android.content.Context;

import com.jb.networkprotector.manager.ConfigStore;

/**
 * The stored switch of the net speed protection.
 */
public class ProtectSettings {

    public static boolean isProtectEnabled(Context context) {
        // False when the switch was never stored.
        return ConfigStore.getInstance(context).getBoolean("key_protect_net_enable", false);
    }
}
