// Stand-in for the maker's notification-ad SDK configuration of one notification kind, as its server would send it.
package com.commerce.notification.main.config.bean;

import java.io.Serializable;
import java.util.List;

public class NotificationConfig implements Serializable {

    private String mConfigId;
    private String mAdModuleId;
    private int mAdLayout;
    private int mBtnStyle;
    private int mFbAdOpenMode;
    private String mNotificationTitle;
    private int mNotificationTitleId;
    private List<NotificationAdTime> mAdTimeList;

    public String getConfigId() {
        return mConfigId;
    }

    public String getAdModuleId() {
        return mAdModuleId;
    }

    public int getAdLayout() {
        return mAdLayout;
    }

    public int getBtnStyle() {
        return mBtnStyle;
    }

    public int getFbAdOpenMode() {
        return mFbAdOpenMode;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public int getNotificationTitleId() {
        return mNotificationTitleId;
    }

    public List<NotificationAdTime> getAdTimeList() {
        return mAdTimeList;
    }
}
