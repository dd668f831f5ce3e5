/*
 * Broadcast receiver that, on each broadcast it receives, checks current connectivity through
 * NetworkTypeUtil and tells its single listener whether the device is connected or not. The
 * listener is fixed when the receiver is built and is called without a null check.
 */
package com.go.news.engine.video.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkTypeUtil;

public class NetworkReceiver extends BroadcastReceiver {
    public interface NetworkStateListener {
        void onNetworkConnected();
        void onNetworkDisconnected();
    }

    private NetworkStateListener listener;

    public NetworkReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkTypeUtil.isConnected(context)) {
            listener.onNetworkConnected();
        } else {
            listener.onNetworkDisconnected();
        }
    }

}
