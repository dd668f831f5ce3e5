/*
 * Handles the alarm broadcast by having ConfigManager fetch A/B test data, but only once NewsSDK
 * holds a context; otherwise the broadcast is just logged.
 */
package com.go.news.engine.abtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.news.NewsSDK;
import com.go.news.engine.ConfigManager;
import com.go.news.utils.AppLog;

public class ABTestReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.print(" ABTestReceiver onReceive");
        if (NewsSDK.getContext()!=null) {
            //接受到alarm之后做的处理
            ConfigManager.getInstance().fetchAbtest();
        }
    }



}
