/*
 * Bottom-anchored dialog of actions for one Wi-Fi list entry. The constructor inflates the layout
 * and wires the click handlers; bindWifiItem must then be called with an item, which sets the
 * title, relabels two shared buttons by the item's connected flag and copies that flag for the
 * handlers. Each handler first drops rapid repeat taps, then calls the presenter (connect, forget,
 * disconnect, rescan), opens the password dialog or launches a test screen, and reports the choice
 * as a statistics event. The three test buttons also request a native ad.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.rubnetwork.activity.RubNetWorkActivity;
import com.jb.networkprotector.function.wifiexpert2.WifiConnectionHelper;
import com.jb.networkprotector.function.wifiexpert2.WifiExpertContract;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.newwifidetect.SingleTest;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

/**
 * 对每一个wifi连接项的更多操作
 */
public class WifiExpertMoreDialog extends BaseDialog {

    /**
     * Set only by bindWifiItem from the item's connected flag; each click handler below branches on
     * it, so it must be bound before the dialog is shown.
     */
    public boolean connected = false;
    private TextView ssidView;
    /**
     * Visible only while a connected item is bound; bindWifiItem hides it for other items.
     */
    private LinearLayout operateGroup;
    private TextView speedTestView; //测速
    private TextView connectionTestView;
    private TextView safetyCheckView;
    private TextView detectSpyView;
    private TextView forgetView;
    private TextView disconnectView;
    private TextView cancelView;
    /**
     * Shared by every button and keyed by the clicked view's id.
     */
    private ClickDebouncer clickFilter = new ClickDebouncer();
    /**
     * Presenter that connects, forgets, disconnects and rescans; the password dialog is given the
     * same instance.
     */
    private WifiExpertContract.WifiPresenter wifiListener;
    /**
     * Created once in the constructor and reused; bindWifiItem points it at each newly bound item.
     */
    private ChangePasswordDialog operateDialog;
    /**
     * Null until bindWifiItem runs.
     */
    private WifiExpertItem wifiItem;

    /**
     * bindClickListeners must run after initViews, because it sets listeners on the views
     * initViews assigns; in the other order the first setOnClickListener would throw a
     * NullPointerException.
     */
    public WifiExpertMoreDialog(Activity activity, WifiExpertContract.WifiPresenter wifiListener) {
        super(activity, R.style.base_dialog_theme_no_interpolator, true);
        this.wifiListener = wifiListener;
        operateDialog = new ChangePasswordDialog(activity, this.wifiListener);
        initViews();
        bindClickListeners();
    }

    /**
     * Inflates with no parent, turns on anti-aliasing for the text of each view found, then fills
     * the window width and anchors it to the bottom.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_wifi_expert_more_operate, null);
        ssidView = (TextView) contentView.findViewById(R.id.tv_wifi_expert_more_dialog_wifi_ssid);
        if (ssidView != null) {
            ssidView.getPaint().setAntiAlias(true);
        }
        operateGroup = (LinearLayout) contentView.findViewById(R.id.ll_wifi_expert_more_dialog_operate_group1);
        safetyCheckView = (TextView) contentView.findViewById(R.id.tv_wifi_expert_more_dialog_safety_check);
        if (safetyCheckView != null) {
            safetyCheckView.getPaint().setAntiAlias(true);
        }
        connectionTestView = (TextView) contentView.findViewById(R.id.tv_wifi_expert_more_dialog_connection_test);
        if (connectionTestView != null) {
            connectionTestView.getPaint().setAntiAlias(true);
        }
        speedTestView = (TextView) contentView.findViewById(R.id.tv_wifi_expert_more_dialog_speed_test);
        if (speedTestView != null) {
            speedTestView.getPaint().setAntiAlias(true);
        }
        detectSpyView = (TextView) ViewFinder.findView(contentView, R.id.tv_wifi_expert_more_dialog_detect_spy);
        if (detectSpyView != null) {
            detectSpyView.getPaint().setAntiAlias(true);
        }
        forgetView = (TextView) ViewFinder.findView(contentView, R.id.tv_wifi_expert_more_dialog_forget);
        if (forgetView != null) {
            forgetView.getPaint().setAntiAlias(true);
        }
        disconnectView = (TextView) ViewFinder.findView(contentView, R.id.tv_wifi_expert_more_dialog_disconnect);
        if (disconnectView != null) {
            disconnectView.getPaint().setAntiAlias(true);
        }
        cancelView = (TextView) contentView.findViewById(R.id.tv_wifi_expert_more_dialog_cancel);
        if (cancelView != null) {
            cancelView.getPaint().setAntiAlias(true);
        }
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height sized to the
            // content.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void bindClickListeners() {
        // The detect-spy button doubles as the connect button. When connected it opens the
        // network-intruder screen and reports connected option 4. Otherwise it connects to the
        // item's SSID, rescans and reports known option 1. Either way the dialog closes.
        detectSpyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A filtered tap returns before dismiss, so the dialog stays open.
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                if (connected) {
                    Intent intent = new Intent(ownerActivity, RubNetWorkActivity.class);
                    ownerActivity.startActivity(intent);
                    reportConnOption(4);
                } else {
                    if (wifiListener != null && wifiItem != null) {
                        wifiListener.connectNetwork(wifiItem.getSsid());
                        wifiListener.refreshScan();
                    }
                    reportKnowOption(1);
                }
                dismiss();
            }
        });
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // For state 3 the tap does nothing and the dialog stays open, which matches the
                // disabled forget icon bindWifiItem shows for that state.
                if (wifiItem.getState() == 3) {} else {
                    if (wifiListener != null) {
                        wifiListener.forgetNetwork(wifiItem.getSsid());
                        wifiListener.refreshScan();
                    }
                    // The same forget action is reported as connected option 5 or known option 2.
                    if (connected) {
                        reportConnOption(5);
                    } else {
                        reportKnowOption(2);
                    }
                    dismiss();
                }
            }
        });
        disconnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // When not connected this button is the change-password button. The password
                // dialog opens only if the presenter allows it, but known option 3 is reported
                // either way.
                if (connected) {
                    if (wifiListener != null && wifiItem != null) {
                        wifiListener.cancelConnection();
                        wifiListener.refreshScan();
                    }
                    reportConnOption(6);
                } else {
                    if (wifiListener.canChangePassword() && operateDialog != null) {
                        operateDialog.show();
                    }
                    // 修改密码
                    reportKnowOption(3);
                }
                dismiss();
            }
        });
        speedTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // Dismisses first and then starts the speed-test screen. It reports the detect
                // event with 4 and then connected option 3, whatever the connected flag says,
                // before requesting an ad.
                dismiss();
                Intent intent = new Intent(ownerActivity, SingleTest.class);
                intent.putExtra("type", "speed");
                reportDetectAnimat(4);
                ownerActivity.startActivity(intent);
                reportConnOption(3);
                loadNativeAd();
            }
        });
        connectionTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // Same flow as the speed test, with type "connected", its own detect event and
                // connected option 1.
                dismiss();
                Intent intent = new Intent(ownerActivity, SingleTest.class);
                intent.putExtra("type", "connected");
                reportDetectAn(4);
                ownerActivity.startActivity(intent);
                reportConnOption(1);
                loadNativeAd();
            }
        });
        safetyCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                dismiss();
                Intent intent = new Intent(ownerActivity, SingleTest.class);
                intent.putExtra("type", "security");
                // The safety result is computed at click time and passed to the test screen as a
                // boolean extra.
                intent.putExtra("wifiState", isWifiSafe());
                reportDetectAni(4);
                ownerActivity.startActivity(intent);
                reportConnOption(2);
                loadNativeAd();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                dismiss();
            }
        });
    }

    /**
     * Returns true only when Wi-Fi is connected, a scan record exists for the current BSSID, that
     * record is at most 12 hours old and needsSafetyCheck accepts it. A missing record or a
     * disconnected state leaves isNotScan true, so the result is false.
     */
    private boolean isWifiSafe() {
        WifiConnectionHelper helper = new WifiConnectionHelper();
        boolean connection = helper.isWifiConnected();
        WifiInfo wifiInfo = helper.getWifiInfo();
        ScanRecord scanRecord = null;
        if (connection) {
            ScanRecord tempScan = helper.getScanRecord(wifiInfo.getBSSID());
            // Both branches keep any non-null record, whatever its timestamp.
            if (tempScan != null && tempScan.timestamp <= System.currentTimeMillis()) {
                scanRecord = tempScan;
            } else if (tempScan != null) {
                scanRecord = tempScan;
            }
        }
        boolean isNotScan = true;
        boolean isSafe = true;
        if (scanRecord != null) {
            // 超过12小时视为未检测
            isNotScan = System.currentTimeMillis() - scanRecord.timestamp > 43200000L;
            isSafe = needsSafetyCheck(scanRecord);
        }

        return !isNotScan && isSafe;
    }

    /**
     * Returns true only when a record is found and its threatLevel is neither 8 nor 0. For a null
     * argument it looks up the current BSSID in the scan-result store, but only if Wi-Fi is
     * enabled and the active network is Wi-Fi; otherwise the record stays null and the result is
     * false.
     */
    public boolean needsSafetyCheck(ScanRecord recorb) {
        boolean result = false;
        ScanRecord record = recorb;
        if (record == null) {
            WifiManager wm = AppServices.getInstance().getSystemServices().getWifiManager();
            WifiInfo wi = wm.getConnectionInfo();
            NetworkInfo networkInfo = AppServices.getInstance().getSystemServices().getConnectivityManager().getActiveNetworkInfo();
            if (wm.isWifiEnabled() && networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                final String bssid = wi.getBSSID();
                record = AppServices.getInstance().getWifiScanResultDao().findByMac(bssid);
            }
        }

        if (record == null) {
            Logger.debug("notifyNewWiFiConnected", "未取到数据");
        } else {

            boolean isSecurity = true;
            // Threat levels 8 and 0 both give false; any other value gives true.
            if (record.threatLevel == 8
                    || record.threatLevel == 0) {
                isSecurity = false;
                Logger.debug("notifyNewWiFiConnected", "取到安全数据但是没有检查");
            } else {
                isSecurity = true;
            }
            if (isSecurity) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks the password dialog to drop its watcher; does nothing if that dialog is absent.
     */
    public void refreshOperateDialog() {
        if (operateDialog != null) {
            operateDialog.removeWatcher();
        }
    }

    /**
     * Must run before the dialog is shown, because the click handlers read the item and the
     * connected flag set here. It also updates the password dialog's entry and the title text.
     */
    public void bindWifiItem(WifiExpertItem wifiItem) {
        this.wifiItem = wifiItem;
        if (operateDialog != null) {
            operateDialog.setWifiEntry(wifiItem);
        }
        ssidView.setText(wifiItem.getSsid());
        final boolean itemConnected = wifiItem.isConnected();
        // Connected items get the detect-spy and disconnect icons and labels; other items get
        // connect and change-password on the same two views, matching the branches in their click
        // handlers.
        if (itemConnected) {
            operateGroup.setVisibility(View.VISIBLE);
            Drawable detectSpyDrawable = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_detect_spy);
            // setCompoundDrawables uses each drawable's existing bounds, so they are set to the
            // intrinsic size first; the same holds for every drawable placed below.
            detectSpyDrawable.setBounds(0, 0, detectSpyDrawable.getIntrinsicWidth(), detectSpyDrawable.getIntrinsicHeight());
            detectSpyView.setCompoundDrawables(null, detectSpyDrawable, null, null);
            detectSpyView.setText(R.string.wifiexpert_dialog_detect_spy_tip);

            Drawable disconnectDrawable = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_disconnect);
            disconnectDrawable.setBounds(0, 0, disconnectDrawable.getIntrinsicWidth(), disconnectDrawable.getIntrinsicHeight());
            disconnectView.setCompoundDrawables(null, disconnectDrawable, null, null);
            disconnectView.setText(R.string.wifiexpert_dialog_disconnect_tip);
        } else {
            operateGroup.setVisibility(View.GONE);
            Drawable connectionTest = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_connection_test);
            connectionTest.setBounds(0, 0, connectionTest.getIntrinsicWidth(), connectionTest.getIntrinsicHeight());
            detectSpyView.setCompoundDrawables(null, connectionTest, null, null);
            detectSpyView.setText(R.string.wifiexpert_dialog_connect_tip);

            Drawable disconnectDrawable = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_change_password);
            disconnectDrawable.setBounds(0, 0, disconnectDrawable.getIntrinsicWidth(), disconnectDrawable.getIntrinsicHeight());
            disconnectView.setCompoundDrawables(null, disconnectDrawable, null, null);
            disconnectView.setText(R.string.wifiexpert_dialog_change_psd_tip);
        }

        // The connected flag simply mirrors the item's, so the layout branch above and the click
        // branches agree.
        connected = itemConnected;
        int state = wifiItem.getState();
        // State 3 swaps in the disabled forget icon; the forget handler ignores taps in that
        // state.
        if (state == 3) {
            Drawable detectSpyDrawable = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_forget_disable);
            detectSpyDrawable.setBounds(0, 0, detectSpyDrawable.getIntrinsicWidth(), detectSpyDrawable.getIntrinsicHeight());
            forgetView.setCompoundDrawables(null, detectSpyDrawable, null, null);
        } else {
            Drawable forgetDrawable = ViewUtils.getDrawable(ownerActivity, R.drawable.ic_wifi_expert_more_forget);
            forgetDrawable.setBounds(0, 0, forgetDrawable.getIntrinsicWidth(), forgetDrawable.getIntrinsicHeight());
            forgetView.setCompoundDrawables(null, forgetDrawable, null, null);
        }
        // Bind-time events fire only for state 1: connection success for a connected item, "known"
        // for any other. Each rebind of a state-1 item sends the event again.
        if (itemConnected && state == 1) {
            reportConnSuccess();
        }
        if (!itemConnected && state == 1) {
            reportWifiKnow();
        }
    }

    /**
     * Each report method fills a new statistics bean with an operation id and, in most of them, an
     * entrance code, then uploads it.
     */
    private void reportConnSuccess() {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "f000_wifi_conn_succ";
        StatsUploader.upload101(st101);
        Logger.info("jdoe", "operateId>>" + st101.operateId + ",entrance>>" + st101.entrance);
    }

    private void reportWifiKnow() {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "f000_wifi_know";
        StatsUploader.upload101(st101);
        Logger.info("jdoe", "operateId>>" + st101.operateId + ",entrance>>" + st101.entrance);
    }

    /**
     * Known-network option codes sent as the entrance: 1 connect, 2 forget, 3 change password.
     */
    private void reportKnowOption(int op) {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "c000_wifi_know_opt";
        st101.entrance = String.valueOf(op);
        StatsUploader.upload101(st101);
        Logger.info("jdoe", "operateId>>" + st101.operateId + ",entrance>>" + st101.entrance);
    }

    /**
     * Connected option codes: 1 connection test, 2 safety check, 3 speed test, 4 detect spy, 5
     * forget, 6 disconnect.
     */
    private void reportConnOption(int op) {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "c000_wifi_conn_opt";
        st101.entrance = String.valueOf(op);
        StatsUploader.upload101(st101);
        Logger.info("jdoe", "operateId>>" + st101.operateId + ",entrance>>" + st101.entrance);
    }


    /**
     * Sent with 4 by the connection-test button. Unlike the option reports, none of the three
     * detect events writes a log line.
     */
    private void reportDetectAn(int opt) {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "f000_detect_an";
        st101.entrance = String.valueOf(opt);
        StatsUploader.upload101(st101);
    }

    /**
     * Sent with 4 by the safety-check button.
     */
    private void reportDetectAni(int opt) {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "f000_detect_ani";
        st101.entrance = String.valueOf(opt);
        StatsUploader.upload101(st101);
    }

    /**
     * Sent with 4 by the speed-test button.
     */
    private void reportDetectAnimat(int opt) {
        Statistics101Bean st101 = Statistics101Bean.create();
        st101.operateId = "f000_detect_animat";
        st101.entrance = String.valueOf(opt);
        StatsUploader.upload101(st101);
    }

    /**
     * Maps the ad layout's icon, cover, title, text, call-to-action and privacy views into a view
     * binder. It wraps that binder in a static native renderer and ad config, then asks the ad
     * manager to load with fixed arguments 106, 1 and true.
     */
    private void loadNativeAd() {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_twitter_layout)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_choice)
                .privacyInformationIconImageId(R.id.iv_ad_privacy)
                .build();
        // 广告View来源的接入
        MoPubStaticNativeAdRenderer render = new MoPubStaticNativeAdRenderer(viewBinder);
        // 广告请求属性设定
        MoPubNativeConfig moPubNativeConfig = new MoPubNativeConfig(render, null);
        MoPubAdConfig moPubAdConfig = new MoPubAdConfig().moPubNativeConfig(moPubNativeConfig);
        AdManager2.getInstance().loadAd(106, 1, moPubAdConfig, true);
    }
}
