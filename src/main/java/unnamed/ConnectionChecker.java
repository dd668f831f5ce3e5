/*
 * Answers two readiness checks from shared singletons. The first asks whether the vendor database
 * reports itself loaded. The second asks whether the current Wi-Fi SSID has a positive long stored
 * under it in the config store. The constructor fetches both stores. release() sets them to null,
 * so neither check may run after it.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

public class ConnectionChecker implements ConnectionWatchContract.ConnectionWatchModel{
    private VendorDatabase vendorDatabase;
    private ConfigStore configStore;

    public ConnectionChecker() {
        vendorDatabase = VendorDatabase.getInstance();
        configStore = ConfigStore.getInstance(TheApplication.getAppContext());
    }
    @Override
    public boolean isVendorDbLoaded() {
        return vendorDatabase.isLoaded();
    }

    @Override
    public boolean isNetworkRecorded() {
        boolean result = false;
        String ssid = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo().getSSID();
        // The platform can return the SSID wrapped in double quotes, and the quotes are removed so
        // the name matches the stored key.
        ssid = ssid.replace("\"","");
        if(configStore.getLong(ssid,0L) > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void release() {
        vendorDatabase = null;
        configStore = null;
    }
}
