/*
 * Shows the lock-screen settings page, which has a smart-locker switch row and an entry to the
 * wallpaper settings screen. onCreate binds the views first. refreshUi then uses two remote
 * configs and the ad SDK's no-ad flag to decide whether the switch row is shown. bindListeners
 * wires the clicks and hides the wallpaper entry for A/B test group "b". Tapping the switch row
 * writes the inverted state into LockerPreferences, then reads the state back from the firewall
 * config to set the icon. Tapping the wallpaper entry uploads a statistics event and opens
 * WallpaperSettingActivity.
 */
package com.jb.networkprotector.function.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.abtest.ABTest;
import com.evrotia.commerce.ad.AdSdkApi;

import unnamed.LockerPreferences;
import unnamed.RemoteConfigManager;
import unnamed.FirewallLockConfig;
import unnamed.ToolLockerAdBlockConfig;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;

public class LockerSettingActivity extends BaseActivity implements View.OnClickListener {

    //----设置父Layout
    private LinearLayout smartLockerLayout;

    //--设置Layout中的UI对象
    private ImageButton backButton;
    private TextView titleView;
    private ImageView smartLockerIcon;
    private TextView wallpaperSettingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setting);
        // initViews must run before refreshUi and bindListeners, because both dereference the view
        // fields it fills; calling them earlier would throw a NullPointerException.
        initViews();
        refreshUi();
        bindListeners();


    }

    /**
     * 实例化所有的UI页面对象
     */
    private void initViews() {

        //设置父layout
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        smartLockerLayout = (LinearLayout) findViewById(R.id.ll_setting_smart_locker);

        //---设置Layout中的几个UI
        smartLockerIcon = (ImageView) findViewById(R.id.iv_setting_smart_locker);
        wallpaperSettingView = (TextView) findViewById(R.id.tv_wallpaper_setting);

    }

    /**
     * 加载文本和获取需要优先做显示出来的UI对象
     */
    private void refreshUi() {
        titleView.setText(R.string.locker_screen_setting_title);


        // The row is removed when isSmartLockerHidden returns true or when the block check below
        // passes; only otherwise does the icon show the current switch state.
        if (isSmartLockerHidden()) {
            smartLockerLayout.setVisibility(View.GONE);
        } else {
            ToolLockerAdBlockConfig blockConfig = RemoteConfigManager.getInstance().getToolLockConfig();
            boolean isBlocked = AdSdkApi.isNoad(TheApplication.getAppContext());
            // Without a block config, the no-ad flag alone decides; with one, the config's
            // tool-locker flag and the no-ad flag must both be true. Example: config present,
            // isToolLockerBlocked false, no-ad true gives false, so the row stays visible.
            if (blockConfig != null ) {
                isBlocked = blockConfig.isToolLockerBlocked() && isBlocked;
            }
            if(isBlocked){
                smartLockerLayout.setVisibility(View.GONE);
            } else{
                boolean selected = isSmartLockerOn();
                smartLockerIcon.setSelected(selected);
            }

        }


    }

    /**
     * 是否隐藏loker开关
     *
     * @return 是否隐藏
     */
    private boolean isSmartLockerHidden() {
        FirewallLockConfig firewallLockConfig = RemoteConfigManager.getInstance().getFirewallConfig();
        // A missing firewall config counts as not hidden, so the row is visible by default.
        if (firewallLockConfig == null ) {
            return false;
        } else {
            return firewallLockConfig.isLockerFunctionEnabled();
        }
    }

    /**
     * 加载所有需要检测的页面变量事件
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        smartLockerLayout.setOnClickListener(this);

        //ABTest的b组用户不显示桌面壁纸设置
        if (ABTest.getInstance().isTestUser("b")) {
            wallpaperSettingView.setVisibility(View.GONE);
        } else {
            wallpaperSettingView.setVisibility(View.VISIBLE);
            wallpaperSettingView.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // 防抖
        if (helper.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_setting_smart_locker:
                toggleSmartLocker();
                // The icon is read back through isSmartLockerOn, which consults the remote
                // firewall config, not the preference just written.
                boolean selected = isSmartLockerOn();
                smartLockerIcon.setSelected(selected);
                break;
            case R.id.tv_wallpaper_setting:
                trackWallpaperEntry();
                Intent wallpaperSetting = new Intent(this, WallpaperSettingActivity.class);
                startActivity(wallpaperSetting);
                break;
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 是否开启智能锁
     *
     * @return 是否开启
     */
    public boolean isSmartLockerOn() {
        // A null config reads as off.
        FirewallLockConfig config = RemoteConfigManager.getInstance().getFirewallConfig();
        if (config != null) {
            return config.isLockerEnabled();
        } else {
            return false;
        }
    }


    /**
     * 切换智能锁
     */
    public void toggleSmartLocker() {
        // The new state is the inverse of what isSmartLockerOn reports now, so the firewall
        // config's locker flag decides which way the switch goes.
        boolean isLockOpen = !isSmartLockerOn();
        //记录用户已手动修改过锁屏开关
        LockerPreferences.getInstance().putBoolean("key_firewall_lock_user_has_change", true);

        //保存锁屏开关状态
        LockerPreferences.getInstance().putBoolean("key_is_locker_open", isLockOpen);
        // Only a switch to off records the current time in milliseconds; turning on leaves the
        // last stored time unchanged.
        if (!isLockOpen) {
            LockerPreferences.getInstance().putLong("key_locker_switch_last_user_change_time", System.currentTimeMillis());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Uploads the event c000_drawer_wall when the wallpaper entry is tapped, and logs it under the
     * same tag the other tracking methods use.
     */
    public void trackWallpaperEntry() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_drawer_wall";
        Logger.log("NotificationFragment", bean.operateId);
        StatsUploader.upload101(bean);
    }
}
