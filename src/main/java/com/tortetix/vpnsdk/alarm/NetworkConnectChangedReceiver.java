/*
 * Handles each connectivity broadcast by updating VPN status listeners and starting AlarmService
 * jobs. When the network is up, it reports a reconnection if one was pending and VpnSdk is
 * connected, and it may start the type 2 reconnect timeout. When the network is down, it reports
 * NONETWORK and sets reconnectFlag. Every broadcast also starts the type 3 order resubmission.
 */
package com.tortetix.vpnsdk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetix.vpnsdk.VpnListenerRegistry;
import com.tortetix.vpnsdk.VpnSdk;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.s;

import unnamed.NetworkUtil;
import unnamed.PrefsStore;
import unnamed.SdkLogger;
import unnamed.VpnStatusListener;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNetworkChange(context);
        startNetworkSync(context);
    }

    private void startNetworkSync(Context context) {
        Intent alarmService = new Intent();
        alarmService.putExtra("alarmservice_type", 3);
        alarmService.setClass(context, AlarmService.class);
        context.startService(alarmService);
    }

    private void handleNetworkChange(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        if (NetworkUtil.isNetworkAvailable(context)) {
            SdkLogger.logDebug("网络可用");
            if (VpnSdk.reconnectFlag && VpnSdk.isConnected()) {
                VpnSdk.reconnectFlag = false;
                VpnStatusListener listener = VpnListenerRegistry.getInstance().getStatusListener();
                if (listener != null) {
                    // A connection that lasted through the outage is reported as waiting and then
                    // connected, so listeners see the usual sequence of states.
                    listener.onStatusChanged(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, "WAIT");
                    listener.onStatusChanged(ConnectionStatus.LEVEL_CONNECTED, "CONNECTED");
                    listener.onLog("CONNECTED");
                }
            }
            // Starts the type 2 job only when s.a() is true and s.b() is false; AlarmService then
            // checks the VpnSdk state again itself.
            if (s.a() && !s.b()) {
                Intent alarmService = new Intent();
                alarmService.putExtra("alarmservice_type", 2);
                alarmService.setClass(context, AlarmService.class);
                context.startService(alarmService);
            }
        } else {
            SdkLogger.logDebug("网络不可用");
            // Defaults to 0, so the first outage always passes the 500 ms check.
            long mLastNoNetworkTime = prefs.getLong("last_nonework_time", 0L);
            if (s.b() && s.g != ConnectionStatus.LEVEL_NONETWORK) {
                // Limits repeat NONETWORK reports: a second down broadcast within 500 ms, for
                // example 200 ms after the first, updates neither the time nor the listener, but
                // reconnectFlag is still set.
                if (System.currentTimeMillis() - mLastNoNetworkTime > 500L) {
                    prefs.putLong2("last_nonework_time", System.currentTimeMillis());
                    VpnStatusListener listener2 = VpnListenerRegistry.getInstance().getStatusListener();
                    if (listener2 != null) {
                        listener2.onStatusChanged(ConnectionStatus.LEVEL_NONETWORK, "NONETWORK");
                    }
                }
                VpnSdk.reconnectFlag = true;
            }
        }
    }

}
