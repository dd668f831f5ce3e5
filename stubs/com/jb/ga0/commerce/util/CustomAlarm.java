// Stand-in for the maker's commerce utility kit: a named set of alarms, each scheduled with the AlarmManager and delivered through a runtime receiver.
package com.jb.ga0.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

public class CustomAlarm {

    public interface OnAlarmListener {
        void onAlarm(int index);
    }

    private static final String EXTRA_INDEX = "index";

    private final Context mContext;
    private final String mAction;
    private final AlarmManager mAlarmManager;
    private final SparseArray<OnAlarmListener> mListeners = new SparseArray<>();
    private final SparseArray<PendingIntent> mIntents = new SparseArray<>();
    private BroadcastReceiver mReceiver;

    CustomAlarm(Context context, String name) {
        mContext = context;
        mAction = context.getPackageName() + ".customalarm." + name;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Fires the listener first after triggerDelay ms (at once when it is not positive), then every
     * interval ms; wakeUp wakes the device for it.
     */
    public synchronized void alarmRepeat(int index, long triggerDelay, long interval, boolean wakeUp,
            OnAlarmListener listener) {
        cancel(index);
        registerReceiver();
        Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_INDEX, index);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mListeners.put(index, listener);
        mIntents.put(index, pendingIntent);
        int type = wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        long triggerAt = System.currentTimeMillis() + Math.max(0, triggerDelay);
        mAlarmManager.setRepeating(type, triggerAt, interval, pendingIntent);
    }

    /** Cancels every alarm of this set. */
    public synchronized void clear() {
        for (int i = mIntents.size() - 1; i >= 0; i--) {
            cancel(mIntents.keyAt(i));
        }
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void cancel(int index) {
        PendingIntent pendingIntent = mIntents.get(index);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            mIntents.remove(index);
            mListeners.remove(index);
        }
    }

    private void registerReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int index = intent.getIntExtra(EXTRA_INDEX, 0);
                OnAlarmListener listener;
                synchronized (CustomAlarm.this) {
                    listener = mListeners.get(index);
                }
                if (listener != null) {
                    listener.onAlarm(index);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, new IntentFilter(mAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, new IntentFilter(mAction));
        }
    }
}
