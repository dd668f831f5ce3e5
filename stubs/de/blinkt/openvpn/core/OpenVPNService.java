// Stand-in for OpenVPN for Android's OpenVPNService: no tunnel; a start walks the state through connecting to connected, a stop to not connected.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

public class OpenVPNService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final IBinder binder = new d.a() {
        @Override
        public boolean b(boolean replaceConnection) {
            stopVpn();
            return true;
        }
    };

    public static String a(long bytes, boolean perSecond) {
        long value = perSecond ? bytes * 8 : bytes;
        int base = perSecond ? 1000 : 1024;
        String unit = perSecond ? "bit/s" : "B";
        if (value < base) {
            return value + " " + unit;
        }
        int exp = Math.min((int) (Math.log(value) / Math.log(base)), 6);
        return String.format(Locale.getDefault(), "%.1f %s%s", value / Math.pow(base, exp), "kMGTPE".charAt(exp - 1), unit);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacksAndMessages(null);
        step("VPN_GENERATE_CONFIG", ConnectionStatus.LEVEL_START, 0);
        step("WAIT", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, 500);
        step("CONNECTED", ConnectionStatus.LEVEL_CONNECTED, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Always zero here; the real service reports the traffic through its tunnel.
                s.updateByteCount(0, 0, 0, 0);
            }
        }, 1000);
        return START_NOT_STICKY;
    }

    private void step(final String state, final ConnectionStatus level, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                s.updateState(state, level);
            }
        }, delayMs);
    }

    private void stopVpn() {
        handler.removeCallbacksAndMessages(null);
        if (s.g != ConnectionStatus.LEVEL_NOTCONNECTED) {
            s.updateState("NOPROCESS", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }
}
