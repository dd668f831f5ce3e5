package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

public class ConnectionChecker implements ConnectionWatchContract.ConnectionWatchModel{
    private VendorDatabase protectManager;
    private ConfigStore wifiManager;

    public ConnectionChecker() {
        protectManager = VendorDatabase.getInstance();
        wifiManager = ConfigStore.getInstance(TheApplication.getAppContext());
    }
    @Override
    public boolean isProtectOn() {
        return protectManager.isLoaded();
    }

    @Override
    public boolean isNetworkRecorded() {
        boolean result = false;
        // getSSID may return a quoted name; the quotes are stripped to match the stored key.
        String ssid = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo().getSSID();
        ssid = ssid.replace("\"","");
        // A network counts as recorded when its stored value under the SSID key is positive; a
        // missing key reads as 0.
        if(wifiManager.getLong(ssid,0L) > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void release() {
        // Any check after release() throws a NullPointerException.
        protectManager = null;
        wifiManager = null;
    }
}
