package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.WifiHelper;

/**
 * Model of the single connection check: WiFi state, main-thread handler and storage of the result
 * (10 failed, 11 connected; 0 stores nothing).
 */
public class PortalTestCallback implements WifiDetectContract.WifiDetectModel {

    @Override
    public boolean isWifiAvailable() {
        return WifiHelper.getInstance().isWifiConnected();
    }

    @Override
    public Handler getHandler() {
        // A new main-thread handler on every call.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public void reportResult(int state, String bssid, String ssid) {
        // State 0 stores no record, but the finished event below is still posted.
        if (state != 0) {
            ScanRecord record = new ScanRecord();
            record.state = state;
            record.bssid = bssid;
            record.ssid = ssid;
            // The record is stamped with the time of the report.
            record.timestamp = System.currentTimeMillis();
            AppServices.getInstance().getWifiScanResultDao().upsertConnectedInfo(record);
        }
        TheApplication.getEventBus().post(new ScanFinishedEvent());
    }

    @Override
    public WifiInfo getWifiInfo() {
        return AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
    }
}
