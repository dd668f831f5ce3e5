/*
 * Lets the user choose between following the system wallpaper and a custom lock-screen wallpaper,
 * stored as the boolean PrefKeys.KEY_FOLLOW_SYSTEM in ConfigStore. refreshSelection reads that
 * flag with a default taken from the firewall config, forced to false on EMUI or EMUI-compatible
 * devices, and selects exactly one of the two icons. Tapping a row uploads a statistics event and
 * calls applyWallpaperMode, which flips the icons and writes the flag. The custom row also opens
 * WallpaperActivity.
 */
package com.jb.networkprotector.function.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;

import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.Logger;
import unnamed.PrefKeys;
import unnamed.ChannelUtils;
import unnamed.RemoteConfigManager;
import unnamed.FirewallLockConfig;

/**
 * 锁屏壁纸的设置界面：跟随系统壁纸，或者去设置自己的壁纸
 */
public class WallpaperSettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backButton;
    private TextView titleView;

    private LinearLayout followSystemLayout;  //---跟随系统壁纸根布局
    private ImageView followSystemIcon;   //---跟随系统壁纸图标
    private LinearLayout customizeLayout;    //---设置自定义壁纸的根布局
    private ImageView customizeIcon;    //---设置自定义壁纸图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);
        initViews();
        refreshSelection();
        bindListeners();
    }

    /**
     * 实例化控件
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.iv_back);

        followSystemLayout = (LinearLayout) findViewById(R.id.ll_follow_system);
        followSystemIcon = (ImageView) findViewById(R.id.iv_follow_system);
        customizeLayout = (LinearLayout) findViewById(R.id.ll_customize_wallpaper);
        customizeIcon = (ImageView) findViewById(R.id.iv_customize_wallpaper);
    }

    /**
     * 设置选中的状态
     */
    private void refreshSelection() {
        titleView.setText(R.string.display_title);
        // EMUI默认选中【自定义壁纸】
        boolean emui = ChannelUtils.isEmui() || ChannelUtils.isEmuiCompatible();
        FirewallLockConfig config = RemoteConfigManager.getInstance().getFirewallConfig();
        boolean def = false;
        if (config != null) {
            def = config.isWallpaperSelect();
        }

        if(emui){
            def = false;
        }

        // Once a value is stored, it overrides this default; the icons are set as a pair so
        // exactly one appears selected.
        if (ConfigStore.getInstance(getApplicationContext()).getBoolean(PrefKeys.KEY_FOLLOW_SYSTEM, def)) {
            followSystemIcon.setSelected(true);
            customizeIcon.setSelected(false);
        } else {
            customizeIcon.setSelected(true);
            followSystemIcon.setSelected(false);
        }

    }

    /**
     * 设置视图的监听事件
     */
    private void bindListeners() {
        titleView.setOnClickListener(this);
        followSystemLayout.setOnClickListener(this);
        customizeLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 防抖
        if (helper.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            case R.id.ll_follow_system:
                boolean emui = ChannelUtils.isEmui() || ChannelUtils.isEmuiCompatible();
                // On EMUI the toast only warns; follow-system mode is still applied below.
                if (emui) {
                    Toast.makeText(this, R.string.emui_warn, Toast.LENGTH_SHORT).show();
                }
                trackFollowSystemClick();
                applyWallpaperMode(true);
                break;

            case R.id.ll_customize_wallpaper:
                trackCustomizeClick();
                // The mode is saved as custom before WallpaperActivity opens, so leaving that
                // screen without picking a wallpaper still keeps follow-system off.
                applyWallpaperMode(false);

                Intent customiseWallpaperLauncher = new Intent(this, WallpaperActivity.class);
                startActivity(customiseWallpaperLauncher);
                break;
            default:
                break;
        }
    }

    /**
     * 应用壁纸的模式，是否跟随系统
     *
     * @param followSystem 是否跟随系统
     */
    private void applyWallpaperMode(boolean followSystem) {
        if (followSystem) {
            followSystemIcon.setSelected(true);
            customizeIcon.setSelected(false);
        } else {
            customizeIcon.setSelected(true);
            followSystemIcon.setSelected(false);
        }
        // refreshSelection reads this same key the next time this screen is created.
        ConfigStore.getInstance(getApplicationContext()).putBoolean(PrefKeys.KEY_FOLLOW_SYSTEM, followSystem);
    }

    /**
     * 返回键的处理
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Uploads the event c000_drawer_android for the follow-system row and logs its id.
     */
    public void trackFollowSystemClick() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_drawer_android";
        Logger.log("NotificationFragment", bean.operateId);
        StatsUploader.upload101(bean);
    }

    /**
     * Uploads the event c000_drawer_personal for the custom-wallpaper row and logs its id.
     */
    public void trackCustomizeClick() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_drawer_personal";
        Logger.log("NotificationFragment", bean.operateId);
        StatsUploader.upload101(bean);
    }
}
