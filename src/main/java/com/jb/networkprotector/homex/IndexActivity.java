/*
 * Hosts the home screen: a header view with the main ball and detection shortcuts, a sliding-up
 * panel of further tools, and a drawer controller. Clicks from both views arrive in onClick, which
 * reports statistics and FirewallManager entrance values and then starts a screen, for some items
 * chosen by NetworkUtils.getNetworkType. HomePresenter drives the header through the
 * HomeContract.View2 callbacks. The RateDialogPresenter methods show and dismiss three cached rate
 * dialogs, and checkRateGuide hands the rate decision to FirewallManager on every resume. A
 * receiver on the application context refreshes both views on network changes; onCreate registers
 * it and onDestroy must unregister it.
 */
package com.jb.networkprotector.homex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jb.networkprotector.R;
import com.jb.networkprotector.common.ui.splview.SlidingUpPanelLayout;
import com.jb.networkprotector.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkprotector.function.flowmanagement.activity.FlowIndexActivity;
import com.jb.networkprotector.function.hotspot2.HotspotActivity2;
import com.jb.networkprotector.function.menu.MenuFeedbackActivity;
import com.jb.networkprotector.function.netspeedprotect.activity.NetProtectActivity;
import com.jb.networkprotector.function.privacy.PrivacyGuardActivity;
import com.jb.networkprotector.function.processinfo.ProcessInfoActivity;
import com.jb.networkprotector.function.rubnetwork.activity.NoneNetActivity;
import com.jb.networkprotector.function.rubnetwork.activity.RubNetWorkLoadingActivity;
import com.jb.networkprotector.function.vpn.VpnActivity;
import com.jb.networkprotector.function.vpn.VpnGetDataResultActivity;
import com.jb.networkprotector.function.wifiexpert2.WifiExpertActivity2;
import com.jb.networkprotector.homex.view.IndexMainView;
import com.jb.networkprotector.homex.view.IndexSlideView;
import com.jb.networkprotector.newwifidetect.SingleTest;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectActivity;
import com.jb.networkprotector.splash.SplashActivity;

import unnamed.AppUtils2;
import unnamed.BasePrivacyDialog;
import unnamed.ClickFilter;
import unnamed.DailyCheckinBean;
import unnamed.DailyCheckinCallback;
import unnamed.DensityUtils;
import unnamed.FeedbackRateDialog;
import unnamed.FirewallManager;
import unnamed.GuideRateDialog;
import unnamed.HomeContract;
import unnamed.HomeHelper;
import unnamed.NetworkUtils;
import unnamed.HomePresenter;
import unnamed.LoveRateDialog;
import unnamed.Logger;
import unnamed.MobileSpeedTestDialog;
import unnamed.RateContract;
import unnamed.RatePrefsImpl;
import unnamed.SizeFormatter;
import unnamed.VpnManager;

public class IndexActivity extends PrivacyGuardActivity implements View.OnClickListener, RateContract.RateDialogPresenter, HomeContract.View2 {

    private static final String TAG = IndexActivity.class.getSimpleName();
    private View homeContent;
    private FrameLayout dayCheckContainer;
    //网络状态记录
    private boolean wifiState = false;

    private IndexMainView mainView;
    private IndexSlideView slideView;
    private SlidingUpPanelLayout slidingPanel;
    private DrawerController tabController;

    private FirewallManager firewallManager;

    private BasePrivacyDialog firstDialog;
    private BasePrivacyDialog secondDialog;
    private BasePrivacyDialog thirdDialog;
    private Toast exitToast;

    /**
     * Built in the constructor with this activity as its view, so it exists before onCreate;
     * started at the end of onCreate and stopped first in onDestroy.
     */
    private HomePresenter homePresenter;

    public IndexActivity() {
        homePresenter = new HomePresenter(this);
    }

    /**
     * 带有非隐私条款入口的Action启动时，先打开启动页
     */
    @Override
    protected void initContent() {
        String action = getIntent().getAction();
        // A null or empty action, as on a plain launch, and the privacy entrance action both skip
        // the splash. Any other action opens SplashActivity on top without finishing this
        // activity.
        if (!TextUtils.isEmpty(action) && !"extra_entrance_privacy".equals(action)) {
            startActivity(new Intent(IndexActivity.this, SplashActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run after setContentView because it looks views up in
        // R.layout.activity_index, and before the refresh calls below, which use mainView and
        // slideView.
        setContentView(R.layout.activity_index);
        initViews();
        // firewallManager is created only here, so onResume and checkRateGuide depend on onCreate
        // having run first.
        firewallManager = new FirewallManager(this, new RatePrefsImpl());
        mainView.updateNetworkState();
        slideView.refresh();
        // Registered only after the views exist, so broadcasts from now on have views to refresh.
        registerNetworkReceiver();
        homePresenter.start();
        StatsReporter.report("f000_shouye_zhanshi");
    }

    private void initViews() {
        homeContent = findViewById(R.id.index_fl_home_content);
        // Hidden until the presenter calls setContentVisible.
        HomeHelper.setViewVisible(homeContent, false);

        // tabController backs the drawer that the ib_home button opens.
        tabController = new DrawerController(this);
        tabController.setup();

        // 上滑面板
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.index_supl_main_root);
        // 一键体检
        mainView = (IndexMainView) findViewById(R.id.index_home_head);
        mainView.setClickListener(this);
        // 滑动菜单内容
        slideView = (IndexSlideView) findViewById(R.id.index_function_container);
        slideView.setClickListener(this);
        // 面板高度260dp，不裁剪面板
        slidingPanel.setPanelHeight(DensityUtils.dpToPx(260));
        // Dragging on the header is what moves the panel, while the slide view's inner scrollable
        // view scrolls inside the panel instead of dragging it.
        slidingPanel.setDragView(mainView);
        slidingPanel.setScrollableView(slideView.getSlideView());
        slidingPanel.setClipPanel(false);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // 面板收起时显示向上箭头
                slideView.setUpArrowState(slideOffset == 0);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the move into EXPANDED is reported; collapsing or dragging sends nothing.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    StatsReporter.report("c000_shouye_dibu");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Animations started here are stopped in onPause, and slideView.resume pairs with
        // slideView.pause there.
        mainView.startAnimations();
        slideView.resume();
        // The rate-guide check runs on every resume, after the views are restarted.
        checkRateGuide();
        if (firewallManager != null) {
            // The resume time is handed over as wall-clock milliseconds.
            firewallManager.recordResumeTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        // Views are paused before super.onPause, mirroring onResume, where they start after
        // super.onResume.
        mainView.stopAnimations();
        slideView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter and the network receiver are stopped before mainView.release and
        // slideView.unregisterScanReceiver run. firewallManager is released after super.onDestroy
        // and then nulled, so later null checks skip it.
        homePresenter.stop();
        unregisterNetworkReceiver();
        mainView.release();
        slideView.unregisterScanReceiver();
        super.onDestroy();
        if (firewallManager != null) {
            firewallManager.release();
            firewallManager = null;
        }
    }

    public void checkRateGuide() {
        Logger.debug("RatePresenter", "触发评分引导判断逻辑");
        firewallManager.checkRateGuide();
    }

    @Override
    public void onBackPressed() {
        // Built once with the application context and reused, so its view can be checked on each
        // press.
        if (exitToast == null) {
            exitToast = Toast.makeText(getApplicationContext(), R.string.home_double_click_exit_app_tips, Toast.LENGTH_SHORT);
        }
        // A parent on the toast's view means the tip from an earlier press is still on screen, so
        // this second press exits. Otherwise the press only shows the tip.
        if (exitToast.getView().getParent() != null) {
            super.onBackPressed();
        } else {
            exitToast.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The click is dropped when ClickFilter.isFastClick returns true, either for this view's
        // id or for the fixed key 0, which every view shares.
        if (ClickFilter.isFastClick(v.getId()) || ClickFilter.isFastClick(0)) {
            return;
        }
        switch (v.getId()) {
            // The main ball reports entrance 1. The detect, speed and security items report 3. The
            // drawer, check-in, coin, VPN, Wi-Fi expert and data items report 2. The connected
            // item and the slide-panel items report none.
            case R.id.ib_home:
                tabController.openDrawerDelayed(0);
                StatsReporter.report("c000_shouye_tool");
                FirewallManager.reportEntrance(2);
                break;
            case R.id.fl_day_check_container:
                onClickDayCheckButton(dayCheckContainer);
                FirewallManager.reportEntrance(2);
                StatsReporter.report("c000_shouye_meiri");
                break;
            case R.id.iv_vpn_title_coin:
                // Opens the integral wall through VpnManager, with the ad id read from the
                // cfg_tokencoin_app_download_ad_id integer resource.
                VpnManager.getInstance().openIntegralWall(this, true, true, getResources().getInteger(R.integer.cfg_tokencoin_app_download_ad_id),
                        8);
                FirewallManager.reportEntrance(2);
                StatsReporter.report("c000_shouye_jifen");
                break;
            case R.id.iv_home_main_ball:
                startBoostFlow();
                FirewallManager.reportEntrance(1);
                break;
            case R.id.tv_home_function_detect:
                startDetectFlow();
                FirewallManager.reportEntrance(3);
                StatsReporter.report("c000_shouye_onedectect");
                break;
            case R.id.tv_home_function_speed:
                // The same number goes to showNativeAd and to
                // WiFiScanResultActivity.setAdEntrance: 104 here, 107 for security and 106 for
                // connected.
                NetworkUtils.showNativeAd(this, 104);
                WiFiScanResultActivity.setAdEntrance(104);
                startSpeedFlow();
                FirewallManager.reportEntrance(3);
                StatsReporter.report("c000_shouye_speedjc");
                break;
            case R.id.tv_home_function_safe:
                NetworkUtils.showNativeAd(this, 107);
                WiFiScanResultActivity.setAdEntrance(107);
                Intent intent = new Intent(this, SingleTest.class);
                // wifiState travels as an extra together with a type string naming the test:
                // security here, and connected or speed in the other SingleTest launches.
                intent.putExtra("wifiState", wifiState);
                intent.putExtra("type", "security");
                startActivity(intent);
                FirewallManager.reportEntrance(3);
                StatsReporter.report("c000_shouye_security");
                break;
            case R.id.tv_home_function_vpn:
                startActivity(new Intent(this, VpnActivity.class));
                FirewallManager.reportEntrance(2);
                StatsReporter.report("c000_shouye_vpn");
                break;
            case R.id.tv_home_function_connected:
                NetworkUtils.showNativeAd(this, 106);
                WiFiScanResultActivity.setAdEntrance(106);
                Intent intent3 = new Intent(this, SingleTest.class);
                intent3.putExtra("type", "connected");
                startActivity(intent3);
                break;
            case R.id.tv_home_function_wifi_expert:
                startActivity(new Intent(this, WifiExpertActivity2.class));
                FirewallManager.reportEntrance(2);
                StatsReporter.report("c000_shouye_wifi");
                break;
            case R.id.tv_home_function_data_manager:
                startActivity(new Intent(this, FlowIndexActivity.class));
                FirewallManager.reportEntrance(2);
                StatsReporter.report("c000_shouye_data");
                break;
            case R.id.index_slide_fun_net_protect:
                startActivity(new Intent(this, NetProtectActivity.class));
                StatsReporter.report("c000_shouye_speedpr");
                break;
            case R.id.index_slide_fun_firewall:
                startActivity(new Intent(this, FirewallDetailActivity.class));
                break;
            case R.id.index_slide_fun_net_spy:
                // With a network the loading screen opens, and without one NoneNetActivity opens;
                // the statistic is reported either way.
                if (AppUtils2.hasNetwork(this)) {
                    startActivity(new Intent(this, RubNetWorkLoadingActivity.class));
                } else {
                    startActivity(new Intent(this, NoneNetActivity.class));
                }

                StatsReporter.report("c000_shouye_cengwang");
                break;
            case R.id.index_slide_fun_hot_pot:
                startActivity(new Intent(activity, HotspotActivity2.class));
                StatsReporter.report("c000_shouye_hotspot");
                break;
            case R.id.index_slide_fun_cpu_info:
                // Request code 153 is what onActivityResult matches, written there as 0x99.
                startActivityForResult(new Intent(this, ProcessInfoActivity.class), 153);
                StatsReporter.report("c000_shouye_cpu");
                break;
            default:
                break;
        }
    }

    public void onClickDayCheckButton(View view) {
        com.tortetix.vpnsdk.VpnSdk.checkinWithRewards(IndexActivity.this, -1L, new com.tortetix.vpnbusiness.view.CheckinDialogHelper.Builder().setBottomAdView(view).setTopAdView(null).setDialogStyle(R.style.DailyCheckinDialogStyle), new DailyCheckinCallback() {
            @Override
            public void onSuccess(DailyCheckinBean dailyCheckinBean) {
                // On success the check-in time is saved under ket_last_day_check_time before the
                // result screen opens.
                NetworkUtils.showVpnResultAd(117);
                NetworkUtils.saveLongValue(IndexActivity.this.getApplicationContext(), "ket_last_day_check_time", System.currentTimeMillis());
                Intent intent = new Intent(IndexActivity.this, VpnGetDataResultActivity.class);
                // getDeltaFlow is multiplied by 1024 as a long and then widened to double, so 100
                // passes 102400.0 to splitSize. Its first element is parsed as the float amount
                // and its second is used as the unit text.
                String[] keys = SizeFormatter.splitSize((double) (dailyCheckinBean.getDeltaFlow() * 1024L));
                intent.putExtra("free_data_number", Float.valueOf(keys[0]));
                intent.putExtra("free_data_unit", keys[1]);
                intent.putExtra("free_data_entrance", "day_check");
                intent.putExtra("free_data_ad_entrance", 117);
                IndexActivity.this.startActivity(intent);
                IndexActivity.this.overridePendingTransition(R.anim.in, R.anim.out);
            }

            // Errors are ignored: no message is shown and no time is saved.
            @Override
            public void onError(int i, String s, String s1, Exception e) {
            }
        });
    }

    public void startBoostFlow() {
        // Type 1 opens WifiExpertActivity2, and types 2 and 3 show native ad 101 and open
        // IndexBoostActivity. Any other type does nothing.
        switch (NetworkUtils.getNetworkType(this)) {
            case 1:
                startActivity(new Intent(this, WifiExpertActivity2.class));
                break;
            case 2:
            case 3:
                NetworkUtils.showNativeAd(this, 101);
                startActivity(new Intent(this, IndexBoostActivity.class));
                break;
            default:
                break;
        }
    }

    public void startDetectFlow() {
        // Types 1 and 4 open WifiExpertActivity2, type 2 shows the mobile speed-test dialog, and
        // type 3 shows ad 102 and opens WifiDetectActivity. Any other type does nothing.
        switch (NetworkUtils.getNetworkType(this)) {
            case 1:
            case 4:
                startActivity(new Intent(this, WifiExpertActivity2.class));
                break;
            case 2:
                startNetworkCheck();
                break;
            case 3:
                NetworkUtils.showNativeAd(this, 102);
                WiFiScanResultActivity.setAdEntrance(102);
                Intent intent = new Intent(this, WifiDetectActivity.class);
                intent.putExtra("wifiState", wifiState);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转移动网络网络测速通知
     */
    public void startNetworkCheck() {
        // A new dialog is built on every call; none is cached.
        MobileSpeedTestDialog dialog = new MobileSpeedTestDialog(this);
        dialog.showDialog();
    }

    public void startSpeedFlow() {
        // Type 2 shows the mobile speed-test dialog and type 3 opens SingleTest with type speed.
        // For other types nothing opens, though the ad calls made by the click handler have
        // already run.
        switch (NetworkUtils.getNetworkType(this)) {
            case 2:
                startNetworkCheck();
                break;
            case 3:
                Intent intent = new Intent(this, SingleTest.class);
                intent.putExtra("type", "speed");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.  This follows the
     * related Activity API as described there in
     * {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x99 equals 153, the request code used when opening ProcessInfoActivity. The child's
        // result code goes straight to slideView.setDefaultCPURate, and other request codes are
        // ignored.
        switch (requestCode) {
            case 0x99:
                slideView.setDefaultCPURate(resultCode);
                break;
        }
    }

    /**
     * 设置各个组件的显示和隐藏
     *
     * @param show
     */
    @Override
    public void setContentVisible(boolean show) {
        HomeHelper.setViewVisible(homeContent, show);
    }

    /**
     * 设置缓存扫描状态
     *
     * @param value
     */
    @Override
    public void showScanning(boolean value) {
        mainView.setDetectStatus(value);
    }

    /**
     * 设置缓存大小信息
     *
     * @param cacheSize 缓存大小
     */
    @Override
    public void showCacheSize(long cacheSize) {
        mainView.setCacheSizeDesc(cacheSize);
    }

    @Override
    public void showRunningAppCount(int count) {
        // The running-app count is shown through mainView.setDataUsageDesc.
        mainView.setDataUsageDesc(count);
    }

    /**
     * Created together with the activity and refers to it until it is unregistered from the
     * application context.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null checks cover broadcasts delivered while the views are not set.
            if (mainView != null) {
                mainView.updateNetworkState();
            }

            if (slideView != null) {
                slideView.updateFunctionInfo();
            }
        }
    };

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Wi-Fi state, connectivity and signal-strength broadcasts all trigger the same refresh.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
        // Because it is registered on the application context, only the unregisterReceiver call in
        // onDestroy removes it. Without that call the receiver, and this activity with it, would
        // stay alive.
        getApplicationContext().registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        // Must use the same application context that registration used.
        getApplicationContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void showGuideRateDialog(BasePrivacyDialog.ActionListener listener) {
        // The listener is bound only when the dialog is built, so while a dialog is cached, later
        // calls keep the first listener. dismissGuideRateDialog clears the cache.
        if (firstDialog == null) {
            firstDialog = new GuideRateDialog(this);
            firstDialog.setListener(listener);
        }
        firstDialog.show();
    }

    @Override
    public void showFeedbackRateDialog(BasePrivacyDialog.ActionListener listener) {
        // Same caching as the guide dialog, with the cache cleared by dismissFeedbackRateDialog.
        if (secondDialog == null) {
            secondDialog = new FeedbackRateDialog(this);
            secondDialog.setListener(listener);
        }
        secondDialog.show();
    }

    @Override
    public void showLoveRateDialog(BasePrivacyDialog.ActionListener listener) {
        // Same caching as the guide dialog, with the cache cleared by dismissLoveRateDialog.
        if (thirdDialog == null) {
            thirdDialog = new LoveRateDialog(this);
            thirdDialog.setListener(listener);
        }
        thirdDialog.show();
    }

    /**
     * Dismisses and drops the first dialog; the next showGuideRateDialog call builds a new one with
     * the new listener.
     */
    @Override
    public void dismissGuideRateDialog() {
        if (firstDialog != null) {
            firstDialog.dismiss();
            firstDialog = null;
        }
    }

    @Override
    public void dismissFeedbackRateDialog() {
        // Dropping the reference after dismiss lets the next showFeedbackRateDialog build a fresh
        // dialog with the new listener.
        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
        }

    }

    @Override
    public void dismissLoveRateDialog() {
        // Dropping the reference after dismiss lets the next showLoveRateDialog build a fresh
        // dialog with the new listener.
        if (thirdDialog != null) {
            thirdDialog.dismiss();
            thirdDialog = null;
        }

    }

    @Override
    public void openFeedbackPage() {
        // Opens the feedback screen on top without finishing this activity.
        startActivity(new Intent(this, MenuFeedbackActivity.class));
    }

    @Override
    public boolean isAppInForeground() {
        return AppUtils2.isAppInForeground(this);
    }

}
