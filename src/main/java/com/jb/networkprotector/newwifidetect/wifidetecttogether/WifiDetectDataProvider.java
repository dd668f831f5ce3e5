/*
 * Supplies the presenter with Android Wi-Fi state and stores scan outcomes. It provides a
 * main-looper handler, the current connection info, connectivity status and speed testers. It
 * writes scan records, per-network check flags and latency samples through app-wide stores. After
 * a write it posts a BoolBox on the application event bus: true for scan results, false for
 * latency.
 */
package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.manager.WifiHelper;

import unnamed.BoolBox;
import unnamed.ScanResultStore;
import unnamed.ScanHistory;
import unnamed.ScanRecord;
import unnamed.SpeedRecord;

public class WifiDetectDataProvider implements WifiDetectContract.WifiScanDataSource {

    @Override
    public Handler createHandler() {
        // Bound to the main looper, so delayed stage checks run on the UI thread whichever thread
        // asked for the handler.
        return new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiInfo getConnectionInfo() {
        return AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
    }

    @Override
    public boolean isWifiConnected() {
        return WifiHelper.getInstance().isWifiConnected();
    }

    @Override
    public SpeedTester createSpeedTester(SpeedTester.SpeedListener listener) {
        // A null listener yields a null tester rather than one with no one to notify.
        return listener == null ? null : SpeedTester.create(listener);
    }

    @Override
    public void saveScanResult(int code, String bssid, String ssid, int securityLevel, boolean[] flags) {
        // code != 0 && securityLevel != 8
        if (code != 0 && securityLevel != 8) {
            // Any level other than 8 is a full result: the record gets a timestamp and threat
            // level and goes through upsertScanResult.
            ScanRecord record = new ScanRecord();
            record.timestamp = System.currentTimeMillis();
            record.bssid = bssid;
            record.state = code;
            record.threatLevel = securityLevel;
            record.ssid = ssid;
            AppServices.getInstance().getWifiScanResultDao().upsertScanResult(record);
            ScanResultStore detailDb = new ScanResultStore(TheApplication.getAppContext());
            // Flags are saved only when exactly three are given. A null or differently sized array
            // skips the flag save and the ScanHistory stamp, but the record is still saved and the
            // event still posted.
            if (flags != null && flags.length == 3) {
                detailDb.save(bssid, flags[0], flags[1], flags[2]);
                ScanHistory.getInstance().putLong(bssid, System.currentTimeMillis());
            }
            TheApplication.getEventBus().post(new BoolBox(true));
        }

        // code != 0 && securityLevel == 8
        if (code != 0 && securityLevel == 8) {
            // Level 8 is the presenter's unknown-security marker: only bssid, state and ssid are
            // set, and upsertConnectedInfo is used.
            ScanRecord record = new ScanRecord();
            record.bssid = bssid;
            record.state = code;
            record.ssid = ssid;
            AppServices.getInstance().getWifiScanResultDao().upsertConnectedInfo(record);
            ScanResultStore detailDb = new ScanResultStore(TheApplication.getAppContext());
            if (flags != null && flags.length == 3) {
                detailDb.save(bssid, flags[0], flags[1], flags[2]);
                ScanHistory.getInstance().putLong(bssid, System.currentTimeMillis());
            }
            TheApplication.getEventBus().post(new BoolBox(true));
        }
    }

    @Override
    public void updateScanResult(int code, String bssid, String ssid) {
        if (code != 0) {
            ScanRecord record = new ScanRecord();
            record.state = code;
            record.bssid = bssid;
            record.ssid = ssid;
            // Unlike the level-8 branch above, this stamps the current time on the connected-info
            // record.
            record.timestamp = System.currentTimeMillis();
            AppServices.getInstance().getWifiScanResultDao().upsertConnectedInfo(record);
        }
    }

    @Override
    public void saveLatency(String bssid, long delay) {
        SpeedRecord record = new SpeedRecord();
        record.speed = delay;
        record.connectionId = bssid;
        record.testTime = System.currentTimeMillis();
        AppServices.getInstance().getConnectionSpeedStore().saveConnectionSpeed(record);
        TheApplication.getEventBus().post(new BoolBox(false));
    }
}
