/*
 * Timer task that reconnects the current line when a connection attempt is still pending and VPN
 * permission has been recorded, setting autoReconnect first.
 */
package com.tortetix.vpnsdk.alarm;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tortetix.vpnsdk.VpnListenerRegistry;
import com.tortetix.vpnsdk.VpnSdk;

import java.util.TimerTask;

import unnamed.PrefsStore;
import unnamed.SdkLogger;
import unnamed.VpnStatusListener;

public class ReconnectTask extends TimerTask {

    private Application application;

    private Handler handler = new Handler(Looper.getMainLooper());

    public ReconnectTask(Application application) {
        this.application = application;
    }

    private static final String FLAG_VPN_PERMISSION = "is_vpn_permission";

    @Override
    public void run() {

        try {

            PrefsStore preference = PrefsStore.getInstance(application);

            // The is_vpn_permission preference defaults to false, so no reconnect happens before
            // that preference is stored.
            if (VpnSdk.isConnecting() && preference.getBoolean(FLAG_VPN_PERMISSION, false) && !VpnSdk.isConnected()) {

                SdkLogger.logDebug("连接超时：重连其他线路");

                VpnSdk.autoReconnect = true;

                // Posted to the main looper because run executes on the Timer thread. The listener
                // is fetched when the posted runnable runs, not when the timer fired.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        VpnStatusListener listener = VpnListenerRegistry.getInstance().getStatusListener();
                        VpnSdk.connectCurrentLine(application, listener);

                    }
                });

            }

        } catch(NumberFormatException e) {

        }

    }
}
