package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkprotector.manager.SpeedTester;

/**
 * Data side of the combined WiFi detect screen: platform access and storage of scan results.
 */
public class WifiDetectContract {

    /**
     * The controller's access to the platform and storage.
     */
    public interface WifiScanDataSource {
        Handler createHandler();

        WifiInfo getConnectionInfo();

        boolean isWifiConnected();

        SpeedTester createSpeedTester(SpeedTester.SpeedListener listener);

        void saveScanResult(int code, String bssid, String ssid, int securityLevel, boolean[] flags);

        void updateScanResult(int code, String bssid, String ssid);

        /**
         * delay is the latency measured for the network with this bssid.
         */
        void saveLatency(String bssid, long delay);
    }
}
