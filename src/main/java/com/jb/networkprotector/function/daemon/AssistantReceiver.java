/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is accepted and ignored.
 */
package com.jb.networkprotector.function.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AssistantReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
