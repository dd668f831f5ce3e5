/*
 * Backs the settings screen: each row shows an on/off icon or opens another screen, and taps go
 * either to the presenter or straight to ChargeLockerAPI. onCreate finds the views and wires the
 * click listeners. It then attaches a new presenter, which calls initViews again, pushes every
 * model value back through the WifiApControl callbacks and hides rows for buy users. Toggle clicks
 * mostly change stored state first and then read it back to set the icon, so the icon shows the
 * stored value rather than a local flip. Some clicks also start or stop services or upload
 * statistics events, and onDestroy detaches and releases the presenter.
 */
package com.jb.networkprotector.function.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkprotector.function.wallpaper.activity.LockerSettingActivity;
import com.jb.networkprotector.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.AppUtils2;
import unnamed.ClickFilter;
import unnamed.Logger;
import unnamed.ViewFinder;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SettingContract.WifiApControl {
    /**
     * Created in onCreate and set to null in onDestroy; onClick uses it without a null check, so
     * clicks rely on it being set for the whole time the screen is shown.
     */
    private SettingPresenter presenter;
    /**
     * Holds the result of the first attach, which is false only when the view or the model passed
     * in is null; onResume retries attach in that case.
     */
    private boolean initialized;

    private TextView datePlanView;
    private RelativeLayout realTimeLayout;
    private ImageView realTimeIcon;
    private RelativeLayout chargeBoosterLayout;
    private ImageView chargeBoosterIcon;
    private RelativeLayout networkBoostLayout;
    private ImageView networkBoostIcon;
    private RelativeLayout wifiAutoScanLayout;
    private ImageView wifiAutoScanIcon;
    private LinearLayout smartLockerLayout;
    private RelativeLayout permissionAlarmLayout;
    private ImageView permissionAlarmIcon;
    private RelativeLayout dayReportLayout;
    private ImageView dayReportIcon;
    private ImageButton backButton;
    /**
     * These five description texts are swapped between ad wording and plain wording by
     * setDescriptions.
     */
    private TextView chargeDesText;
    private TextView wifiAutoScanDesText;
    private TextView permissionDesText;
    private TextView dailyReportDesText;
    private TextView smartLockerDesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView( R.layout.activity_setting);
        // Must run before setClickListeners, which uses every field assigned here.
        initViews();
        setClickListeners();
        presenter = new SettingPresenter();
        // attach calls initViews again, then sets the icons and row visibility from a fresh
        // SettingModel.
        initialized = presenter.attach(this, new SettingModel());
        // With the model shown, the charge booster row stays GONE because isChargeBoosterVisible
        // returns false, but its icon state is still read here.
        setChargeBoosterOn(presenter.isChargeBoosterOn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the first attach failed; after a successful attach, resuming does not
        // read the model state again.
        if (!initialized){
            presenter.attach(this, new SettingModel());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detach drops the presenter's view and model references before the activity lets go of
        // the presenter itself.
        if (presenter != null){
            presenter.detach();
            presenter = null;
        }
    }

    @Override
    public void initViews() {
        // This runs both from onCreate and from SettingPresenter.attach, so each lookup just
        // reassigns the same field.
        chargeDesText = (TextView)findViewById(R.id.tv_charge_des);
        wifiAutoScanDesText = (TextView)findViewById(R.id.tv_wifi_auto_scan_des);
        permissionDesText = (TextView)findViewById(R.id.tv_permission_alarm_des);
        dailyReportDesText =(TextView)findViewById(R.id.tv_daily_report_des);
        smartLockerDesText = (TextView)findViewById(R.id.tv_smart_locker_des);

        datePlanView = (TextView) ViewFinder.findView( this, R.id.tv_setting_date_plan);
        realTimeLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_real_time);
        realTimeIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_real_time_speed);
        chargeBoosterLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_charge_booster);
        chargeBoosterIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_charge_booster);
        networkBoostLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_network_boost);
        networkBoostIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_network_boost);
        wifiAutoScanLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_wifi_auto_scan);
        wifiAutoScanIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_wifi_auto_scan);
        smartLockerLayout = (LinearLayout) ViewFinder.findView( this, R.id.ll_setting_smart_locker);
        permissionAlarmLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_permission_alarm);
        permissionAlarmIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_permission_alarm);
        dayReportLayout = (RelativeLayout) ViewFinder.findView( this, R.id.rl_setting_day_report);
        dayReportIcon = (ImageView) ViewFinder.findView( this, R.id.ib_setting_day_report);
        backButton = (ImageButton) ViewFinder.findView( this, R.id.iv_back);
    }

    @Override
    public void setRealTimeSpeedOn(boolean isOn) {
        realTimeIcon.setSelected( isOn);
    }

    @Override
    public void setWifiAutoScanOn(boolean isOn) {
        wifiAutoScanIcon.setSelected( isOn);
        // Besides setting the icon, this drives WifiAutoScanService to match the value, so both
        // attach and the toggle click start or stop the service.
        Intent startIntent = new Intent(this, WifiAutoScanService.class);
        if (isOn) {
            startService(startIntent);
        } else {
            stopService(startIntent);
        }
    }

    @Override
    public void setLockerEnabled(boolean isOn) {
    }

    @Override
    public void setSmartLockerVisible(boolean isEnabled) {
        // GONE takes the row out of the layout, so no empty gap remains where it was.
        smartLockerLayout.setVisibility( isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setChargeBoosterVisible(boolean isEnabled) {
        chargeBoosterLayout.setVisibility( isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Not on the interface; onCreate and the charge booster click call it, since attach only sets
     * the row's visibility.
     */
    public void setChargeBoosterOn(boolean isOn) {
        chargeBoosterIcon.setSelected( isOn);
    }

    @Override
    public void setNetworkBoostOn(boolean isOn) {
        networkBoostIcon.setSelected( isOn);
    }

    @Override
    public void setPermissionAlarmOn(boolean isOn) {
        permissionAlarmIcon.setSelected( isOn);
    }

    @Override
    public void setDayReportOn(boolean isOn) {
        dayReportIcon.setSelected( isOn);
    }

    /**
     * Every row shares this activity as its listener, and onClick tells them apart by view id.
     */
    public void setClickListeners() {
        datePlanView.setOnClickListener(this);
        realTimeLayout.setOnClickListener(this);
        chargeBoosterLayout.setOnClickListener(this);
        networkBoostLayout.setOnClickListener(this);
        wifiAutoScanLayout.setOnClickListener(this);
        smartLockerLayout.setOnClickListener(this);
        permissionAlarmLayout.setOnClickListener(this);
        dayReportLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * attach calls this right after setRealTimeSpeedOn with the same model value, so it repeats
     * the same icon update.
     */
    @Override
    public void syncRealTimeSpeed(boolean isOn) {
        setRealTimeSpeedOn( isOn);
    }

    public void openFlowSetUp() {
        Intent intent = new Intent( this, FlowSetUpActivity.class);
        startActivityForResult( intent, 0);
    }

    public void showNoSimCardTip() {
        AppUtils2.showToast(this.getApplicationContext(), R.string.setting_tips_no_sim_card);
    }

    @Override
    public void onClick(View v) {
        // When ClickFilter flags this tap for this view id, the whole click is dropped before any
        // toggle, report or navigation.
        if (ClickFilter.isFastClick(v.getId())){
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The click event is always uploaded; the show event with entrance 2 and the flow
            // setup screen follow only when the SIM state is SIM_STATE_READY, and otherwise a
            // toast is shown.
            case R.id.tv_setting_date_plan:
                reportDataSetClick();
                if (presenter.isSimReady()){
                    reportDataSetShow(2);
                    openFlowSetUp();
                } else {
                    showNoSimCardTip();
                }
                break;

            case R.id.rl_setting_real_time:
                // The model writes the inverted value, and the icon is then set from a fresh read
                // of that value.
                presenter.toggleRealTimeSpeed();
                setRealTimeSpeedOn(presenter.isRealTimeSpeedOn());
                // This is a separate stored flag, defaulting to false, that is passed to the
                // service along with vpn_mode set to false.
                boolean speedProtect = ConfigStore.getInstance(getApplicationContext()).getBoolean("key_protect_net_enable", false);
                //实时网速开关S
                Bundle bundle = new Bundle();
                bundle.putBoolean("speedProtect", speedProtect);
                bundle.putBoolean("vpn_mode", false);
                // Command 1 means the value is now on and 2 means it is now off; for example, a
                // toggle from off to on sends cmd 1 and reports entrance "1".
                int cmd = presenter.isRealTimeSpeedOn() ? 1 : 2;
                Intent realSpeedIntent = RealTimeNetworkSpeedService.createIntent(TheApplication.getAppContext(),
                        cmd, bundle);
                TheApplication.getAppContext().startService(realSpeedIntent);

                reportNetDrawerEntrance(  presenter.isRealTimeSpeedOn() ? "1" : "2");
                break;

            case R.id.rl_setting_charge_booster:
                //充电屏保开关S
                CLProductType clProductType = CLProductType.fromValue(CLProductType.GoNetworkSecurity.getValue());
                // The write bypasses the model, but it uses the same product type and key "1" that
                // SettingModel.isChargeBoosterOn reads, so the re-read on the next line sees the
                // new value.
                boolean lockerSwitch = ChargeLockerAPI.getLockerSwitch(getApplicationContext(), clProductType, "1");
                lockerSwitch = !lockerSwitch;
                ChargeLockerAPI.setLockerSwitch(getApplicationContext(), clProductType, "1", lockerSwitch);
                setChargeBoosterOn(presenter.isChargeBoosterOn());
                break;

            case R.id.rl_setting_network_boost:
                // In the model this also creates or removes the boost shortcut.
                presenter.toggleNetworkBoost();
                setNetworkBoostOn(presenter.isNetworkBoostOn());
                break;

            case R.id.rl_setting_wifi_auto_scan:
                presenter.toggleWifiAutoScan();
                // The icon update here also starts or stops WifiAutoScanService.
                setWifiAutoScanOn(presenter.isWifiAutoScanOn());
                break;

            case R.id.ll_setting_smart_locker:
                reportIntSetClick();
                Intent intent = new Intent(this, LockerSettingActivity.class);
                startActivity( intent);
                break;

            case R.id.rl_setting_permission_alarm:
                // These presenter calls toggle the state and set the icon themselves from the
                // returned value, so nothing here touches the icon.
                presenter.updatePermissionAlarm();
                break;
            case R.id.rl_setting_day_report:
                presenter.updateDailyReport();
                break;
        }
    }

    @Override
    public void hideWifiAutoScanLayout() {
        // Called only by attach, and only for buy users.
        wifiAutoScanLayout.setVisibility( View.GONE);
    }

    @Override
    public void hidePermissionAlarmLayout() {
        permissionAlarmLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideDayReportLayout() {
        dayReportLayout.setVisibility( View.GONE);
    }

    @Override
    public void setDescriptions(boolean useAdDescriptions) {
        // This is the model's useAdDescriptions result, which is true only for
        // non-buy users within 30 days of install.
        if (useAdDescriptions){
            // getString plus setText(CharSequence) shows the same text as setText(int) on the
            // other lines.
            chargeDesText.setText( getString( R.string.charger_boost_tip_ad));
            wifiAutoScanDesText.setText(R.string.setting_auto_scan_des_ad);
            permissionDesText.setText(R.string.setting_permission_des_ad);
            dailyReportDesText.setText(R.string.setting_daily_mobile_data_report_ad);
            smartLockerDesText.setText(R.string.setting_locker_des2_ad);
        } else {
            chargeDesText.setText( getString( R.string.charger_boost_tip));
            wifiAutoScanDesText.setText(R.string.setting_auto_scan_des);
            permissionDesText.setText(R.string.setting_permission_des);
            dailyReportDesText.setText(R.string.setting_daily_mobile_data_report);
            smartLockerDesText.setText(R.string.setting_locker_des2);
        }
    }

    /**
     * 数据设置点击统计。
     */
    public void reportDataSetClick() {
        // Each report builds a fresh bean, sets operateId and, for some events, entrance, then
        // uploads it.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "set_data_cli";//数据设置点击
        StatsUploader.upload101(bean);
    }

    /**
     * 点击实时网速完成。
     */
    public void reportNetDrawerEntrance(String entrance) {
        // onClick passes "1" when real-time speed is now on and "2" when it is now off; the values
        // are also written to the debug log.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_drawer_net";//实时网速点击
        bean.entrance = entrance;
        StatsUploader.upload101(bean);
        Logger.debug("dev_tag", "operateId>>" + bean.operateId + ",entrance>>" + bean.entrance);
    }

    public void reportDataSetShow(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "data_set_show";
        // The int is stored as its decimal string; onClick passes 2, giving "2".
        bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(bean);
    }

    public void reportIntSetClick() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_int_set";//应用内-》 设置界面点击
        Logger.info("NotificationFragment", bean.operateId);
        StatsUploader.upload101(bean);
    }
}
