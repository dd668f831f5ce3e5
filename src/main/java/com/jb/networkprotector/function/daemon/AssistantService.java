package com.jb.networkprotector.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The ":assistant" side of the keep-alive pair beside DaemonService; it only has to keep running.
 */
public class AssistantService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate this service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }
}
