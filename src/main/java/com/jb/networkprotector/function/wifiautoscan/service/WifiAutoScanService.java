/*
 * Runs in the background and turns system broadcasts into calls on an auto-scan presenter.
 * onCreate registers one receiver for screen on, screen off, user-present, connectivity and Wi-Fi
 * network-state actions, then builds the float view and presenter and links them both ways. A
 * connected Wi-Fi active network makes the service read the current WifiInfo and pass it on, and a
 * Wi-Fi DISCONNECTED state is reported as a disconnection. onDestroy unregisters the receiver and
 * stops detection, and onBind returns null, so the service can only be started, never bound.
 */
package com.jb.networkprotector.function.wifiautoscan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

import unnamed.AutoScanModel;
import unnamed.AutoScanPresenter;
import unnamed.Logger;
import unnamed.NetworkFacade;
import unnamed.WifiAutoScanFloatView;

public class WifiAutoScanService extends Service {
    /**
     * Float view that the presenter gets as its view; it is then given the presenter back through
     * setPresenter.
     */
    private WifiAutoScanFloatView scanMonitor;
    private final String TAG = "WifiAutoScanService";
    /**
     * Gets every event the receiver handles; assigned in onCreate and only null-checked in
     * onDestroy.
     */
    private unnamed.AutoScanContract.AutoScanListener scanPresenter;

    /**
     * Handles five actions, not only screen events; the filter that limits it to them is built in
     * registerScreenReceiver.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is matched by string equality; only actions added to the filter reach
            // this receiver.
            String action = intent.getAction();
            Logger.d(TAG, action);
            // Screen on and off set the presenter's screen state, and screen off also ends a
            // running scan; unlocking lets the presenter start a scan it put off while the screen
            // was locked or off.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 开屏
                scanPresenter.setScreenOn(true);
                Logger.d(TAG, "亮屏");
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏
                scanPresenter.setScreenOn(false);
                Logger.d(TAG, "锁屏");
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // 解锁屏幕
                scanPresenter.onUserPresent();
                Logger.d(TAG, "解锁");
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //监听网络连接
                ConnectivityManager cm = (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int type = networkInfo.getType();
                    boolean isConnected = networkInfo.isConnected();
                    if (isConnected) {
                        switch (type) {
                            case ConnectivityManager.TYPE_WIFI:
                                Logger.d(TAG, "Wifi已经连接上");
                                onWifiConnected(); // 连接上以后要做的事情
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // This action carries the Wi-Fi NetworkInfo in the EXTRA_NETWORK_INFO extra, so
                // its state is read from the intent itself.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                Logger.d(TAG, "action reciver state >> " + state);
                // Only DISCONNECTED reaches the presenter; transitional states such as CONNECTING
                // or DISCONNECTING are only logged.
                if (state == NetworkInfo.State.DISCONNECTED) {
                    scanPresenter.onWifiDisconnected();
                }
            }
            // Every received action is logged a second time under this tag, whichever branch ran.
            Logger.d("WiFi自动检测", action);
        }
    };

    /**
     * 当Wifi连接上之后或者网络切换到Wifi
     */
    private void onWifiConnected() {
        // The connection info comes from the WifiManager held by AppServices, and the presenter
        // gets the whole WifiInfo object.
        WifiInfo wifiInfo = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
        scanPresenter.onWifiInfo(wifiInfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
        // The view must exist before the presenter that takes it, and setPresenter closes the
        // two-way link afterwards.
        scanMonitor = new WifiAutoScanFloatView();
        scanPresenter = new AutoScanPresenter(scanMonitor, new AutoScanModel());
        scanMonitor.setPresenter(scanPresenter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister first so no broadcast reaches the presenter after detection has stopped.
        unregisterScreenReceiver();
        // Detection is stopped only when onCreate got far enough to create the presenter.
        if (scanPresenter != null) {
            scanPresenter.stopDetection();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service runs only while started.
        return null;
    }

    private void registerScreenReceiver() {
        // One filter covers all five actions, so a single register and unregister pair manages
        // every event source.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // An IllegalArgumentException whose message says the receiver was not registered is
        // swallowed, so unregistering twice cannot crash onDestroy. Any other
        // IllegalArgumentException is rethrown.
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired

            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

}
