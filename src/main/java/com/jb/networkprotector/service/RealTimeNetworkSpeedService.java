package com.jb.networkprotector.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jb.networkprotector.R;

import unnamed.SizeFormatter;

/**
 * Shows the device's current download and upload speed (from TrafficStats, once a second) in an
 * ongoing notification. Mode 1 starts or refreshes the display, mode 2 stops the service; the
 * caller's extras ride along on the intent.
 */
public class RealTimeNetworkSpeedService extends Service {
    private static final String EXTRA_MODE = "mode";
    private static final String CHANNEL = "real_time_speed";
    private static final int ID = 0x5354;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no sample yet. The first tick only records the totals, because a speed needs two
     * readings.
     */
    private long lastRx = -1;
    private long lastTx;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            if (lastRx >= 0) {
                // max(0, …) keeps falling totals from showing as a negative speed. The difference
                // over one tick is shown as bytes per second.
                show(Math.max(0, rx - lastRx), Math.max(0, tx - lastTx));
            }
            lastRx = rx;
            lastTx = tx;
            // Reposts itself every second until onDestroy or a new start removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public static Intent createIntent(Context context, int mode, Bundle extras) {
        Intent intent = new Intent(context, RealTimeNetworkSpeedService.class);
        intent.putExtra(EXTRA_MODE, mode);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as in a START_STICKY restart after the process was killed, counts as mode
        // 1.
        if (intent == null || intent.getIntExtra(EXTRA_MODE, 1) == 1) {
            // Removing first keeps repeated starts from running two ticks at once.
            handler.removeCallbacks(tick);
            // Shows 0/0 at once, so startForeground runs during the start command rather than a
            // tick later.
            show(0, 0);
            handler.post(tick);
            return START_STICKY;
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    private void show(long down, long up) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 on. Creating an existing channel again changes nothing, so it
        // is done on every update.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.notification_status_bar_icon)
                .setOngoing(true)
                .setContentTitle("\u2193 " + SizeFormatter.format(down) + "/s   \u2191 " + SizeFormatter.format(up) + "/s");
        // Posting with the same ID replaces the notification in place.
        startForeground(ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
