package com.jb.networkprotector.newwifidetect.wifidetecttogether.contract;

/**
 * Screen side of the combined WiFi detect: one call per finished check and one per way the scan ends.
 */
public interface WifiScanCallback {
    /**
     * Per-check results come first. A scan then ends through onScanFailed, onScanRisky,
     * onScanCompleted or onScanInterrupted.
     */
    void onConnectChecked(boolean connected);

    void onPortalChecked(boolean passed);

    void onAuthChecked(boolean passed);

    void onBasicCheckFinished(boolean passed);

    void onDnsChecked(boolean ok);

    void onArpChecked(boolean ok);

    void onSslChecked(boolean ok);

    void onSecurityLevelChecked(int level);

    void onEncryptionChecked(boolean secure);

    void onSecurityCheckFinished(boolean secure);

    /**
     * Progress may arrive before the final value in onLatencyMeasured.
     */
    void onLatencyProgress(long delay);

    void onLatencyMeasured(long delay);

    void onScanFailed();

    void onScanRisky();

    void onScanCompleted();

    void onScanInterrupted();
}
