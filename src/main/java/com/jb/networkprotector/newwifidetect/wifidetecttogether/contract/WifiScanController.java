package com.jb.networkprotector.newwifidetect.wifidetecttogether.contract;

import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectContract;

/**
 * Drives the combined WiFi detect steps for the screen.
 */
public interface WifiScanController {
    /**
     * Receives the screen and the data source the scan reports to and reads from.
     */
    boolean init(WifiScanCallback view, WifiDetectContract.WifiScanDataSource model);

    boolean advance();

    /**
     * Ends the scan's work.
     */
    void release();

    WiFiScanResultBean buildScanResult();

    void reportStage();
}
