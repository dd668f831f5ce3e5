package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Builds connectivity monitors that follow the system connectivity broadcast. */
public class ConnectivityMonitorFactory {

    public ConnectivityMonitor build(Context context, final ConnectivityMonitor.Listener listener) {
        // The receiver is registered on the application context, so no activity context is held.
        final Context appContext = context.getApplicationContext();
        return new ConnectivityMonitor() {
            private boolean connected;
            private boolean registered;
            private final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Only changes are reported; broadcasts that leave the state as it was are
                    // dropped.
                    boolean wasConnected = connected;
                    connected = isConnected(appContext);
                    if (wasConnected != connected) {
                        listener.onConnectivityChanged(connected);
                    }
                }
            };

            @Override
            public void onStart() {
                // The flag prevents a double registration when onStart repeats.
                if (!registered) {
                    // The baseline is taken before registering, so the sticky first connectivity
                    // broadcast is reported only if the state differs.
                    connected = isConnected(appContext);
                    appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    registered = true;
                }
            }

            @Override
            public void onStop() {
                if (registered) {
                    // unregisterReceiver throws for a receiver that is not registered, so it runs
                    // only while the flag is set.
                    appContext.unregisterReceiver(receiver);
                    registered = false;
                }
            }

            @Override
            public void onDestroy() {
            }
        };
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
