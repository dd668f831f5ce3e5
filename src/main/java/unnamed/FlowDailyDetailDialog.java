/*
 * Shows one app's details in a dialog: icon, label, version and install date from the package
 * manager, formatted byte figures from the AppFlowInfo, and stop, uninstall and cancel actions.
 * Each constructor stores its flags and info, builds the views, then binds data. That order
 * matters because initViews reads the visibility flags and bindData writes into the views that
 * initViews finds. dialogType picks which statistics events show, dismiss and the two actions
 * report. Any type other than 1, 2 or 3 reports nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Date;

public class FlowDailyDetailDialog extends BaseDialog {

    private AppFlowInfo appInfo;
    private Context appContext;
    private int dialogType;

    private ImageView appIcon;
    private TextView nameText;
    private TextView versionText;
    private TextView installDateText;
    private TextView sizeText;
    private TextView trafficText;
    private TextView stopButton;
    private TextView monthlyTrafficText;

    /**
     * These are the defaults for the shorter constructors: the monthly group is hidden and the
     * mobile group is shown.
     */
    private boolean showTotalTraffic = false;
    private boolean showMobileTraffic = true;

    public FlowDailyDetailDialog(Activity activity, AppFlowInfo info, int type) {
        super(activity);
        appContext = activity.getApplicationContext();
        appInfo = info;
        dialogType = type;
        initViews();
        bindData();
    }

    public FlowDailyDetailDialog(Activity activity, AppFlowInfo info, boolean total, int type) {
        super(activity);
        // This must be assigned before initViews, which reads it to set the monthly group's
        // visibility.
        showTotalTraffic = total;
        appContext = activity.getApplicationContext();
        appInfo = info;
        dialogType = type;
        initViews();
        bindData();
    }


    public FlowDailyDetailDialog(Activity activity, AppFlowInfo info, boolean total, boolean mobile, int type) {
        super(activity);
        showTotalTraffic = total;
        showMobileTraffic = mobile;
        appContext = activity.getApplicationContext();
        appInfo = info;
        dialogType =type;
        initViews();
        bindData();
    }

    private void initViews() {
        // The layout is inflated with no parent, so the layout params passed to addContentView
        // decide its size.
        View root = View.inflate(appContext, R.layout.flow_daily_detail_dialog, null);
        int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width less dpToPx(32f) pixels, and the height wraps the content.
        int dialogWidth = screenWidth - DensityUtils.dpToPx(32f);
        addContentView(root, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        appIcon = (ImageView) root.findViewById(R.id.flow_daily_detail_dialog_icon);
        nameText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_name);
        versionText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_version);
        installDateText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_install_date);
        sizeText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_size);
        View monthlyTrafficGroup = root.findViewById(R.id.app_info_dialog_total_traffic_group);
        monthlyTrafficGroup.setVisibility(showTotalTraffic ? View.VISIBLE : View.GONE);

        monthlyTrafficText = (TextView) root.findViewById(R.id.flow_monthly_detail_dialog_total_traffic);
        View mobileTrafficGroup = root.findViewById(R.id.dialog_info_mobile_traffic_group);
        mobileTrafficGroup.setVisibility(showMobileTraffic ? View.VISIBLE : View.GONE);

        trafficText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_traffic);
        stopButton = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_stop);
        TextView uninstallText = (TextView) root.findViewById(R.id.flow_daily_detail_dialog_uninstall);
        Button cancel = (Button) root.findViewById(R.id.flow_daily_detail_dialog_btn_cancel);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optimize event is reported before the app is stopped. dismiss then adds the
                // close event for the same dialogType.
                reportOptimize();
                AppUtils2.stopApp(appContext, appInfo.packageName);
                dismiss();
            }
        });
        uninstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportOptimize();
                AppUtils2.uninstallApp(appContext, appInfo.packageName);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindData() {
        EventBus2.getInstance().loadIcon(appInfo.packageName, appIcon);
        nameText.setText(appInfo.label);
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            // Flags 0 requests only basic package data, which is enough for versionName and
            // firstInstallTime.
            packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);

            versionText.setText(packageInfo.versionName);
            installDateText.setText(DateUtils.formatDate(new Date(packageInfo.firstInstallTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionText.setText("1.0.0");
            installDateText.setText(DateUtils.formatDate(new Date()));
        }
        sizeText.setText(SizeFormatter.formatSize(appInfo.elapsedMillis));
        // showTotalTraffic selects which counter fills trafficText: uploadBytes when set,
        // mobileBytes otherwise.
        if (showTotalTraffic) {
            trafficText.setText(SizeFormatter.formatSize(appInfo.uploadBytes));
        } else {
            trafficText.setText(SizeFormatter.formatSize(appInfo.mobileBytes));
        }
        monthlyTrafficText.setText(SizeFormatter.formatSize(appInfo.downloadBytes));
        // The stop button is enabled only for apps not marked isSystem.
        if (appInfo.isSystem) {
            stopButton.setEnabled(false);
            stopButton.setTextColor(0xffa8a8a8);
        } else {
            stopButton.setEnabled(true);
            stopButton.setTextColor(0xff4e86ea);
        }
    }

    /**
     * Rebinds the existing views to new info. dialogType and the group visibilities fixed at
     * construction stay unchanged.
     */
    public void setAppInfo(AppFlowInfo info) {
        appInfo = info;
        bindData();
    }

    @Override public void show() {
        super.show();
        // Reports after the dialog is shown. The tab is 1 when the checked counter is positive and
        // 2 otherwise, so a type 3 dialog with mobileBytes 0 reports tab 2.
        switch (dialogType) {
            case 1:
                StatsReporter2.reportEventWithTab("f000_datagl_win_play",appInfo.downloadBytes>0? 1 : 2);
                break;
            case 2:
                StatsReporter2.reportEventWithTab("f000_datagl_win_zhanshi",appInfo.downloadBytes>0? 1 : 2);
                break;
            case 3:
                StatsReporter2.reportEventWithTab("f000_datagl_win",appInfo.mobileBytes>0? 1 :2);
                break;
            default:
                break;
        }
    }

    @Override public void dismiss() {
        super.dismiss();
        // Every close path passes here, including cancel and both actions, so appInfo must be
        // non-null by this point.
        switch (dialogType) {
            case 1:
                StatsReporter2.reportEventWithTab("f000_datagl_win_qui",appInfo.downloadBytes>0? 1 : 2);
                break;
            case 2:
                StatsReporter2.reportEventWithTab("f000_datagl_win_exit", appInfo.downloadBytes>0? 1 : 2);
                break;
            case 3:
                StatsReporter2.reportEventWithTab("f000_datagl_win_quit", appInfo.mobileBytes>0?1 : 2);
                break;
            default:
                break;
        }
    }

    private void reportOptimize() {
        // Only the stop and uninstall handlers call this, with the event chosen by dialogType.
        switch (dialogType) {
            case 1:
                StatsReporter2.reportEvent("c000_datagl_win_opti");
                break;
            case 2:
                StatsReporter2.reportEvent("c000_datagl_win_optim");
                break;
            case 3:
                StatsReporter2.reportEvent("c000_datagl_win_opt");
                break;
            default:
                break;
        }

    }
}
