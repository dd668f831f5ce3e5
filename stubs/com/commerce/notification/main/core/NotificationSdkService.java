// Stand-in for the maker's notification-ad SDK service: it would fetch the notification configuration from the maker's server; the stand-in has none, so each start just ends the service.
package com.commerce.notification.main.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NotificationSdkService extends Service {

    private static final String ACTION_START = "start";
    private static final String ACTION_RESCHEDULE = "reschedule";

    public static Intent createStartIntent(Context context) {
        return new Intent(context, NotificationSdkService.class).setAction(ACTION_START);
    }

    public static Intent createRescheduleIntent(Context context) {
        return new Intent(context, NotificationSdkService.class).setAction(ACTION_RESCHEDULE);
    }

    /** Stops the service and the work it has scheduled. */
    public static void cancelScheduled(Context context) {
        context.stopService(new Intent(context, NotificationSdkService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
