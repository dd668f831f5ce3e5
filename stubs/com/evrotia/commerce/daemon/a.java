// Stand-in for the maker's process keep-alive SDK: keeps the given configuration and starts the services it names.
package com.evrotia.commerce.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class a {

    private static final a INSTANCE = new a();

    private b mConfig;

    public static a a() {
        return INSTANCE;
    }

    public void a(b config) {
        mConfig = config;
    }

    /** Starts the daemon and assistant services of the kept configuration. */
    public void a(Context context) {
        if (mConfig == null) {
            return;
        }
        start(context, mConfig.daemon);
        start(context, mConfig.assistant);
    }

    private static void start(Context context, b.a process) {
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), process.serviceName));
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // background start not allowed now; the service starts with the next foreground launch
        }
    }
}
