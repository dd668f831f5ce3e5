package unnamed;

import android.content.Context;

/**
 * Network reachability for the VPN SDK's retry logic.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        // Same test as AppUtils2.hasNetwork.
        return AppUtils2.hasNetwork(context);
    }
}
