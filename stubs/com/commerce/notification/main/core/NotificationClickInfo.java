// Stand-in for the maker's notification-ad SDK record of a shown notification: its configuration, its content and the ad behind it.
package com.commerce.notification.main.core;

import com.commerce.notification.main.config.bean.NotificationConfig;

public class NotificationClickInfo {

    private NotificationConfig mConfig;
    private Object mAdInfo;
    private Object mExtra;

    public void setConfig(NotificationConfig config) {
        mConfig = config;
    }

    public void setAdInfo(Object adInfo) {
        mAdInfo = adInfo;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public String getConfigId() {
        return mConfig == null ? null : mConfig.getConfigId();
    }
}
