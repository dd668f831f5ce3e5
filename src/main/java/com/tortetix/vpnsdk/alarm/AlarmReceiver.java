/*
 * Handles the statistic alarm: records the upload time, schedules the next alarm, and starts
 * AlarmService with type 1.
 */
package com.tortetix.vpnsdk.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetix.vpnsdk.VpnSdk;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.s;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only on the statistic action with type 9999, which is how StatisticAlarm builds its
        // intent.
        if ("com.vpn.flow.STATISTIC".equals(intent.getAction()) && intent.getIntExtra(StatisticAlarm.KEY_STATISTIC_TYPE, 0) == 9999) {
            StatisticAlarm.getInstance(context).setLastUploadTime(System.currentTimeMillis());
            // The next alarm is one hour away (3600000 ms) in the normal case, and five minutes
            // away (300000 ms) while VpnSdk is connecting or s.g equals
            // LEVEL_WAITING_FOR_USER_INPUT. The upload time was just set to now, so the alarm
            // fires that long from now.
            if (!VpnSdk.isConnecting() && s.g != ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT) {
                StatisticAlarm.getInstance(context).startAlarm(3600000L);
            } else {
                StatisticAlarm.getInstance(context).startAlarm(300000L);
            }
            Intent alarmService = new Intent();
            alarmService.putExtra("alarmservice_type", 1);
            alarmService.setClass(context, AlarmService.class);
            context.startService(alarmService);
        }
    }

}
