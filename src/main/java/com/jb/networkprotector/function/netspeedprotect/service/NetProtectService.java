package com.jb.networkprotector.function.netspeedprotect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import unnamed.NetSpeedProtector;
import unnamed.ProtectPolicy;

/**
 * Runs the net speed protection (NetSpeedProtector with ProtectPolicy) while it is switched on,
 * and tells it when the network changes.
 */
public class NetProtectService extends Service {
    private NetSpeedProtector protector;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that null reaches
            // the protector as is.
            protector.onNetworkChanged(cm.getActiveNetworkInfo());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        protector = new NetSpeedProtector(new ProtectPolicy());
        protector.onStart();
        // Registered after the protector exists, because the receiver uses it. CONNECTIVITY_ACTION
        // is sticky, so onReceive can run right away with the current state.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before onStop, so no network change reaches a stopped protector.
        unregisterReceiver(networkReceiver);
        protector.onStop();
        super.onDestroy();
    }
}
