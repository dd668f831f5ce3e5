// Stand-in for the maker's install-channel attribution SDK: no attribution server; the channel is organic unless the app stored one or a referrer named one.
package com.evrotia.commerce.buychannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuyChannelInfo;

public class b {

    static final String PREFS = "buychannel";
    static final String KEY_CHANNEL = "channel";
    static final String KEY_SOURCE = "source";
    static final String KEY_USER_TYPE = "user_type";
    static final String KEY_REFERRER = "referrer";

    private static com.evrotia.commerce.buychannel.f.a sInfo;
    private static Context sContext;
    private static final List<g> sListeners = new ArrayList<>();

    /** Keeps the app's channel settings; the upload callback runs later on the main thread, as after an upload. */
    public static void a(Context context, final com.evrotia.commerce.buychannel.f.a info) {
        sContext = context.getApplicationContext();
        sInfo = info;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                info.uploadCallback.a();
            }
        });
    }

    /** Registers the listener and tells it the current channel from the main thread, as an answer would arrive. */
    public static void a(final Context context, final g listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(a(context).getBuyChannel());
            }
        });
    }

    public static BuyChannelInfo a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String referrerChannel = prefs.getString(KEY_CHANNEL, null);
        if (referrerChannel != null) {
            d.a source = d.a.valueOf(prefs.getString(KEY_SOURCE, d.a.from_ga.name()));
            return new BuyChannelInfo(referrerChannel, source.ordinal(), true);
        }
        String appChannel = sInfo == null ? null : sInfo.b();
        if (appChannel != null && !appChannel.equals(sInfo.organicChannel)) {
            return new BuyChannelInfo(appChannel, d.a.from_app.ordinal(), true);
        }
        return new BuyChannelInfo(sInfo == null ? "" : sInfo.organicChannel, d.a.organic.ordinal(), false);
    }

    /** The install referrer stored with a referrer channel, or null. */
    public static String b(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REFERRER, null);
    }

    static void notifyChannel() {
        if (sContext == null) {
            return;
        }
        String channel = a(sContext).getBuyChannel();
        List<g> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (g listener : listeners) {
            listener.a(channel);
        }
    }
}
