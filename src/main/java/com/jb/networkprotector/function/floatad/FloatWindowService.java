package com.jb.networkprotector.function.floatad;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.FloatingWindowConfig;
import unnamed.RemoteConfigManager;

/**
 * Keeps the float window ad going: with command 1 it watches for the user unlocking the screen and
 * then shows the float ad when the remote config allows one.
 */
public class FloatWindowService extends Service {
    private BroadcastReceiver userPresentReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only command 1 registers the receiver, and only once: the null check keeps repeated
        // starts from adding a second one. A sticky restart passes a null intent and registers
        // nothing.
        if (intent != null && intent.getIntExtra("command", 0) == 1 && userPresentReceiver == null) {
            userPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    FloatingWindowConfig config = RemoteConfigManager.getInstance().getFloatAdConfig();
                    if (config != null && config.canShowFloatingAd()) {
                        FloatAdManager.getInstance().showScreenOnNativeAd2(true);
                    }
                }
            };
            // ACTION_USER_PRESENT arrives when the user unlocks the device, not when the screen
            // turns on.
            registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
        // Runs whether or not a receiver was registered, so any float ad still showing goes away
        // with the service.
        FloatAdManager.getInstance().removeAdView();
        super.onDestroy();
    }
}
