// Stand-in for the maker's plug-in host proxy receiver: a plain BroadcastReceiver (no plug-in is installed to forward to).
package com.evrotia.commerce.dyload.core.proxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseProxyReceiver extends BroadcastReceiver {

    public abstract String getTargetPackageName();

    public abstract String getTargetClassName();

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
