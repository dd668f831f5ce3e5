/*
 * Decides when to schedule the periodic A/B test and basic config syncs, so each gets a new alarm
 * only once eight hours have passed since its last one. refresh checks the A/B test job first,
 * then the config job. Each job keeps its own last-run timestamp in the shared "sp_go_config_news"
 * preferences. Each passes AlarmScheduler its own request code and action string.
 */
package com.go.news.engine;

import com.go.news.NewsSDK;

import unnamed.PreferencesWrapper;

/**
 * abtest配置请求管理器
 *
 */
public class ConfigManager2 {

    private static final class InstanceHolder {
        private static final ConfigManager2 instance = new ConfigManager2();
    }

    public static ConfigManager2 getInstance() {
        return InstanceHolder.instance;
    }

    private ConfigManager2() {
    }

    public void refresh() {
        syncAbTest();
        syncConfig();
    }

    private void syncConfig(){
        PreferencesWrapper spTool = PreferencesWrapper.get2("sp_go_config_news");
        long lastTime = spTool.getLong("news_sdk_get_config_time", 0L);
        // With no stored time the default 0 makes the difference huge, so the first call ever
        // always schedules.
        long difference = System.currentTimeMillis() - lastTime;
        // 间隔 8 小时
        if (difference >= 28800000L) {
            // The new time is stored before scheduling, so a second refresh within eight hours
            // does nothing.
            spTool.putLong3("news_sdk_get_config_time", System.currentTimeMillis());
            AlarmScheduler.scheduleAlarm(NewsSDK.getContext(),65538, 28800000L, "com.go.news.basisconfig");
        }
    }

    private void syncAbTest() {
        PreferencesWrapper spTool = PreferencesWrapper.get2("sp_go_config_news");
        if (null == spTool) return;
        long lastTime = spTool.getLong("news_sdk_get_abtest_time", 0L);
        long difference = System.currentTimeMillis() - lastTime;
        // 间隔 8 小时
        if (difference >= 28800000L) {
            spTool.putLong3("news_sdk_get_abtest_time", System.currentTimeMillis());
            AlarmScheduler.scheduleAlarm(NewsSDK.getContext(),65537, 28800000L, "com.go.news.abtest");
        }
    }
}
