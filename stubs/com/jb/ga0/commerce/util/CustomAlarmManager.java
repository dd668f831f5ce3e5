// Stand-in for the maker's commerce utility kit: named alarms over the AlarmManager.
package com.jb.ga0.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarmManager {

    private static CustomAlarmManager sInstance;

    private final Context mContext;
    private final Map<String, CustomAlarm> mAlarms = new HashMap<>();

    private CustomAlarmManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomAlarmManager(context);
        }
        return sInstance;
    }

    /** The alarm of that name, made on first use. */
    public synchronized CustomAlarm getAlarm(String name) {
        CustomAlarm alarm = mAlarms.get(name);
        if (alarm == null) {
            alarm = new CustomAlarm(mContext, name);
            mAlarms.put(name, alarm);
        }
        return alarm;
    }
}
