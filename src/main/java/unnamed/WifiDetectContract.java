/*
 * Pairs the two sides of a Wi-Fi detection flow. The model supplies Wi-Fi availability, connection
 * info and a Handler, and takes the result. The view gets a callback for each check and on finish,
 * failure or interruption.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

public class WifiDetectContract {

    interface WifiDetectModel {

        boolean isWifiAvailable();

        Handler getHandler();

        void reportResult(int state, String bssid, String ssid);

        WifiInfo getWifiInfo();
    }

    interface WifiDetectView {

        void onDetectInterrupted();

        void onDetectFailed();

        void onWifiChecked(boolean enabled);

        void onPortalChecked(boolean connected);

        void onInternetChecked(boolean connected);

        void onDetectFinished(boolean connected);
    }
}
