/*
 * Shows an alert card for one app whose permissions were flagged, with the app's icon, a title
 * naming permissions of one level, and a description chosen by that level. initViews inflates the
 * layout, caches the child views and wires the clicks. bind writes into those cached views, so it
 * can only work after initViews has run. The level comes from permissionClassifier.getPriority of
 * the first permission, and both updateTitle and getContentText key on it. Closing the card or
 * opening settings posts a plain ToggleState on the application event bus, and the stop button
 * posts ToggleState(true).
 */
package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.List;

import unnamed.PermissionManager;
import unnamed.SpeedManager;
import unnamed.ToggleState;
import unnamed.ViewFinder;

public class PermissionAlertView extends BasePermissionView {

    private TextView titleView;
    private TextView stopButton;
    private TextView descriptionView;
    private ImageView settingButton;
    private ImageView closeButton;
    private RelativeLayout container;
    private List<String> permissions;
    /**
     * Set by bind and read later by the details click handler to build the settings Uri; it is
     * null until the first non-empty bind.
     */
    private String packageName;
    private int level;
    /**
     * Gives each permission string a priority level and a string resource for its display name; it
     * is created in initViews, before bind can use it.
     */
    private PermissionManager permissionClassifier;

    public PermissionAlertView(final Context context) {
        super(context);
    }

    public PermissionAlertView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionAlertView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        inflate(getContext(), R.layout.view_permission_alert, this);
        permissionClassifier = new PermissionManager();
        TextView details = ViewFinder.find(this, R.id.tv_permission_alarm_details);
        container = ViewFinder.find(this, R.id.activity_permission_alarm_dialog_root);
        titleView = ViewFinder.find(this, R.id.tv_permission_alarm_title);
        closeButton = ViewFinder.find(this, R.id.view_permission_alert_close);
        descriptionView = ViewFinder.find(this, R.id.tv_permission_alarm_description);
        settingButton = ViewFinder.find(this, R.id.view_permission_alert_setting);
        stopButton = ViewFinder.find(this, R.id.dialog_stop_stop);

        // A transparent source in SRC_ATOP mode leaves the icon's pixels as drawn.
        settingButton.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);

        details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The package: scheme makes the system open the details settings page for this one
                // app rather than a list.
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                getContext().startActivity(intent);

                // After settings is launched, the card hides itself and posts the same plain
                // ToggleState that the close button posts.
                setVisibility(GONE);
                TheApplication.getEventBus().post(new ToggleState());
            }
        });

        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (stopButton.getVisibility() == VISIBLE) {
                    stopButton.setVisibility(GONE);
                } else {
                    stopButton.setVisibility(VISIBLE);
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setVisibility(GONE);
                TheApplication.getEventBus().post(new ToggleState());
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Returns without acting when clickDebouncer.isFastClick is true for this view id,
                // so a quick second tap does not refresh, store and post again.
                if (clickDebouncer.isFastClick(v.getId())) {
                    return;
                }
                SpeedManager.getInstance().refresh();
                ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_permission_alert_switcher_buy_user_show", true);
                TheApplication.getEventBus().post(new ToggleState(true));
            }
        });
    }

    @Override
    protected LinearLayout getAdRootView() {
        // The ad holder is looked up again on each call, and the cast fails if that id is not a
        // LinearLayout in the inflated layout.
        return (LinearLayout) ViewFinder.find(PermissionAlertView.this, R.id.fl_permission_alarm_ad);
    }

    @Override
    public void bind(final String packageName, final List<String> permissions) {
        // Null or empty input posts a plain ToggleState and returns before touching any view or
        // field, so packageName keeps its earlier value.
        if (permissions == null || permissions.size() == 0) {
            TheApplication.getEventBus().post(new ToggleState());
            return;
        }
        RoundImageView appLogo = ViewFinder.find(this, R.id.iv_permission_alarm_icon);
        this.packageName = packageName;
        this.permissions = permissions;
        int level = 1;
        if (permissions != null && permissions.size() > 0) {
            // The first entry fixes the level for the whole card. For example, if the first
            // permission has priority 3, the card uses the level 3 title and description even when
            // later entries are 1 or 2.
            level = permissionClassifier.getPriority(permissions.get(0));
        }
        updateTitle(titleView, level, permissions);

        String description = getContentText(level);
        this.level = level;
        descriptionView.setText(description);

        PackageInfo packageInfo = null;
        try {
            // When the package is not found, the exception is logged, packageInfo stays null, and
            // default_icon is shown below.
            packageInfo = getContext().getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            appLogo.setImageResource(R.drawable.default_icon);
        } else {
            appLogo.setImageDrawable(packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Joins, in list order, the display names of up to three permissions whose priority equals
     * level. Example: entries A(2), B(1), C(2), D(2), E(2) with level 2 give "A,C,D" and count 3,
     * E is never read, and size is still 5.
     */
    private void updateTitle(final TextView titleView, final int level, final List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        String title = null;
        int count = 0;
        if (permissions != null) {
            for (String p : permissions) {
                if (permissionClassifier.getPriority(p) == level) {
                    builder.append(getContext().getString(permissionClassifier.getNameResId(p)));
                    builder.append(",");
                    count++;
                    if (count >= 3) {
                        break;
                    }
                }
            }
        }
        if (builder.length() > 0) {
            // Removes the trailing comma left by the loop. That comma sits at index 0 only when
            // the single joined name is empty, and then it is kept.
            int index = builder.lastIndexOf(",");
            if (index > 0) {
                builder = builder.deleteCharAt(index);
            }
        }

        int size = permissions != null ? permissions.size() : 0;
        // Levels 1 and 2 share a format that also takes the full list size, and level 3 takes only
        // the names. Any other level leaves title null, so the TextView is cleared.
        if (level == 1 || level == 2) {
            title = getContext().getString(R.string.permission_alarm_dialog_title_lv1_lv2, builder.toString(), size);
        } else if (level == 3) {
            title = getContext().getString(R.string.permission_alarm_dialog_title_lv3, builder.toString());
        }
        titleView.setText(title);
        // No highlight is added when no permission matched the level or when no format applied.
        if (count <= 0 || title == null) {
            return;
        }
        try {
            // Colours in red the text from where the first entry's name starts up to where the
            // name of entry count - 1 ends. If a name is not in the title, indexOf gives -1, and
            // if setSpan rejects the range, the catch keeps the plain title already set.
            String firstPermission = getContext().getString(permissionClassifier.getNameResId(permissions.get(0)));
            String lastPermission = getContext().getString(permissionClassifier.getNameResId(permissions.get(count - 1)));
            int firstIndex = title.indexOf(firstPermission);
            int lastIndex = title.indexOf(lastPermission);
            int end = lastIndex + lastPermission.length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(titleView.getText().toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            spannableStringBuilder.setSpan(colorSpan, firstIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any level other than 1, 2 or 3 falls back to the level 2 text.
     */
    private String getContentText(final int warningLevel) {
        int contentResId;
        switch (warningLevel) {
            case 1:
                contentResId = R.string.permission_alarm_dialog_content_lv1;
                break;
            case 2:
                contentResId = R.string.permission_alarm_dialog_content_lv2;
                break;
            case 3:
                contentResId = R.string.permission_alarm_dialog_content_lv3;
                break;
            default:
                contentResId = R.string.permission_alarm_dialog_content_lv2;
                break;
        }
        return getContext().getString(contentResId);
    }

    @Override
    public boolean collapseStopButton() {
        boolean isVisible = true;
        if (stopButton.getVisibility() == VISIBLE) {
            stopButton.setVisibility(GONE);
            isVisible = false;
        }
        return isVisible;
    }

    @Override
    public void hideStopButton() {
        stopButton.setVisibility(View.GONE);
    }
}
