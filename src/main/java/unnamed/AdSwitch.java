package unnamed;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jb.networkprotector.TheApplication;

/**
 * Whether this install runs the ad-supported free version; the ad SDK decides ad-free devices.
 */
public class AdSwitch {
    private static final AdSwitch INSTANCE = new AdSwitch();

    public static AdSwitch getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the SDK anew on each call, so a change in its verdict takes effect at once.
     */
    public boolean isFreeVersion() {
        return !AdSdkApi.isNoad(TheApplication.getAppContext());
    }
}
