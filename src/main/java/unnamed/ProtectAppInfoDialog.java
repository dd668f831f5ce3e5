/*
 * Shows one app's details with buttons to open its system settings page, start uninstalling it,
 * toggle its ignored flag, or cancel. bind fills the views from a bean and installs a dismiss
 * listener. When the dialog closes, that listener reports the possibly changed bean to the
 * ProtectListener if it is still reachable, otherwise to the ignore presenter. Both listeners must
 * be set before bind, because bind captures them then. clearDismissListener lets a caller close
 * the dialog without that report.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProtectAppInfoDialog extends BaseDialog {
    /**
     * Kept as given, not copied, so the ignore toggle changes the caller's object directly. The
     * button handlers dereference it, so bind needs a non-null bean before any tap.
     */
    private AppNetworkBean bean;
    private ImageView icon;
    private TextView appName;
    private TextView version;
    private TextView size;
    private TextView installDate;
    private TextView stopButton;
    private TextView uninstallButton;
    private TextView ignoreButton;
    private TextView cancelButton;
    /**
     * DismissListener holds this and protectListener only through WeakReferences, so the dialog's
     * dismiss path does not keep them alive.
     */
    private ProtectLogContract.Presenter ignoreCallback;
    private NetworkContracts.ProtectListener protectListener;

    /**
     * One debouncer is shared by all four buttons and keyed by view id.
     */
    private ClickDebouncer clickGuard = new ClickDebouncer();

    public ProtectAppInfoDialog(Activity ownerActivity) {
        super(ownerActivity);
        initViews();
        bindClicks();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_app_dital_info, null);
        icon = ((ImageView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_appicon));
        appName = ((TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_appname));
        version = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_version);
        size = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_size);
        installDate = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_install_date);
        stopButton = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_stop);
        uninstallButton = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_uninstall);
        ignoreButton = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_addingnore);
        cancelButton = (TextView) ViewFinder.findView(contentView, R.id.dialog_app_dital_info_cancel);
        // Leaves a 48dp margin, wider than the intro dialog's 32dp.
        int pureDialogWidth = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(48.0F);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        setContentView(contentView, new ViewGroup.LayoutParams(pureDialogWidth, dialogHeight));
    }

    public void setProtectListener(NetworkContracts.ProtectListener listener) {
        this.protectListener = listener;
    }

    public void setIgnoreCallback(ProtectLogContract.Presenter listener) {
        ignoreCallback = listener;
    }

    private void bindClicks() {
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())) {
                    return;
                }

                // All three action buttons log the same event id, so the statistics do not tell
                // them apart.
                StatHelper.logEvent("c000_net_page");

                // Opens the system app-details screen for the package through a "package:" URI;
                // the dialog then dismisses at once.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", bean.packageName, null));
                ownerActivity.startActivity(intent);

                dismiss();
            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())) {
                    return;
                }

                StatHelper.logEvent("c000_net_page");

                Intent intent = new Intent();
                Uri packageURI = Uri.fromParts("package", bean.packageName, null);
                // ACTION_DELETE with the package URI asks the system to uninstall. The result is
                // not awaited because the dialog dismisses right after.
                intent.setAction(Intent.ACTION_DELETE);
                intent.setData(packageURI);
                ownerActivity.startActivity(intent);

                dismiss();
            }
        });


        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())) {
                    return;
                }
                StatHelper.logEvent("c000_net_page");
                // Flips bean.ignored and switches the button to offer the opposite action. The
                // dialog stays open, so two taps restore the original state. The new value is
                // reported only on dismiss.
                if (!bean.ignored) {
                    Drawable d = ViewUtils.getDrawable(ownerActivity, R.drawable.remove_ingore_icon);
                    // setCompoundDrawables draws nothing without bounds, so each drawable gets its
                    // intrinsic size first.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ignoreButton.setCompoundDrawables(d, null, null, null);
                    ignoreButton.setText(R.string.netprotect_removefrom_ignorelist);
                    bean.ignored = true;
                } else {
                    Drawable d = ViewUtils.getDrawable(ownerActivity, R.drawable.add_ignore_icon);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ignoreButton.setCompoundDrawables(d, null, null, null);
                    ignoreButton.setText(R.string.netprotect_addto_ignorelist);
                    bean.ignored = false;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())) {
                    return;
                }
                dismiss();
            }
        });
    }

    public void bind(AppNetworkBean bean) {
        this.bean = bean;
        // A null bean leaves the views and the previous dismiss listener unchanged, although the
        // field is now null.
        if (this.bean != null) {
            if(this.bean.iconRef != null) {
                Drawable d = this.bean.iconRef.get();
                if(d != null) {
                    icon.setImageDrawable(d);
                }
            }
            // A ProtectLogBean's strongly held appIcon overrides the weak icon. With neither icon,
            // the image view keeps whatever it last showed.
            if(this.bean instanceof ProtectLogBean && ((ProtectLogBean) this.bean).appIcon != null) {
                icon.setImageDrawable(((ProtectLogBean) this.bean).appIcon);
            }
            appName.setText(this.bean.appName);
            version.setText(this.bean.version);
            size.setText(Formatter.formatShortFileSize(getContext(), this.bean.storageSize));
            // Locale.US keeps the year/month/day digits and separators fixed whatever the device
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            installDate.setText(DateUtils.format(this.bean.installDate, sdf));

            // System apps cannot be ignored from here, so the toggle is hidden. Otherwise its icon
            // and text are set from the current ignored flag.
            if(this.bean.systemApp) {
                ignoreButton.setVisibility(View.GONE);
            } else {
                ignoreButton.setVisibility(View.VISIBLE);
                if (this.bean.ignored) {
                    Drawable d = ViewUtils.getDrawable(ownerActivity, R.drawable.remove_ingore_icon);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ignoreButton.setCompoundDrawables(d, null, null, null);
                    ignoreButton.setText(R.string.netprotect_removefrom_ignorelist);
                } else {
                    Drawable d = ViewUtils.getDrawable(ownerActivity, R.drawable.add_ignore_icon);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ignoreButton.setCompoundDrawables(d, null, null, null);
                    ignoreButton.setText(R.string.netprotect_addto_ignorelist);
                }
            }

            // Each bind replaces the previous listener with one holding weak references to the
            // current bean and callbacks. The dialog itself holds the bean strongly, so that
            // reference stays valid while the dialog lives.
            setOnDismissListener(new DismissListener(
                    new WeakReference<>(this.bean),
                    new WeakReference<>(ignoreCallback),
                    new WeakReference<>(protectListener))
            );
        }
    }

    public void clearDismissListener() {
        setOnDismissListener(null);
    }

    @Override
    public void show() {
        super.show();
        StatHelper.logEvent("f000_net_win");
    }

    /**
     * Static, so it keeps no reference to the dialog, only weak references to what it reports to.
     */
    private static class DismissListener implements DialogInterface.OnDismissListener {
        private WeakReference<AppNetworkBean> bean;
        private WeakReference<ProtectLogContract.Presenter> ignoreCallback;
        private WeakReference<NetworkContracts.ProtectListener> protectCallback;

        public DismissListener(WeakReference<AppNetworkBean> bean,
                               WeakReference<ProtectLogContract.Presenter> ignoreCallback,
                               WeakReference<NetworkContracts.ProtectListener> protectCallback) {
            this.bean = bean;
            this.ignoreCallback = ignoreCallback;
            this.protectCallback = protectCallback;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // If the bean has been collected, nothing is reported.
            if(this.bean.get() != null) {
                // 优先通知列表监听，否则通知忽略回调
                if (protectCallback.get() != null) {
                    protectCallback.get().onItemSelected(bean.get());
                } else if(ignoreCallback.get() != null) {
                    ignoreCallback.get().onAppIgnoreChanged(bean.get());
                }
            }
        }
    }
}
