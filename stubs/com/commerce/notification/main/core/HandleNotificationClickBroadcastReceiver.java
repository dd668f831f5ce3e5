// Stand-in for the maker's notification-ad SDK receiver of notification clicks and dismissals: registered, it takes the broadcasts and does nothing with them.
package com.commerce.notification.main.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class HandleNotificationClickBroadcastReceiver extends BroadcastReceiver {

    private static HandleNotificationClickBroadcastReceiver sReceiver;

    public static synchronized void register(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new HandleNotificationClickBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.commerce.notification.action.HANDLE_NOTIFICATION_CLICK");
        filter.addAction("com.commerce.notification.action.HANDLE_NOTIFICATION_CLEAR");
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(sReceiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
