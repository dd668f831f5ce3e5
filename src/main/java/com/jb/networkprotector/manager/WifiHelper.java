/*
 * Classifies the security of the Wi-Fi network the device is connected to, by matching the
 * connection against the saved network configurations. Connection state and both managers come
 * from the AppServices singleton, so AppServices.init must run first. The result is an integer
 * code: 9 for no Wi-Fi or no data, 1 for open or unmatched, 2 for WEP, 3 for PSK, and 4 for EAP.
 */
package com.jb.networkprotector.manager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {
    private static WifiHelper instance;
    
    public static synchronized WifiHelper getInstance() {
        if(instance == null) {
            instance = new WifiHelper();
        }
        
        return instance;
    }
    
    public int getSecurityType() {
        // 9 when Wi-Fi is not connected or the network lists are unavailable
        int type = 9;
        if(isWifiConnected()) {
            WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getConfiguredNetworks returns null when Wi-Fi is off or the list cannot be read,
            // which leads to 9.
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if(wifiInfo != null && configuredNetworks != null) {
                for(WifiConfiguration cfg : configuredNetworks) {
                    if(cfg.SSID != null) {
                        // Configuration SSIDs are stored in quotes, for example "\"Home\"", so
                        // both sides are stripped to Home before comparing.
                        String cfgSsid = cfg.SSID.replace("\"", "");
                        String ssid = wifiInfo.getSSID();
                        if(ssid != null) {
                            ssid = ssid.replace("\"", "");
                            // Requiring the network id as well separates saved entries that share
                            // an SSID.
                            if(ssid.equals(cfgSsid) && wifiInfo.getNetworkId() == cfg.networkId) {
                                // PSK is checked first, so a configuration allowing both PSK and
                                // EAP reports 3.
                                if(cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                    // WPA/WPA2 PSK
                                    type = 3;
                                } else if(cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                        || cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                    // EAP
                                    type = 4;
                                } else if(cfg.wepKeys[0] != null) {
                                    // WEP
                                    type = 2;
                                } else {
                                    // open
                                    type = 1;
                                }
                                return type;
                            }
                        }
                    }
                }
                // no configured network matches the current connection
                return 1;
            }
        }
        return type;
    }

    public boolean isWifiConnected() {
        ConnectivityManager connManager = AppServices.getInstance().getSystemServices().getConnectivityManager();
        // Looks only at the active network, so Wi-Fi that is connected while mobile data is the
        // active network counts as not connected.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.getState() == NetworkInfo.State.CONNECTED
        ) {
            return true;
        }
        return false;
    }
}
