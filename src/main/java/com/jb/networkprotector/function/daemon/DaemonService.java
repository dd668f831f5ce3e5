/*
 * Service with no work of its own: onBind returns null so it cannot be bound, onStartCommand
 * returns START_STICKY so the system restarts it after killing it, and a nested subclass reuses
 * NotificationAssistService unchanged.
 */
package com.jb.networkprotector.function.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evrotia.commerce.daemon.NotificationAssistService;

public class DaemonService extends Service {

    public DaemonService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    public static class InnerDaemonNotifService extends NotificationAssistService {

    }
}
