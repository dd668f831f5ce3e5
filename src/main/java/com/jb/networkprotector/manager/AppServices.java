/*
 * Holds one process-wide instance that owns the system-service adapter and every data store and
 * DAO the app shares. init must run before any getInstance call; after that, each getter returns
 * the same object for the life of the process. All stores are built once, in the constructor, from
 * the application context.
 */
package com.jb.networkprotector.manager;

import android.content.Context;

import unnamed.ConnectionSpeedStore;
import unnamed.NetBoostStore;
import unnamed.NetTrafficStore;
import unnamed.NetworkTrafficStore;
import unnamed.VpnBlackListDao;
import unnamed.VpnBlockRecordDao;
import unnamed.WifiScanResultDao;

public class AppServices {

    private static AppServices instance;

    private SystemServices systemServices;
    private NetworkTrafficStore networkStats;
    private NetTrafficStore netTrafficStore;
    private WifiScanResultDao wifiScanResultDao;
    private ConnectionSpeedStore connectionSpeedStore;
    private VpnBlackListDao vpnBlackListDao;
    private VpnBlockRecordDao vpnBlockRecordDao;
    private AppBehaviors appBehaviors;

    private final NetBoostStore netBoostStore;

    private Context appContext;

    /**
     * Only the first call creates the instance, so the context passed first wins and later calls
     * are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppServices(context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static AppServices getInstance() {
        return instance;
    }

    private AppServices(Context context) {
        // Keeps only the application context, so the stores built from it do not hold on to the
        // caller's Activity or Service.
        appContext = context.getApplicationContext();
        systemServices = new AndroidSystemServices(appContext);
        networkStats = new NetworkTrafficStore(appContext);
        netTrafficStore = new NetTrafficStore(appContext);
        wifiScanResultDao = new WifiScanResultDao(appContext);
        connectionSpeedStore = new ConnectionSpeedStore(appContext);
        vpnBlackListDao = new VpnBlackListDao(appContext);
        vpnBlockRecordDao = new VpnBlockRecordDao(appContext);
        netBoostStore = new NetBoostStore(appContext);
        appBehaviors = new AppBehaviors();
    }

    public SystemServices getSystemServices() {
        return systemServices;
    }

    public NetworkTrafficStore getNetworkStats() {
        return networkStats;
    }

    public NetTrafficStore getNetTrafficStore() {
        return netTrafficStore;
    }

    public WifiScanResultDao getWifiScanResultDao() {
        return wifiScanResultDao;
    }

    public ConnectionSpeedStore getConnectionSpeedStore() {
        return connectionSpeedStore;
    }

    public VpnBlackListDao getVpnBlackListDao() {
        return vpnBlackListDao;
    }

    public VpnBlockRecordDao getVpnBlockRecordDao() {
        return vpnBlockRecordDao;
    }

    public AppBehaviors getAppBehaviors() {
        return appBehaviors;
    }

    public NetBoostStore getNetBoostStore() {
        return netBoostStore;
    }
}
