/*
 * Logs each broadcast it receives and has the flow monitor singleton report the current network
 * type, so connectivity changes reach the monitor.
 */
package com.jb.networkprotector.function.flowmanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FlowMonitorManager;
import unnamed.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("ConnectionChangeReceive", "Receiver接受网络状态改变广播");
        FlowMonitorManager.getInstance().reportNetworkType();
    }


}
