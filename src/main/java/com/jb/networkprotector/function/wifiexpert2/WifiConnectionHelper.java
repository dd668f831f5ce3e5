/*
 * Thin, stateless wrapper over the Wi-Fi system services reached through AppServices.
 * isWifiConnected checks that Wi-Fi is enabled and that the active network is of Wi-Fi type.
 * getWifiInfo returns the current connection info, and getScanRecord looks up a stored scan record
 * through the scan-result DAO. Each call fetches its services again.
 */
package com.jb.networkprotector.function.wifiexpert2;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jb.networkprotector.manager.AppServices;

import unnamed.ScanRecord;

public class WifiConnectionHelper {
    // 检查wifi是否连接
    public boolean isWifiConnected() {
        final AppServices appServices = AppServices.getInstance();
        WifiManager manager = appServices.getSystemServices().getWifiManager();
        ConnectivityManager connectivityManager = appServices.getSystemServices().getConnectivityManager();
        if (manager == null || connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The result is true only when both managers exist, Wi-Fi is enabled and the active
        // network's type is TYPE_WIFI; the type alone decides, and the connected state is not
        // tested.
        if (!manager.isWifiEnabled() || networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        } else {
            return true;
        }
    }

    // 获取WifiInfo
    public WifiInfo getWifiInfo() {
        final AppServices appServices = AppServices.getInstance();
        return appServices.getSystemServices().getWifiManager().getConnectionInfo();
    }

    public ScanRecord getScanRecord(String bssid) {
        // The bssid is used as the MAC key for findByMac.
        return AppServices.getInstance().getWifiScanResultDao().findByMac(bssid);
    }
}
