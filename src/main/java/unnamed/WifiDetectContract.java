package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

/**
 * Groups the package-private model and view interfaces used for Wi-Fi detection.
 */
public class WifiDetectContract {

    interface WifiDetectModel {

        boolean isConnected();

        Handler getHandler();

        /**
         * Reports a state change together with the network's SSID and BSSID.
         */
        void onStatusChanged(int state, String ssid, String bssid);

        WifiInfo getWifiInfo();
    }

    interface WifiDetectView {

        void onStart();

        void onStop();

        void setEnabled(boolean enabled);

        void setProtection(boolean connected);

        void setNotify(boolean connected);

        void setScanning(boolean connected);
    }
}
