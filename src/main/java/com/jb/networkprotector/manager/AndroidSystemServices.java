/*
 * Adapts an Android Context to the SystemServices interface. Receiver registration and
 * system-service lookups go through the held context, the installed-app list and per-app settings
 * are delegated to AppUtils2, and traffic counters come from TrafficStats. Loopback counters are
 * read from sysfs files through SysFileReader. The constructor falls back to the application
 * instance when given null, so later calls always have a context to use.
 */
package com.jb.networkprotector.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.jb.networkprotector.TheApplication;

import java.util.List;

import unnamed.AppUtils2;
import unnamed.SysFileReader;

public class AndroidSystemServices implements SystemServices {

    private Context context;

    public AndroidSystemServices(Context context) {
        if (context != null) {
            this.context = context;
        } else {
            this.context = TheApplication.getInstance();
        }
    }

    @Override
    public void registerReceiver(@Nullable BroadcastReceiver receiver,
                                 IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    public TelephonyManager getTelephonyManager() {
        // getSystemService returns null when the service is not available on the device, so
        // callers of these three getters should expect null.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public List<ApplicationInfo> getInstalledApps() {
        return AppUtils2.listInstalledApps(context);
    }

    @Override
    public String getAppSetting(String packageName) {
        return AppUtils2.getAppSetting(context, packageName);
    }

    /**
     * TrafficStats counters are cumulative since boot, and they return TrafficStats.UNSUPPORTED
     * (-1) on devices without kernel traffic accounting.
     */
    @Override
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getUidRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    @Override
    public long getUidTxBytes(int uid) {
        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * Reads the kernel's cumulative byte counter for the loopback interface lo. What comes back on
     * a read failure is decided by SysFileReader.readLong.
     */
    @Override
    public long getLoopbackRxBytes() {
        return SysFileReader.readLong("/sys/class/net/lo/statistics/rx_bytes");
    }

    @Override
    public long getLoopbackTxBytes() {
        return SysFileReader.readLong("/sys/class/net/lo/statistics/tx_bytes");
    }
}
