package com.jb.networkprotector.manager;

import android.content.Context;

import unnamed.ConnectionSpeedStore;
import unnamed.NetBoostStore;
import unnamed.NetTrafficStore;
import unnamed.NetworkTrafficStore;
import unnamed.VpnBlackListDao;
import unnamed.VpnBlockRecordDao;
import unnamed.WifiScanResultDao;

/**
 * Process-wide holder for the system services wrapper, the stores and the app behaviors, all built
 * once from the application context.
 */
public class AppServices {

    private static AppServices instance;

    private SystemServices systemServices;
    private NetworkTrafficStore networkStats;
    private NetTrafficStore connectionMonitor;
    private WifiScanResultDao dataUsage;
    private ConnectionSpeedStore dataMonitor;
    private VpnBlackListDao powerMonitor;
    private VpnBlockRecordDao signalMonitor;
    private AppBehaviors appBehaviors;

    private final NetBoostStore statsTracker;

    private Context appContext;

    /**
     * Only the first call builds the instance; later calls keep the first context's objects.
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
        // Holding the application context rather than the caller's keeps an activity from being
        // retained by this singleton.
        appContext = context.getApplicationContext();
        systemServices = new AndroidSystemServices(appContext);
        networkStats = new NetworkTrafficStore(appContext);
        connectionMonitor = new NetTrafficStore(appContext);
        dataUsage = new WifiScanResultDao(appContext);
        dataMonitor = new ConnectionSpeedStore(appContext);
        powerMonitor = new VpnBlackListDao(appContext);
        signalMonitor = new VpnBlockRecordDao(appContext);
        statsTracker = new NetBoostStore(appContext);
        appBehaviors = new AppBehaviors();
    }

    public SystemServices getSystemServices() {
        return systemServices;
    }

    public NetworkTrafficStore getNetworkStats() {
        return networkStats;
    }

    public NetTrafficStore getConnectionMonitor() {
        return connectionMonitor;
    }

    public WifiScanResultDao getDataUsage() {
        return dataUsage;
    }

    public ConnectionSpeedStore getDataMonitor() {
        return dataMonitor;
    }

    public VpnBlackListDao getPowerMonitor() {
        return powerMonitor;
    }

    public VpnBlockRecordDao getSignalMonitor() {
        return signalMonitor;
    }

    public AppBehaviors getAppBehaviors() {
        return appBehaviors;
    }

    public NetBoostStore getStatsTracker() {
        return statsTracker;
    }
}
