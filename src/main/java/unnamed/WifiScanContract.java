package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

/**
 * Groups the contracts used by the scan screen: the host, the controller that handles scan steps,
 * and the view it updates.
 */
public class WifiScanContract {

    interface WifiScanHost {
        Handler getHandler();
        /**
         * Sends a statistics event built from a category, an action, a record value and an array
         * of flags.
         */
        void reportEvent(String category, String action, int record, boolean[] realBoolean);
        WifiInfo getWifiInfo();
    }

    interface ScanController {
        void onStart();
        /**
         * Gets the view and the host with each message, so it holds no reference to either between
         * calls.
         */
        boolean onMessage(ScanView scanView, WifiScanHost host);
        void onStop();

    }

    interface ScanView {
        void showLoading();
        void showProgress(int progress);

        void setVisible(boolean visible);

        void hideLoading();
        void setEnabled(boolean enabled);
        void setWifiConnected(boolean connected);
        void setSecure(boolean secure);
        void setSpeedVisible(boolean visible);
    }

}
