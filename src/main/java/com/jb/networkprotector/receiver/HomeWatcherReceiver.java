package com.jb.networkprotector.receiver;

import android.content.Context;
import android.content.Intent;

import com.jb.networkprotector.SafeBroadcastReceiver;

/**
 * Tells its listener when the Home key is pressed, seen as ACTION_CLOSE_SYSTEM_DIALOGS with the
 * reason "homekey".
 */
public class HomeWatcherReceiver extends SafeBroadcastReceiver {

    public interface HomeListener {
        void onHomePressed();
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private HomeListener listener;

    public void setHomeListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setHomeListener.
     */
    public void setListener(HomeListener listener) {
        setHomeListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is read at delivery time, so setting null stops the calls without
        // unregistering the receiver.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason")) && listener != null) {
            listener.onHomePressed();
        }
    }
}
