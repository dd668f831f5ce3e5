/*
 * Records first-launch facts and assigns the A/B test group once per install. start relies on
 * isFirstLaunch, which reads and clears the first-in flag in one step, so install version, install
 * time and group assignment run only on the first call ever. On that call, groups a, b and c are
 * reported as a statistics event. Install data and profile strings live in the "sp_go_user"
 * preferences.
 */
package com.go.news.engine;

import com.go.news.NewsSDK;
import com.go.news.engine.abtest.ABTest;
import com.go.news.engine.abtest.TestUser;
import com.go.news.utils.AppLog;
import com.go.news.utils.AppUtils;

import unnamed.PreferencesWrapper;
import unnamed.StatisticsHelper;

/**
 * 用户管理器
 *
 */
public class UserManager2 {

    private static class InstanceHolder {
        private static final UserManager2 INSTANCE = new UserManager2();
    }

    private UserManager2() {
    }

    public static UserManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 启动入口
     */
    public void start() {

        if (isFirstLaunch()) {
            saveInstallVersionCode();
            saveInstallTime();

            // 随机生成用户类型
            setAbtestUserType(3);


            String abtestUeCode = "";

            // Groups other than a, b and c leave the code empty.
            switch (ABTest.getInstance().getUser()) {
                case TestUser.USER_A:
                    abtestUeCode = "t000_a_user";
                    break;
                case TestUser.USER_B:
                    abtestUeCode = "t000_b_user";
                    break;
                case TestUser.USER_C:
                    abtestUeCode = "t000_c_user";
                    break;
            }
            // An empty code means the group has no event, so nothing is sent.
            if (!abtestUeCode.equals("")){
                StatisticsHelper.getInstance().newEvent(abtestUeCode).send();

            }
            // 首次进入发送abtest用户流。

            AppLog.info("GenUserType", ABTest.getInstance().getUser());

        }

    }

    public void setAbtestUserType(int abtestUserType) {
        ABTest.getInstance().setUserType(abtestUserType);
    }

    private PreferencesWrapper getPrefs() {
        return PreferencesWrapper.get2("sp_go_user");
    }

    /**
     * 保存安装版本号
     */
    public void saveInstallVersionCode() {
        int versionCode = AppUtils.getVersionCode(NewsSDK.getContext());
        getPrefs().putInt3("key_user_install_version_code", versionCode);
    }

    private void saveInstallTime() {
        final long now = System.currentTimeMillis();
        getPrefs().putLong3("key_user_install_time", now);
    }

    public long getInstallTime() {
        // If no install time was stored, this returns the current time.
        return getPrefs().getLong("key_user_install_time", System.currentTimeMillis());
    }

    public int getInstallDays() {
        long installTime = getPrefs().getLong("key_user_install_time", System.currentTimeMillis());
        // Integer division counts whole days and the +1 makes install day count as day 1. For
        // example, 30 hours after install gives 108000000 / 86400000 = 1, plus 1 = 2.
        long dayInterval = (System.currentTimeMillis() - installTime) / 86400000L + 1;
        // If the clock is set back before the install time the value can drop below 1, for example
        // -2 days + 1 = -1, so it is clamped to 1.
        return dayInterval >= 1 ? (int) dayInterval : 1;
    }

    /**
     * 判断是否是用户首次进,首次进入为true
     */

    public boolean isFirstLaunch() {
        PreferencesWrapper spConfig = getPrefs();
        // The flag defaults to true and is set to false on that first read, so only one call per
        // preferences lifetime returns true; any other caller would use up the signal before start
        // sees it.
        boolean readValue=spConfig.getBoolean("key_user_is_first_in",true);
        if (readValue) {
            spConfig.putBoolean3("key_user_is_first_in", false);

        }
        return readValue;
    }
    /**
     * 设置用户名
      */
    public void setUserName(String userName) {
        getPrefs().putString3("USER_NAME", userName);

    }
    /**
     * 设置用户头像
     */
    public void setUserAvatar(String userAvatar) {
        getPrefs().putString3("USER_AVATAR", userAvatar);

    }
}
