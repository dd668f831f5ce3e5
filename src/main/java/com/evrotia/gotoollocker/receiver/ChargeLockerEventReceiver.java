/*
 * Keeps a record of the latest charge-locker broadcast. onReceive reads the action and the
 * "cl_package_name" extra and passes only the shown and closed actions to recordEvent. Any other
 * action is logged and ignored.
 */
package com.evrotia.gotoollocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;

public class ChargeLockerEventReceiver extends BroadcastReceiver {
    /**
     * Static so the values outlive each receiver instance and can be read from elsewhere in the
     * process.
     */
    static String lastPackageName;
    static long lastEventTime;
    static long lastShownTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getStringExtra("cl_package_name");
        LogUtils.d("DisplayLockHelper_SDK", "接收到充电锁状态广播：" + action + " from " + packageName);
        if (TextUtils.equals(action, "com.evrotia.commerce.chargelocker.Action.CL_SHOWN")) {
            recordEvent(packageName, true);
        } else if (TextUtils.equals(action, "com.evrotia.commerce.chargelocker.Action.CL_CLOSED")) {
            recordEvent(packageName, false);
        }
    }

    public void recordEvent(String packageName, boolean isShown) {
        lastPackageName = packageName;
        lastEventTime = System.currentTimeMillis();
        // Only a shown event updates lastShownTime, so after a close lastEventTime is later than
        // lastShownTime.
        if (isShown) {
            lastShownTime = lastEventTime;
        }
    }
}
