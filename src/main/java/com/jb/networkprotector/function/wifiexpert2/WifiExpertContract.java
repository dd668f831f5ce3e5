/*
 * Holds the three interfaces of the Wi-Fi expert screen. WifiView is implemented by
 * WifiExpertActivity2, which creates a WifiListPresenter as its WifiPresenter together with a
 * WifiExpertSupport, and WifiOperator declares the Wi-Fi system operations and stored security
 * checks. User actions and lifecycle calls go from the view to the presenter. The presenter
 * answers through the view's show, hide and set methods.
 */
package com.jb.networkprotector.function.wifiexpert2;

import android.net.wifi.WifiConfiguration;

import java.util.List;

import unnamed.WifiExpertItem;

public class WifiExpertContract {

    /**
     * Wi-Fi system operations: enabling, connecting, forgetting and disconnecting networks,
     * reading the current ssid and bssid, and storing per-bssid security check results.
     */
    public interface WifiOperator {

        void initModel();

        int calculateSignalLevel(int rssi, int numLevels);

        void clearCache();

        void enableNetwork(int networkId);

        void connectConfig(WifiConfiguration config, String password, String capabilities);

        void connectConfigWithKey(WifiConfiguration config, String ssid, String password, String capabilities);

        void resetWifi();

        boolean isConfigChangeBlocked();

        /**
         * Returns the stored check flags for a bssid, the counterpart of saveSecurityChecks.
         */
        boolean[] getSecurityFlags(String bssid);

        String getSpeedTextFor(String bssid);

        String getCurrentSsid();

        String getCurrentBssid();

        boolean hasPermission();

        boolean isDnsCheckPassed();

        boolean isWifiHintNeeded();

        void enableWifi();

        void removeNetwork(int networkId);

        void disconnect();

        boolean isWifiEnabled();

        boolean isArpCheckPassed();

        boolean isSslCheckPassed();

        boolean isOpenNetwork();

        String getOpenGroupTitle();

        String getLockedGroupTitle();

        String getSavedGroupTitle();

        /**
         * Stores the DNS, ARP and SSL check outcomes under the given bssid.
         */
        void saveSecurityChecks(String bssid, boolean dnsOk, boolean arpOk, boolean sslOk);

        /**
         * Lets callers run work through the operator, right away or after a delay.
         */
        void postTask(Runnable task);

        void postTaskDelayed(Runnable task, long delay);

    }

    /**
     * The activity calls startTask in onResume, stopTask in onPause and release in onDestroy.
     */
    public interface WifiPresenter {

        /**
         * The view calls this after changing the connected or connecting flags, so the presenter
         * gets the edited item list.
         */
        void updateList(List<WifiExpertItem> list);

        void cancelConnection();

        void refreshScan();

        void stopTask();

        void startTask();

        void changePassword(String ssid, String pwd);

        void connectOpenNetwork(String ssid);

        void connectNetwork(String ssid);

        void connectWithPassword(String ssid, String password);

        void forgetNetwork(String ssid);

        boolean canChangePassword();

        void turnOnWifi();

        void release();

        /**
         * The activity passes true for the back key and false for the toolbar back button.
         */
        void exitPage(boolean type);
    }

    public interface WifiView {

        void showWifiList(List<WifiExpertItem> list);

        void hideWifiList();

        void showNoWifiScanResult();

        /**
         * In the activity, a false isNetworkAvailable shows the no-connection layout whatever
         * isWifiConnected says.
         */
        void showConnectionState(String curSsid, boolean isWifiConnected, boolean isNetworkAvailable);

        void showNoNetwork();

        void showWithoutConnection();

        void showConnectedSsid(String curSsid);

        void showConnectedWifi(String curSsid);

        void showScanPermissionDenied();

        void setUploadSpeed(String speedText, String unit);

        void setDownloadSpeed(String speedText, String unit);

        void refreshWifiList();

        void showSpeedContainer();

        void hideSpeedContainer();

        void hideCheckContainer();

        void showArpChecking();

        void showDnsChecking();

        void showSslChecking();

        void showCheckTips(String checkResult);

        void showPasswordError(String curSsid);

        void showListContainer();

        void showDisablingWifi();

        //请打开WIFI，获取精确数据
        void showWithoutWifiHint();

        //隐藏
        void hideWithoutWifiHint();

        //当前执行操作时WIFI已被关闭，操作失败
        void showForgetWifiDisabledTip();

        //当前执行操作时WIFI已被关闭，操作失败
        void showChangePasswordDisabledTip();

        /**
         * Returns false while a location permission request is still pending; the grant then
         * triggers refreshScan.
         */
        boolean checkLocationPermission();

        /**
         * Runs the default back navigation, bypassing the view's own back-key handling.
         */
        void exitPage();

    }
}
