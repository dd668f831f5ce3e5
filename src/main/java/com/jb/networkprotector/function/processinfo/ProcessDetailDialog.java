/*
 * Shows one process's details in a dialog and lets the user stop or uninstall its app, or close
 * the dialog. The constructor inflates the layout and wires the three buttons. showProcess then
 * fills the views from a ProcessInfo plus package manager data, and keeps that ProcessInfo for the
 * stop and uninstall handlers to read the package name from. Every button click goes through a
 * shared debouncer keyed by view id. Stop and uninstall send a statistics event before acting and
 * then dismiss the dialog.
 */
package com.jb.networkprotector.function.processinfo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.Date;

import unnamed.AppUtils2;
import unnamed.ClickDebouncer;
import unnamed.BaseDialog;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.SizeFormatter;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;

/**
 * Process detail when user click on a list item.
 * User can choose to stop or uninstall the corresponding app.
 */
public class ProcessDetailDialog extends BaseDialog {
    private ImageView iconView;
    private TextView nameView;
    private TextView versionView;
    private TextView sizeView;
    private TextView installDateView;
    private TextView processIdView;
    private TextView cpuTimeView;
    private TextView stopButton;
    private TextView uninstallButton;
    private TextView cancelButton;

    private ProcessInfo process;
    /**
     * One debouncer serves all three buttons and is asked per view id; when it reports a fast
     * click, the handler does nothing.
     */
    private ClickDebouncer clickDebouncer = new ClickDebouncer();


    public ProcessDetailDialog(Activity context) {
        super(context);
        initViews();
        bindButtons();
    }

    private void initViews() {
        View dialogView = View.inflate(ownerActivity, R.layout.process_info_detail_dialog, null);
        iconView = (ImageView) dialogView.findViewById(R.id.process_info_detail_dialog_icon);
        nameView = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_name);
        versionView = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_version);
        sizeView = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_size);
        installDateView = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_install_date);
        processIdView = (TextView) dialogView.findViewById(R.id.process_info_detail_tv_dialog_process_id);
        cpuTimeView = (TextView) dialogView.findViewById(R.id.process_info_detail_tv_dialog_cpu_total_time);
        stopButton = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_stop);
        uninstallButton = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_uninstall);
        cancelButton = (TextView) dialogView.findViewById(R.id.process_info_detail_dialog_btn_cancel);
        setContentView(dialogView);
    }

    /**
     * Stop and uninstall read process.packageName, and process is only set by showProcess, so
     * showProcess must run before these buttons are used.
     */
    private void bindButtons() {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickDebouncer.isFastClick(v.getId())) {
                    reportOperation(1);
                    // The statistics event is sent first, then the app is stopped through the
                    // application context, and only then is the dialog dismissed.
                    AppUtils2.stopApp(ownerActivity.getApplicationContext(), process.packageName);
                    dismiss();
                }
            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickDebouncer.isFastClick(v.getId())) {
                    reportOperation(2);
                    AppUtils2.uninstallApp(ownerActivity.getApplicationContext(), process.packageName);
                    dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickDebouncer.isFastClick(v.getId())) {
                    dismiss();
                }

            }
        });
    }


    /**
     * Fills the dialog with the given {@link ProcessInfo}. Does nothing for null.
     */
    public void showProcess(final ProcessInfo process) {
        // A null argument leaves the previously stored process and all views as they were.
        if (process != null) {
            this.process = process;

            nameView.setText(process.appName);
            sizeView.setText(SizeFormatter.formatBytes(process.trafficBytes));
            processIdView.setText(String.valueOf(process.processId));

            // If the package is not found, the icon, version, install date and time text keep
            // their earlier values, while name, size and id have already been updated above.
            try {
                PackageInfo packageInfo = ownerActivity.getPackageManager().
                        getPackageInfo(process.packageName, 0);
                Drawable drawable = ownerActivity.getPackageManager().getApplicationIcon(process.packageName);
                // Falls back to the system default activity icon when the package manager gives no
                // drawable.
                if (drawable == null) {
                    drawable = ownerActivity.getPackageManager().getDefaultActivityIcon();
                }
                iconView.setImageDrawable(drawable);
                versionView.setText(packageInfo.versionName);
                // firstInstallTime is milliseconds since the epoch, wrapped in a Date so it can be
                // formatted.
                installDateView.setText(DateUtils.formatDate(new Date(packageInfo.firstInstallTime)));
                cpuTimeView.setText(String.format(AppUtils2.getString(R.string.dialog_cpu_time_formart), process.memory / 1000L));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            stopButton.setEnabled(true);
        }
    }


    /**
     * Uploads a statistics event with a fixed operate id, then logs the id and entrance.
     */
    private void reportOperation(int action) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_process_opt";
        StatsUploader.upload101(bean);
        Logger.debug("statisticsVersion15", "进行有效操作---" + bean.operateId + "---" + bean.entrance);
    }

}
