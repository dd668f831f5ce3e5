package com.jb.networkprotector.manager;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Access to Android system services and traffic counters through one interface, so callers need
 * not hold a Context.
 */
public interface SystemServices {
    /**
     * Grabs a handle to the WiFi manager for managing connections
     * to Wifi access points.
     */
    WifiManager getWifiManager();

    /**
     * Grabs a handle to the telephony manager for interacting with
     * the underlying phone radio network.
     * @see android.telephony.TelephonyManager
     */
    TelephonyManager getTelephonyManager();

    /**
     * Grabs a handle to the connectivity manager for querying the
     * state of network connectivity.
     */
    ConnectivityManager getConnectivityManager();

    /**
     * Registers the specified {@code BroadcastReceiver} to receive Intents matching
     * the specified {@code IntentFilter}.
     */
    void registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter);

    /**
     * Unregisters the specified {@code BroadcastReceiver}.
     */
    void unregisterReceiver(BroadcastReceiver receiver);

    /**
     * Lists all installed applications on the user's system.
     * @see android.content.pm.ApplicationInfo
     */
    List<ApplicationInfo> getInstalledApps();

    /**
     * Looks up a stored setting for the given package.
     */
    String getAppSetting(String packageName);

    /**
     * Byte counts received and sent by the whole device.
     */
    long getTotalRxBytes();

    long getTotalTxBytes();

    /**
     * Byte counts for a single app, identified by its uid.
     */
    long getUidRxBytes(int uid);

    long getUidTxBytes(int uid);

    /**
     * Byte counts on the loopback interface.
     */
    long getLoopbackRxBytes();

    long getLoopbackTxBytes();
}
