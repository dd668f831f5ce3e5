/*
 * Implements WifiApControl on top of the platform services. AP config, state and enabling go
 * through hidden WifiManager methods called by reflection, with failures logged and mapped to
 * null, state 4 or false. It also checks SIM readiness and whether an available mobile network is
 * active. Hotspot clients are counted from /proc/net/arp with a reachability probe per entry. A
 * main-looper Handler lets the presenter's polling thread post results to the UI.
 */
package com.jb.networkprotector.function.hotspot2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.hotspot2.HotspotContract.WifiApControl;
import com.jb.networkprotector.manager.AppServices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;

import unnamed.Logger;

public class WifiApSupport implements WifiApControl {
    private final String TAG = "HotspotSupport";

    private Handler handler;

    public WifiApSupport() {
        // Handler on the main looper, so runnables given to postToMain run on the UI thread even
        // when posted from the polling thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public WifiConfiguration getApConfig() {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        WifiConfiguration apConfig = null;
        try {
            // getWifiApConfiguration is reached by reflection; any failure is logged and null is
            // returned, which callers treat as no config.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            apConfig = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            Logger.logThrowable(getClass().toString(), "", e);
        }
        return apConfig;
    }

    @Override
    public int getApState() {
        return readApState();
    }

    public int readApState() {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        // 4 is returned when reflection fails; since it is not 1 or 3, the presenter's operate
        // button then does nothing.
        int apState = 4;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmpState = (Integer) method.invoke(wifiManager);
            // Folded the same way as in the presenter's broadcast handling, e.g. 13 becomes 3, so
            // both compare against 1 and 3.
            if (tmpState >= 10) {
                tmpState -= 10;
            }
            apState = tmpState;
        } catch (Exception e) {
            Logger.logThrowable(getClass().toString(), "", e);
        }
        return apState;
    }

    @Override
    public boolean setApEnabled(WifiConfiguration config, boolean enable) {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        boolean result = false;
        try {
            if (enable) {
                // Wi-Fi client mode is turned off before the AP is enabled; disabling the AP
                // leaves it as it is.
                wifiManager.setWifiEnabled(false);
            }
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                    boolean.class);
            // Returns false on any reflection failure; the presenter does not check the result and
            // relies on the state broadcast instead.
            result = (Boolean) method.invoke(wifiManager, config, enable);
        } catch (Exception e) {
            Logger.logThrowable(getClass().toString(), "", e);
        }
        return result;
    }

    @Override
    public void cancelCallbacks() {
        if (handler != null) {
            // A null token removes every pending callback; the handler is then dropped so later
            // postToMain calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void postToMain(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

    @Override
    public int countArpClients() {
        int count = 0;
        BufferedReader buffer = null;
        try {
            // /proc/net/arp holds the kernel's neighbour table, one entry per line after a header
            // line.
            buffer = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = "";
            while ((line = buffer.readLine()) != null) {
                if (Thread.currentThread().isInterrupted()) {
                    // An interrupted scan reports no clients
                    count = 0;
                    break;
                }
                // Lines are split on runs of spaces: column 0 is the IP and column 3 the MAC. The
                // header's fourth token is type, which fails the MAC pattern, so only real entries
                // are probed.
                String[] cols = line.split(" +");
                if ((cols != null) && (cols.length >= 4)) {
                    String mac = cols[3];
                    String ip = cols[0];
                    // An entry counts only if its MAC has six colon-separated pairs and its IP
                    // answers within 300 ms.
                    if (mac.matches("..:..:..:..:..:..")) {
                        if (InetAddress.getByName(ip).isReachable(300)) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an error, the clients counted so far are returned.
            Logger.error(getClass().toString(), e.toString());
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                Logger.error(getClass().toString(), e.getMessage());
            }
        }
        return count;
    }

    @Override
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager2 = (ConnectivityManager)
                TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager2.getActiveNetworkInfo();
        boolean result;
        // True only for an active mobile network that is available; Wi-Fi or no network gives
        // false, and the other flags are only logged.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetworkInfo.isAvailable()) {
            result =true;
            boolean isAvailable = activeNetworkInfo.isAvailable();
            boolean mIsConnected = activeNetworkInfo.isConnected();
            boolean isConnectedOrConnecting = activeNetworkInfo.isConnectedOrConnecting();
            boolean isFailover = activeNetworkInfo.isFailover();
            boolean isRoaming = activeNetworkInfo.isRoaming();
            Logger.debug(TAG, "Available >> " + isAvailable
                    + " ,mIsConnected >> " + mIsConnected + " ,isConnectedOrConnecting >> " + isConnectedOrConnecting + " ," +
                    "isFailover >> " + isFailover + " ,isRoaming >> " + isRoaming);
        }else {
            result =false;
            Logger.debug(TAG, "activeNetworkInfo == null");
        }
        return result;
    }

    @Override
    public boolean isSimReady() {
        TelephonyManager telephonyManager = AppServices.getInstance().getSystemServices().getTelephonyManager();
        // Only SIM_STATE_READY counts; a missing TelephonyManager gives false.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
