// Stand-in for the maker's notification-ad SDK configuration, as its server would send it; the stand-in has no server.
package com.commerce.notification.main.config.bean;

import java.util.List;

public class Config {

    private List<NotificationConfig> mNotificationConfigList;
    private long mCanShowAdAfterInstallTime;
    private long mShowAdSplit;
    private int mAdEndHourOfDay;

    public List<NotificationConfig> getNotificationConfigList() {
        return mNotificationConfigList;
    }

    /** Minutes after install before the first notification. */
    public long getCanShowAdAfterInstallTime() {
        return mCanShowAdAfterInstallTime;
    }

    /** Minutes between two notifications. */
    public long getShowAdSplit() {
        return mShowAdSplit;
    }

    public int getAdEndHourOfDay() {
        return mAdEndHourOfDay;
    }
}
