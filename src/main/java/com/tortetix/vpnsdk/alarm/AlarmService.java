/*
 * Runs background VPN jobs on the IntentService worker thread, chosen by the alarmservice_type
 * extra. Type 1 refreshes the local balance flow, type 2 arms a reconnect timeout, and type 3
 * resubmits stored orders. Type 1 comes from AlarmReceiver, and types 2 and 3 come from
 * NetworkConnectChangedReceiver. Any other value, including a missing extra that reads as 0, does
 * nothing.
 */
package com.tortetix.vpnsdk.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.tortetix.vpnsdk.VpnListenerRegistry;
import com.tortetix.vpnsdk.VpnSdk;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CompleteOrderCallback;
import unnamed.OrderDatabase;
import unnamed.OrderInfo;
import unnamed.SdkLogger;
import unnamed.TimeCallback;
import unnamed.VpnStatusListener;

public class AlarmService extends IntentService {
    /**
     * Static, so a scheduled timeout keeps running after this service instance stops itself once
     * its intents are handled.
     */
    private static Timer timer = new Timer();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra("alarmservice_type", 0);
            if (type == 1) {
                SdkLogger.logDebug("定时查流量");
                VpnSdk.getLocalBalanceFlow(this, (TimeCallback) null);
            } else if (type == 2) {
                // Arms the timeout at most once per outage. reconnectFlag is set when the network
                // drops and is cleared here, so repeated type 2 intents do not stack timers.
                if (!VpnSdk.isConnected() && VpnSdk.isConnecting() && VpnSdk.reconnectFlag) {
                    VpnSdk.reconnectFlag = false;
                    SdkLogger.logDebug("有网重连计时");
                    final Context c = this;
                    // The delay is vpnTimeoutSeconds in milliseconds, so 30 seconds gives 30000.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Connection is rechecked when the timer fires. If it is still down,
                            // the listener gets error -9 and then a not-connected status, the
                            // listener is cleared, and the VPN service is stopped.
                            if (!VpnSdk.isConnected()) {
                                VpnStatusListener listener = VpnListenerRegistry.getInstance().getStatusListener();
                                if (listener != null) {
                                    listener.onError(-9, new Exception("VPN_RECONNECT_TIME_OUT"));
                                    listener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
                                    VpnListenerRegistry.getInstance().setStatusListener((VpnStatusListener) null);
                                }
                                VpnSdk.stopVpnService(c, (VpnStatusListener) null);
                                SdkLogger.logDebug("断网重连超时连接断开vpn");
                            }
                        }
                    }, VpnSdk.vpnTimeoutSeconds * 1000);
                }
            } else if (type == 3) {
                List<OrderInfo> orders = OrderDatabase.getInstance(this).getOrders();
                if (orders != null && orders.size() != 0) {
                    for (int i = 0; i < orders.size(); i++) {
                        String orderId = orders.get(i).getOrderId();
                        String paymentNumber = orders.get(i).getPaymentNumber();
                        // Each stored order is resubmitted with its order ID and payment number,
                        // and no callback receives the result.
                        VpnSdk.createOrderWithListener(this, orderId, paymentNumber, (CompleteOrderCallback) null);
                    }
                }
            }
        }
    }
}
