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
         * Saves the scan result for a network from its BSSID, its SSID, the encryption type and the
         * DNS, ARP and SSL check flags.
         */
        void reportEvent(String bssid, String ssid, int encryptionType, boolean[] checks);
        WifiInfo getWifiInfo();
    }

    interface ScanController {
        void release();
        /**
         * Gets the view and the host with each start, so it holds no reference to either between
         * calls.
         */
        boolean start(ScanView scanView, WifiScanHost host);
        void stopEarly();

    }

    interface ScanView {
        void openEarlyStopResult();
        void showProgress(int progress);

        void showDnsResult(boolean passed);

        void openUnsafeResult();
        void showArpResult(boolean passed);
        void showSslResult(boolean passed);
        void showEncryptionResult(boolean encrypted);
        void showAllPassedResult(boolean allPassed);
    }

}
