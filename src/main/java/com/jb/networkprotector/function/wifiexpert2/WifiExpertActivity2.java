/*
 * Screen that lists nearby Wi-Fi networks and acts as the passive view for a WifiListPresenter,
 * which is created with this activity and a WifiExpertSupport. The presenter drives the screen
 * through the WifiView callbacks: the connection header (ssid, speeds, ARP/DNS/SSL check rows,
 * tips), the no-Wi-Fi hint and the network list. Several callbacks change the connected and
 * connecting flags of the adapter's items, give the list back through presenter.updateList and
 * then redraw it. onResume starts the presenter task and sets a static visibility flag, onPause
 * stops the task and clears the flag, and onDestroy releases the presenter.
 */
package com.jb.networkprotector.function.wifiexpert2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.wifiexpert2.view.WifiExpertAdView;

import java.util.List;

import unnamed.AutoScanPresenter;
import unnamed.InputPasswordDialog;
import unnamed.Logger;
import unnamed.UnsafeTipDialog;
import unnamed.WifiExpertItem;
import unnamed.WifiExpertMoreDialog;
import unnamed.WifiListAdapter;

public class WifiExpertActivity2 extends BaseActivity implements WifiExpertContract.WifiView {
    /**
     * Always 1, so every type == 1 branch runs: the ad view is looked up and requested, and
     * showListContainer hides the no-Wi-Fi hint.
     */
    private final int type = 1;

    private ImageButton backButton;
    private FrameLayout connectionContainer;
    private TextView ssidText;
    private LinearLayout speedContainer;
    private TextView uploadSpeedText;
    private TextView downloadSpeedText;
    private TextView connectionTipsText;
    private LinearLayout checkContainer;
    private TextView checkText;
    private LinearLayout listContainer;
    private WifiExpertAdView adView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView wifiList;
    private LinearLayout noWifiContainer;
    private TextView turnOnWifiText;
    /**
     * Null until the first showWifiList call; until then, the methods that update the list skip
     * their item updates.
     */
    private WifiListAdapter adapter;
    private WifiExpertMoreDialog detailDialog;
    private InputPasswordDialog passwordDialog;
    private UnsafeTipDialog unsafeTipDialog;
    private WifiExpertContract.WifiPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_expert2);
        initViews();
        // initViews runs first, so every view field is set before the presenter gets this activity
        // as its view.
        presenter = new WifiListPresenter(this, new WifiExpertSupport(this));
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the presenter with true (the toolbar back button passes false); the
        // default back action runs only through exitPage().
        if (presenter != null) {
            presenter.exitPage(true);
        }
    }

    @Override
    public void showWifiList(List<WifiExpertItem> list) {
        // The first call builds the adapter, its click listener and the layout manager. Later
        // calls only swap the items and redraw the whole list.
        wifiList.setVisibility(View.VISIBLE);
        // The detail dialog is created before the listener exists, so the item-click paths can use
        // it without a null check.
        if (detailDialog == null) {
            detailDialog = new WifiExpertMoreDialog(this, presenter);
        }
        if (adapter == null) {
            adapter = new WifiListAdapter(list);
            adapter.setItemListener(new WifiListAdapter.OnWifiItemClickListener() {
                @Override
                public void onItemClick(View view, WifiExpertItem item) {
                    // Clicks that helper.isFastClick reports for this view id are dropped, so
                    // quick repeated taps do not open dialogs twice.
                    if (helper.isFastClick(view.getId())) {
                        return;
                    }
                    if (item == null) {
                        return;
                    }

                    // State 1 connects directly unless the item is connected, state 2 asks for a
                    // password, and state 3 warns that the open network is unsafe and offers to
                    // connect; a connected item in state 1 or 3 opens the detail dialog instead.
                    switch (item.getState()) {
                        case 1:
                            if (item.isConnected()) {
                                detailDialog.bindWifiItem(item);
                                detailDialog.show();
                            } else {
                                presenter.connectNetwork(item.getSsid());
                            }
                            break;
                        case 2:
                            // The password dialog is created once and reused; setWifiEntry rebinds
                            // it to the tapped item on every click.
                            if (passwordDialog == null) {
                                passwordDialog = new InputPasswordDialog(WifiExpertActivity2.this, presenter);
                            }
                            passwordDialog.setWifiEntry(item);
                            passwordDialog.show();
                            break;
                        case 3:
                            if (item.isConnected()) {
                                detailDialog.bindWifiItem(item);
                                detailDialog.show();
                            } else {
                                // Created once and reused like the password dialog, then rebound
                                // to the tapped item.
                                if (unsafeTipDialog == null) {
                                    unsafeTipDialog = new UnsafeTipDialog(WifiExpertActivity2.this, presenter);
                                }
                                unsafeTipDialog.setWifiEntry(item);
                                unsafeTipDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onMoreClick(View view, WifiExpertItem item) {
                    // The more button opens the detail dialog for an item in any state, connected
                    // or not.
                    if (helper.isFastClick(view.getId())) {
                        return;
                    }
                    if (detailDialog == null || item == null) {
                        return;
                    }
                    detailDialog.bindWifiItem(item);
                    detailDialog.show();
                }
            });
            // The layout manager is set only once, together with the first adapter.
            wifiList.setLayoutManager(new LinearLayoutManager(this));
            wifiList.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideWifiList() {
        wifiList.setVisibility(View.GONE);
    }


    @Override
    public void showNoWifiScanResult() {
        // Shows the header with a no-scan-result text and hides the no-Wi-Fi hint.
        connectionContainer.setVisibility(View.VISIBLE);
        noWifiContainer.setVisibility(View.GONE);
        ssidText.setText(R.string.wifiexpert_wifi_scan_none);
    }

    @Override
    public void showConnectionState(String ssid, boolean wifiConnected, boolean isAvailable) {
        // For example, isAvailable true with wifiConnected true shows the ssid, and with false
        // shows the no-network text. If isAvailable is false, the header is hidden and the hint
        // shown, whatever wifiConnected is.
        if (isAvailable) {
            connectionContainer.setVisibility(View.VISIBLE);
            noWifiContainer.setVisibility(View.GONE);
            if (wifiConnected) {
                showConnectedSsid(ssid);
            } else {
                showNoNetwork();
            }
        } else {
            showWithoutConnection();
        }
    }

    @Override
    public void showNoNetwork() {
        // The ssidText check also guards the other header views used below.
        if (ssidText != null) {
            ssidText.setText(R.string.wifiexpert_wifi_none_network);
            speedContainer.setVisibility(View.INVISIBLE);
            connectionTipsText.setVisibility(View.INVISIBLE);
            checkContainer.setVisibility(View.INVISIBLE);
            if (adapter != null) {
                List<WifiExpertItem> list = adapter.getItems();
                // Clears the connecting and connected flags on every item, so no entry stays marked
                // once there is no network.
                for (WifiExpertItem item : list) {
                    if (item.isConnected() || item.isConnecting()) {
                        item.setConnecting(false);
                        item.setConnected(false);
                    }
                }
                if (presenter != null) {
                    // The cleared flags are handed to the presenter before the list is redrawn, so
                    // both hold the same item state.
                    presenter.updateList(list);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showWithoutConnection() {
        connectionContainer.setVisibility(View.GONE);
        noWifiContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConnectedSsid(String ssid) {
        // A null ssid leaves the header and the list unchanged.
        if (ssid == null) {
            return;
        }
        if (connectionContainer != null && noWifiContainer != null) {
            connectionContainer.setVisibility(View.VISIBLE);
            noWifiContainer.setVisibility(View.GONE);
        }
        if (ssidText != null) {
            ssidText.setText(ssid.trim());
        }
        if (adapter != null) {
            List<WifiExpertItem> list = adapter.getItems();
            // For example, with items A (state 1, connected) and B (state 3, ssid "Home") and a
            // call with "Home", A is cleared and B is marked connected; state 2 items keep their
            // flags.
            for (WifiExpertItem item : list) {
                // Group headers keep their flags; only state 1 and 3 items are reset.
                if (!item.isGroupHeader()) {
                    if (item.getState() == 1 || item.getState() == 3) {
                        if (item.isConnected() || item.isConnecting()) {
                            item.setConnecting(false);
                            item.setConnected(false);
                        }
                        // The entry whose ssid matches exactly gets the connected flag; a trimmed
                        // but otherwise equal ssid would not match.
                        if (item.getSsid().equals(ssid)) {
                            item.setConnecting(false);
                            item.setConnected(true);
                        }
                    }
                }
            }
            if (presenter != null) {
                presenter.updateList(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showScanPermissionDenied() {
        // The toast uses the application context, and the app name is formatted into the message.
        Toast.makeText(TheApplication.getAppContext(), getString(R.string.wifi_expert_wifi_scan_permission_deny_tip, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setUploadSpeed(String speedText, String unit) {
        if (speedText != null) {
            // The speed and its unit are joined and then trimmed, e.g. "1.2" and "MB/s" give
            // "1.2MB/s"; a null speed leaves the old text.
            uploadSpeedText.setText((speedText + unit).trim());
        }
    }

    @Override
    public void setDownloadSpeed(String speedText, String unit) {
        if (speedText != null) {
            downloadSpeedText.setText((speedText + unit).trim());
        }
    }

    @Override
    public void showConnectedWifi(String ssid) {
        // A null or empty ssid is ignored, so nothing is marked as connecting.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        if (ssidText != null) {
            ssidText.setText(ssid.trim());
        }
        if (adapter != null) {
            List<WifiExpertItem> list = adapter.getItems();
            // For example, with A (state 1, connecting), B (state 1, "Cafe") and C (state 1,
            // connected), a call with "Cafe" clears A, marks B as connecting and leaves C
            // connected.
            for (WifiExpertItem item : list) {
                // Only state 1 items are changed. The loop stops at the first matching ssid and
                // marks that item as connecting, so items after it keep their old flags.
                if (item.getState() == 1 && !item.isGroupHeader()) {
                    if (item.isConnected() || item.isConnecting()) {
                        item.setConnecting(false);
                        item.setConnected(false);
                    }
                    if (item.getSsid().equals(ssid)) {
                        item.setConnecting(true);
                        item.setConnected(false);
                        break;
                    }
                }
            }
            if (presenter != null) {
                presenter.updateList(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshWifiList() {
        // Redraws the current items without changing them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSpeedContainer() {
        if (speedContainer != null) {
            // VISIBLE/INVISIBLE is used here rather than GONE, so the row keeps its space and the
            // header layout does not shift.
            speedContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideSpeedContainer() {
        if (speedContainer != null) {
            speedContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideCheckContainer() {
        // Hides both the tips text and the check row; the speed row is left as it is.
        connectionTipsText.setVisibility(View.INVISIBLE);
        checkContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showArpChecking() {
        // Each of the three checking methods shows the check row with its own label and hides the
        // tips and speed rows.
        if (checkContainer != null) {
            connectionTipsText.setVisibility(View.INVISIBLE);
            checkContainer.setVisibility(View.VISIBLE);
            speedContainer.setVisibility(View.INVISIBLE);
            checkText.setText(R.string.wifi_detect_arp);
        }
    }

    @Override
    public void showDnsChecking() {
        if (checkContainer != null) {
            connectionTipsText.setVisibility(View.INVISIBLE);
            checkContainer.setVisibility(View.VISIBLE);
            speedContainer.setVisibility(View.INVISIBLE);
            checkText.setText(R.string.wifi_detect_dns);
        }
    }

    @Override
    public void showSslChecking() {
        if (checkContainer != null) {
            connectionTipsText.setVisibility(View.INVISIBLE);
            checkContainer.setVisibility(View.VISIBLE);
            speedContainer.setVisibility(View.INVISIBLE);
            checkText.setText(R.string.wifi_detect_ssl);
        }
    }

    @Override
    public void showCheckTips(String tips) {
        // The reverse of the checking methods: the tips are shown and the check and speed rows
        // hidden.
        if (connectionTipsText != null && checkContainer != null) {
            checkContainer.setVisibility(View.INVISIBLE);
            connectionTipsText.setVisibility(View.VISIBLE);
            speedContainer.setVisibility(View.INVISIBLE);
            connectionTipsText.setText(tips);
        }
    }

    @Override
    public void showPasswordError(String ssid) {
        // The ssid is formatted into the error message.
        Toast.makeText(this, getString(R.string.wifiexpert_psd_error_tip, ssid), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showListContainer() {
        if (type == 1) {
            noWifiContainer.setVisibility(View.GONE);
        }
        listContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisablingWifi() {
        // Only the header text changes; the list and the other rows stay as they are.
        if (ssidText != null) {
            ssidText.setText(R.string.wifiexpert_wifi_disabling_network);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("WifiExpertActivity2", "onResume");
        // A static field on AutoScanPresenter, so the auto-scan side can tell while this screen is
        // in the foreground.
        AutoScanPresenter.isWifiExpertVisible = true;
        // 开始获取广告数据
        if (presenter != null) {
            Logger.d("WifiExpertActivity2", "开始任务!");
            if (type == 1) {
                // An ad is requested on every resume, before the presenter task starts.
                adView.requestAd();
            }
            presenter.startTask();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            Logger.d("WifiExpertActivity2", "暂停任务");
            // Matches the startTask call in onResume, so the task runs only while the screen is in
            // the foreground.
            presenter.stopTask();
        }
        AutoScanPresenter.isWifiExpertVisible = false;
        Logger.d("WifiExpertActivity2", "sIsWifiExpertVisibleToUser >> " + AutoScanPresenter.isWifiExpertVisible);
    }

    @Override
    public void onDestroy() {
        Logger.d("WifiExpertActivity2", "撤销任务");
        // The presenter is released and the dialogs cleaned up before the base class tears down
        // the activity.
        presenter.release();
        if (detailDialog != null) {
            detailDialog.refreshOperateDialog();
        }
        if (passwordDialog != null) {
            passwordDialog.removeWatcher();
        }
        super.onDestroy();
    }

    //请打开WIFI，获取精确数据
    @Override
    public void showWithoutWifiHint() {
        // Only the hint is shown; the connection header keeps its current visibility.
        noWifiContainer.setVisibility(View.VISIBLE);
    }

    //隐藏
    @Override
    public void hideWithoutWifiHint() {
        noWifiContainer.setVisibility(View.GONE);
    }

    //当前执行操作时WIFI已被关闭，操作失败
    @Override
    public void showForgetWifiDisabledTip() {
        Toast.makeText(this, R.string.wifiexpert_forget_wifi_disable_tip, Toast.LENGTH_SHORT).show();
    }

    //当前执行操作时WIFI已被关闭，操作失败
    @Override
    public void showChangePasswordDisabledTip() {
        Toast.makeText(this, R.string.wifiexpert_changepsw_wifi_disable_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean checkLocationPermission() {
        // Both flags start as true, so below API 23, where runtime permission checks are not used
        // here, the method returns true without a request.
        boolean coarseEnable = true;
        boolean fineEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Coarse and fine permissions are requested together with request code 1, coarse
            // first, so the first result carries the coarse permission.
            coarseEnable = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            fineEnable = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            if(!coarseEnable || !fineEnable)
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return coarseEnable && fineEnable;
    }

    @Override
    public void exitPage() {
        // Calls the base back handling directly, because this class's onBackPressed would hand
        // back to the presenter again.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request in checkLocationPermission. An empty grantResults array, as
        // from a cancelled request, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            // Only the first result is checked, so a grant of the coarse location permission
            // triggers a rescan.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (presenter != null)
                    presenter.refreshScan();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    shouldShowRequestPermissionRationale(permissions[0]);
                }
            }
        }
    }

    private void initViews() {
        // Binds every view by id; each text view that is found gets an anti-aliased paint.
        backButton = (ImageButton) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button passes false to exitPage; the hardware back key passes
                // true.
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                if (presenter != null) {
                    presenter.exitPage(false);
                }
            }
        });
        connectionContainer = (FrameLayout) findViewById(R.id.fl_wifi_expert_with_connection_container);
        ssidText = (TextView) findViewById(R.id.tv_wifi_expert_ssid);
        if (ssidText != null) {
            ssidText.getPaint().setAntiAlias(true);
        }

        speedContainer = (LinearLayout) findViewById(R.id.ll_wifi_expert_speed);
        uploadSpeedText = (TextView) findViewById(R.id.tv_wifi_expert_upload_speed);
        if (uploadSpeedText != null) {
            uploadSpeedText.getPaint().setAntiAlias(true);
        }
        downloadSpeedText = (TextView) findViewById(R.id.tv_wifi_expert_download_speed);
        if (downloadSpeedText != null) {
            downloadSpeedText.getPaint().setAntiAlias(true);
        }

        connectionTipsText = (TextView) findViewById(R.id.tv_wifi_expert_connection_tips);
        if (connectionTipsText != null) {
            connectionTipsText.getPaint().setAntiAlias(true);
        }

        checkContainer = (LinearLayout) findViewById(R.id.ll_wifi_expert_check_container);
        checkText = (TextView) findViewById(R.id.tv_wifi_expert_check);
        if (checkText != null) {
            checkText.getPaint().setAntiAlias(true);
        }

        listContainer = (LinearLayout) findViewById(R.id.ll_wifi_expert_list_container);
        if (type == 1) {
            // The ad view is only looked up when type is 1, which is always the case.
            adView = (WifiExpertAdView) findViewById(R.id.ad_wifi_expert_ad_view);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_wifi_expert_refresh_layout);
        wifiList = (RecyclerView) findViewById(R.id.rv_wifi_list);

        noWifiContainer = (LinearLayout) findViewById(R.id.ll_wifi_expert_without_wifi_container);
        turnOnWifiText = (TextView) findViewById(R.id.tv_wifi_expert_turn_on_wifi);
        if (turnOnWifiText != null) {
            turnOnWifiText.getPaint().setAntiAlias(true);
            turnOnWifiText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (helper.isFastClick(v.getId())) {
                        return;
                    }
                    // Tapping the turn-on text asks the presenter to enable Wi-Fi; fast repeated
                    // taps are dropped first.
                    presenter.turnOnWifi();
                }
            });
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rescan is only started here, and the spinner is stopped at once instead of
                // waiting for the results.
                if (presenter != null) {
                    presenter.refreshScan();
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }



}
