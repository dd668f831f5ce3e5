/*
 * Shows the apps a scan finds and lets the user start a normal or a force boost. onCreate builds
 * the presenter and a main-thread ResultHandler, and the presenter then drives the screen through
 * the BoostContract.View2 callbacks. showLoading binds the views. hideLoading attaches a
 * PhoneAppsManager and a ScanCallback, whose results are posted to the handler and passed on to
 * the presenter or shown in valueText. Row and button clicks change the shared AppInfo2 list, then
 * either launch BoostAnimActivity or ask the presenter to refresh. onDestroy detaches the scanner,
 * handler, presenter and event bus.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.view.CountView;
import com.jb.networkprotector.function.permission.view.PermissionGuideFloatView;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ClickFilter;
import unnamed.AccessibilityHelper;
import unnamed.AdManager2;
import unnamed.AppInfo2;
import unnamed.AppUtils2;
import unnamed.BoostContract;
import unnamed.BoostPresenterImpl;
import unnamed.ChannelUtils;
import unnamed.ConfirmCommonDialog;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.PermissionPromptDialog;
import unnamed.PhoneAppsManager;
import unnamed.UsageRecorder;
import unnamed.UsageStatsHelper;

public class NewOptimizeDetailActivity extends BaseActivity implements View.OnClickListener,
        BoostContract.View2 {

    private ImageButton backButton;
    private ImageButton rightButton;
    private RelativeLayout resultContainer;
    private CountView optimizeRateView;
    private TextView valueText;
    private EasyProgress loadingProgress;
    private ScrollView contentScroll;
    private RelativeLayout sysCacheContainer;
    private ImageView sysCacheSelected;
    private TextView appCountText;
    private LinearLayout appsContainer;
    private LinearLayout bottomButtons;
    private TextView commonSpeedText;
    private TextView forceSpeedText;
    /**
     * Starts true and is set to false only by showError, which also reveals the force-speed
     * button.
     */
    private boolean commonSpeedEnabled = true;
    /**
     * Set by showAppList and passed to the animation screen only by the normal boost path.
     */
    private float optimizePercent;
    /**
     * Set by showCleaning and showIdle, and read only to choose a log line when a speed button is
     * clicked.
     */
    private boolean accessibilityEnabled;
    private BoostContract.Presenter presenter;
    /**
     * Created in onCreate and set to null in onDestroy, which makes ScanCallback drop any late
     * scan results.
     */
    private ResultHandler handler;

    /**
     * Kept so that onDestroy can clear its listener after hideLoading has attached it to the
     * presenter.
     */
    private PhoneAppsManager phoneAppsManager;


    private HomeWatcherReceiver homeWatcher;//observe home button
    /**
     * Read from the launching intent only when an intent is present, so it stays null otherwise.
     */
    private String entrance;
    /**
     * Makes sure the cancel-selection event is reported at most once for each instance of this
     * screen.
     */
    private boolean cancelTipShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_optimize_detail);
        // Registration here is paired with the unregister call at the end of onDestroy.
        EventBus2.init(getApplicationContext());
        EventBus2.getInstance().register(this);


        if (getIntent() != null) {
            entrance = getIntent().getStringExtra("entrance");
        }
        presenter = new BoostPresenterImpl(this, new UsageRecorder());
        // Created on the main thread, so the no-argument Handler constructor binds it to the main
        // looper and every scan result is handled there, where it may touch views.
        handler = new ResultHandler(this);
        presenter.detach();

    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
     * in memory; get() returns null once the activity has been collected.
     */
    private static class ResultHandler extends Handler {
        WeakReference<NewOptimizeDetailActivity> activityRef;

        ResultHandler(NewOptimizeDetailActivity activity) {
            activityRef = new WeakReference<NewOptimizeDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends early when the activity has been collected, so a late message never
            // dereferences a cleared reference.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            if (activityRef.get() != null && activityRef.get().presenter != null) {
                Logger.log("NewOptimizePresenter:showQueryResult", "[msg]:" + msg.what);
                // Codes come from ScanCallback: 1 (apps found) turns system apps on in the
                // presenter, 4 (no apps) turns them off, and 2 and 3 both show the message text.
                switch (msg.what) {
                    case 4:
                        activityRef.get().presenter.setShowSystemApps(false);
                        break;
                    case 1:
                        activityRef.get().presenter.setShowSystemApps(true);
                        break;
                    case 2:
                        // Here obj is the cache-size string that onCacheSizeUpdated attached to
                        // the message.
                        activityRef.get().valueText.setText(msg.obj.toString());
                        break;
                    case 3:
                        activityRef.get().valueText.setText(msg.obj.toString());
                        break;
                }
            }

        }
    }


    @Override
    public void showLoading() {
        //init view
        backButton = (ImageButton) findViewById(R.id.iv_back);
        rightButton = (ImageButton) findViewById(R.id.iv_right);
        resultContainer = (RelativeLayout) findViewById(R.id.rl_result_container);
        optimizeRateView = (CountView) findViewById(R.id.tv_optimize_rate);
        valueText = (TextView) findViewById(R.id.tv_value);
        loadingProgress = (EasyProgress) findViewById(R.id.pb_optimize_loading);
        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        sysCacheContainer = (RelativeLayout) findViewById(R.id.rl_sys_cache_container);
        sysCacheSelected = (ImageView) findViewById(R.id.iv_sys_cache_selected);
        appCountText = (TextView) findViewById(R.id.tv_app_count);
        appsContainer = (LinearLayout) findViewById(R.id.ll_apps_container);
        bottomButtons = (LinearLayout) findViewById(R.id.ll_bottom_btn);
        commonSpeedText = (TextView) findViewById(R.id.tv_common_speed);
        forceSpeedText = (TextView) findViewById(R.id.tv_force_speed);
        // Auto clean starts on: the icon is marked selected first, and the presenter flag is then
        // copied from it, so the two agree from the start.
        sysCacheSelected.setSelected(true);
        presenter.setAutoClean(sysCacheSelected.isSelected());
    }

    @Override
    public void hideLoading() {
        // Scanning starts here: a new manager and a callback that weakly holds this activity are
        // handed to the presenter.
        if (presenter != null) {
            ScanCallback scanCallback = new ScanCallback(this);
            phoneAppsManager = new PhoneAppsManager(TheApplication.getAppContext());
            presenter.attach(scanCallback, phoneAppsManager);
            Logger.log("NewOptimizePresenter:showQueryResult", "[]:" + scanCallback == null ? "传递为空" : "不为空");
        }

    }

    /**
     * Runs scanner events through the handler instead of touching views directly, since it holds
     * no guarantee about which thread calls it.
     */
    static class ScanCallback implements PhoneAppsManager.ScanListener {
        WeakReference<NewOptimizeDetailActivity> activityRef;

        ScanCallback(NewOptimizeDetailActivity activity) {
            activityRef = new WeakReference<NewOptimizeDetailActivity>(activity);
        }

        @Override
        public void onCacheSizeReady() {
            Logger.log("NewOptimizePresenter:showQueryResult", "[phoneScanFinished]:");
        }

        @Override
        public void onAppsFound() {
            Logger.log("NewOptimizePresenter:showQueryResult", "[ScanRunningAppsFinished]:");
            // Each event is dropped when the activity is gone or onDestroy has already set the
            // handler to null.
            if (activityRef == null || activityRef.get() == null || activityRef.get().handler == null) {
                return;
            }
            activityRef.get().handler.sendEmptyMessage(1);
        }

        @Override
        public void onCacheSizeUpdated(String cacheSize) {
            Logger.log("NewOptimizePresenter:showQueryResult", "[cacheSize]:");
            // Message.obtain takes a message from the shared pool. The message is filled before
            // the null check below and is simply not sent if the activity is gone.
            Message message = Message.obtain();
            message.obj = cacheSize;
            message.what = 2;
            if (activityRef == null || activityRef.get() == null || activityRef.get().handler == null) {
                return;
            }
            activityRef.get().handler.sendMessage(message);
        }

        @Override
        public void onNoAppsFound() {
            Logger.log("NewOptimizePresenter:showQueryResult", "[noNeedBoost]:");
            if (activityRef == null || activityRef.get() == null || activityRef.get().handler == null) {
                return;
            }
            activityRef.get().handler.sendEmptyMessage(4);

        }
    }


    @Override
    public void showEmpty() {
        sysCacheContainer.setOnClickListener(this);
        commonSpeedText.setOnClickListener(this);
        forceSpeedText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void showCleanDone() {
        ArrayList<AppInfo2> list = (ArrayList<AppInfo2>) presenter.getAppList();
        // An empty selection still goes on with auto clean on; with nothing selected and it off
        // the user only gets a toast.
        if (list == null || list.size() == 0) {
            if (presenter.isAutoClean()) {
                presenter.showResult();
            } else {
                AppUtils2.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));

            }
            return;
        }
        presenter.showResult();
    }

    //开启普通加速动画
    public void startNormalBoost() {
        // Order matters: clean() runs before the animation starts, and finish() removes this
        // screen so Back from the animation does not return here.
        List<AppInfo2> list = presenter.getAppList();
        if (presenter != null) {
            // An empty selection is blocked only while auto clean is off; with it on, cleaning
            // still runs on the system cache alone.
            if (list == null || list.size() == 0) {
                if (!presenter.isAutoClean()) {
                    AppUtils2.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));
                    //Toast出来 说没有需要优化
                    return;
                }
            }
            presenter.clean();


            Intent intent = new Intent(this, BoostAnimActivity.class);
            intent.putExtra("is_power_boost", false);
            intent.putExtra("param_key_optimize_percent", optimizePercent);
            // isAutoClean() is passed as the clear-cache flag and getBoostPercent() as the boost
            // percent, so the next screen reads these keys with that meaning.
            intent.putExtra("clear_sys_cache", presenter.isAutoClean());
            intent.putExtra("boost_percent", presenter.getBoostPercent());
            // target_apps is left out when nothing is selected, so the receiver sees the key as
            // missing rather than as an empty list. Three selected apps give three package names,
            // in list order.
            if (null != list && !list.isEmpty()) {
                int size = list.size();
                ArrayList<String> stringList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    stringList.add(list.get(i).packageName);
                }
                intent.putExtra("target_apps", stringList);
            }
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void showError() {
        commonSpeedEnabled = false;
        forceSpeedText.setVisibility(View.VISIBLE);
        //修改中心点
        commonSpeedText.setPivotX(commonSpeedText.getWidth());
        commonSpeedText.setPivotY(commonSpeedText.getHeight() / 2);
        commonSpeedText.invalidate();
        commonSpeedText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonSpeedText.setScaleX(0.9f);
                        commonSpeedText.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        commonSpeedText.setScaleX(1.0f);
                        commonSpeedText.setScaleY(1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click still reaches onClick
                // after the press scaling.
                return false;
            }
        });
        forceSpeedText.setPivotX(0);
        forceSpeedText.setPivotY(forceSpeedText.getHeight() / 2);
        forceSpeedText.invalidate();
        forceSpeedText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forceSpeedText.setScaleX(0.9f);
                        forceSpeedText.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        forceSpeedText.setScaleX(1.0f);
                        forceSpeedText.setScaleY(1.0f);
                        break;
                }
                return false;
            }
        });
    }

    //显示列表
    @Override
    public void showAppList(List<AppInfo2> apps, int percent, int gain) {

        if (apps != null) {


            BoostReporter.report("f000_power_play");
            appCountText.setText(String.valueOf(apps.size()));
            // Stored as a float so it can go into the normal boost intent as
            // param_key_optimize_percent.
            optimizePercent = percent;
            optimizeRateView.setNumber(percent);
            optimizeRateView.animateNumber(percent);
            // Each row works directly on the AppInfo2 object from the list, so a tap changes the
            // same enabled flag the presenter later reads.
            for (final AppInfo2 app : apps) {
                // Stops inflating rows once the activity is finishing.
                if (!isFinishing() && appsContainer != null) {
                    View itemView = LayoutInflater.from(this).inflate(R.layout.item_optimization_result,
                            appsContainer, false);
                    ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
                    EventBus2.getInstance().loadImage(app.packageName, iconView);
                    TextView descView = (TextView) itemView.findViewById(R.id.tv_describe);
                    descView.setText(app.label);
                    TextView valueView = (TextView) itemView.findViewById(R.id.tv_value);
                    valueView.setText(app.displayText);
                    final ImageView selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
                    selectedView.setImageResource(app.enabled ? R.drawable.ic_list_selected : R.drawable.ic_list_disabled);
                    itemView.findViewById(R.id.rl_item_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the flag and the row icon together, keeping the two in step.
                            app.enabled = !app.enabled;
                            selectedView.setImageResource(app.enabled ? R.drawable.ic_list_selected : R.drawable.ic_list_disabled);
                            // Only unchecking counts. Together with cancelTipShown, the report
                            // fires on the first uncheck and never again for this screen.
                            if (!app.enabled) {
                                if (!cancelTipShown) {
                                    Logger.log("NewOptimizeDetailActivity", "点击取消勾选");
                                    cancelTipShown = true;
                                    BoostReporter.report("c000_power_quxiao");
                                }
                            }
                        }
                    });
                    appsContainer.addView(itemView);
                }
            }
            contentScroll.setVisibility(View.VISIBLE);
            // A colour of 0 is fully transparent, so the background is removed once results are
            // shown.
            resultContainer.setBackgroundColor(0);
            bottomButtons.setVisibility(View.VISIBLE);
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void showCleaning() {
        //强制加速关闭
        accessibilityEnabled = false;
        Logger.log("NewOptimizeDetailActivity", "扫描可优化页展示,强力加速关闭");
    }

    @Override
    public void showIdle() {
        //强制加速开启
        Logger.log("NewOptimizeDetailActivity", "扫描可优化页展示,强力加速开启");
        accessibilityEnabled = true;
    }

    @Override
    public void showPermissionHint() {
        // Explains the accessibility permission. Confirming opens the system accessibility
        // settings and shows a floating guide over them.
        final PermissionPromptDialog permissionDialog = new PermissionPromptDialog(this, true);
        permissionDialog.setContent(getString(R.string.accessility_content));
        permissionDialog.setListener(new ConfirmCommonDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                if (!isFinishing()) {
                    PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
                    // The resolveActivity check avoids ActivityNotFoundException on devices with
                    // no accessibility settings screen, which get a toast instead.
                    if (packageManager.resolveActivity(intent, 0) != null) {
                        // Request code 101 is the one onActivityResult checks to rescan after the
                        // user comes back from settings.
                        startActivityForResult(intent, 101);
                        PermissionGuideFloatView guide = new PermissionGuideFloatView(TheApplication.getAppContext());
                        guide.showGuide(true);
                    } else {
                        AppUtils2.showToastRes(TheApplication.getAppContext(), R.string.can_not_find_setting);
                    }
                }
            }

            @Override
            public void onCancel() {
                permissionDialog.cancel();
            }

            @Override
            public void onBack() {
                permissionDialog.cancel();
            }
        });
        permissionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("NewOptimizeDetailActivity", "requestCode==" + requestCode + "resultCode" + resultCode);
        // Any result with code 101 triggers a refresh, whatever resultCode is, since the user may
        // have changed the permission.
        if (requestCode == 101) {
            presenter.refresh();
        }
    }

    @Override
    public void hideProgress() {
        // Opens the second permission dialog. On confirm, the first ChannelUtils check that
        // passes, in the order written, chooses the enabling helper.
        final PermissionPromptDialog dialog = new PermissionPromptDialog(this, false);
        dialog.setContent(getString(R.string.alert_dialog_content));
        dialog.setListener(new ConfirmCommonDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                if (ChannelUtils.useAccessibilityHelper()) {
                    try {
                        AccessibilityHelper.enable(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(buildAppDetailsIntent());
                    }
                } else if (ChannelUtils.useAppDetailsSettings()) {
                    startActivity(buildAppDetailsIntent());
                } else if (ChannelUtils.useNotificationHelper() || ChannelUtils.useNotificationHelperAlt()) {
                    NotificationHelper.enable(getApplicationContext());
                } else if (ChannelUtils.useUsageStatsHelper()) {
                    UsageStatsHelper.enable(getApplicationContext());
                } else {
                    startActivity(buildAppDetailsIntent());
                }
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }

            @Override
            public void onBack() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Points at this app's own system details page through a package: URI. FLAG_ACTIVITY_NEW_TASK
     * is set because the intent may be launched from non-activity contexts.
     */
    private Intent buildAppDetailsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", TheApplication.getAppContext().getPackageName(), null);
        intent.setData(uri);
        return intent;
    }


    @Override
    public void showProgress(int percnet, int gain, int timeMillis) {
        //新开动画
        Intent intent = new Intent(this, BoostAnimActivity.class);
        intent.putExtra("is_power_boost", true);
        intent.putExtra("clear_sys_cache", presenter.isAutoClean());
        intent.putExtra("boost_percent", presenter.getBoostPercent());
        List<AppInfo2> list = presenter.getAppList();
        if (null != list && !list.isEmpty()) {
            int size = list.size();
            ArrayList<String> stringList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                stringList.add(list.get(i).packageName);
            }
            intent.putExtra("target_apps", stringList);
        }
        startActivity(intent);
        BoostReporter.report("f000_power_donghua");
        finish();
    }

    @Override
    public void refreshList() {
        // Goes straight to the result screen with fixed extras (value 100, zero apps, no cache
        // clear) and skips the animation entirely.
        Intent intent = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
        intent.putExtra("boost_value", 100);
        intent.putExtra("killed_app_count", 0);
        intent.putExtra("clear_sys_cache", false);
        intent.putExtra("entrance", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ignores a repeated click on the same view id that arrives too soon after the last one,
        // so a double tap cannot start two boosts.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                BoostReporter.report("f000_power_sm");
                finish();
                if (!commonSpeedEnabled) {
                }
                break;
            case R.id.rl_sys_cache_container:
                // Toggles the icon first and then copies its new state into the presenter, so the
                // presenter flag always follows the icon.
                sysCacheSelected.setSelected(!sysCacheSelected.isSelected());
                presenter.setAutoClean(sysCacheSelected.isSelected());
                break;
            case R.id.tv_common_speed:
                // Starts an ad load before the boost so the ad can be ready by the time a later
                // screen needs it.
                loadAd(109);
                if (accessibilityEnabled) {
                    Logger.log("NewOptimizeDetailActivity", "点击普通加速,已开启辅助功能");
                } else {
                    Logger.log("NewOptimizeDetailActivity", "点击普通加速,未开启辅助功能");
                }
                startNormalBoost();
                break;
            case R.id.tv_force_speed:
                BoostReporter.report("c000_power_click");
                if (accessibilityEnabled) {
                    Logger.log("NewOptimizeDetailActivity", "点击强力加速,已开启辅助功能");
                } else {
                    Logger.log("NewOptimizeDetailActivity", "点击强力加速,未开启辅助功能");
                }
                // An empty list with auto clean off ends in a toast and a return, so no refresh
                // happens in that case.
                ArrayList<AppInfo2> list = (ArrayList<AppInfo2>) presenter.getAppList();
                // The force path mirrors showCleanDone: an empty list still refreshes with auto
                // clean on, and otherwise only shows a toast.
                if (list == null || list.size() == 0) {
                    if (presenter.isAutoClean()) {
                        presenter.refresh();
                    } else {
                        AppUtils2.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));
                    }
                    return;
                }
                presenter.refresh();
                break;
            case R.id.iv_right:
                // Opens the ignored-apps screen without finishing, so Back returns to this list.
                Intent intent = new Intent(this, IgnoredAppsActivity.class);
                intent.putExtra("entrance", "1");
                startActivity(intent);
                BoostReporter.report("f000_power_yanshi");
                break;
        }
    }

    /**
     * Maps the ad layout's view ids into a MoPub static native renderer and hands it to AdManager2
     * under the given source type.
     */
    private void loadAd(int sourceType) {
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_twitter_layout)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_privacy);
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(builder.build());
        MoPubAdConfig config = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(renderer, null));
        AdManager2.getInstance().loadAd(sourceType, 1, config, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isRegistered guard stops a second registration when onResume runs again without
        // onPause.
        if (homeWatcher != null && !homeWatcher.isRegistered()) {
            homeWatcher.register(getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause limits home-key detection to the time the screen is in front.
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the scanner's listener first so no further scan events arrive during teardown.
        if (phoneAppsManager != null) {
            phoneAppsManager.clearListener();
        }
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(getApplicationContext());
        }
        if (handler != null) {
            // Passing null removes every pending message. Setting the field to null then makes
            // ScanCallback drop any event that is still in flight.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.onDestroy();
        }
        // Balances the register call in onCreate. super.onDestroy runs last, after all cleanup.
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the same event as the on-screen back button, so both ways of leaving are counted
        // the same.
        BoostReporter.report("f000_power_sm");
        super.onBackPressed();
        if (!commonSpeedEnabled) {
        }
    }
}
