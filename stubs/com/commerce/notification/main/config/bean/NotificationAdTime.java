// Stand-in for the maker's notification-ad SDK time slot: the hours of the day (start inclusive, end exclusive) a notification may show in.
package com.commerce.notification.main.config.bean;

import java.io.Serializable;

public class NotificationAdTime implements Serializable {

    private long mStartTime;
    private long mEndTime;

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
