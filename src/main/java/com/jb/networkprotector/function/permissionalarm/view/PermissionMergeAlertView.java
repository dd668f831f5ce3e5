/*
 * Shows one alert card that gathers the icons of several flagged apps, adding one icon per bind
 * call and counting the icons in the title. initViews inflates the layout, caches its views, sets
 * a fixed description, wires the clicks and sets isFirstItem to true. bind relies on all of that,
 * so it must come after initViews. packageNames remembers each package already drawn, so binding
 * the same app again changes nothing. Closing the card or opening settings hides it and posts a
 * plain ToggleState, while the stop button posts ToggleState(true).
 */
package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.HashSet;
import java.util.List;

import unnamed.SpeedManager;
import unnamed.ToggleState;
import unnamed.ViewFinder;

public class PermissionMergeAlertView extends BasePermissionView {

        private TextView titleView;
        private TextView stopButton;
        private TextView descriptionView;
        private View closeView;
        private ImageView settingButton;
        private ImageView rightArrow;
        private ImageView leftArrow;
        private RelativeLayout container;
        private LinearLayout logoContainer;
        /**
         * Starts true in initViews, and bind flips it once, so only the first logo added has its
         * left spacer removed.
         */
        private boolean isFirstItem;
        /**
         * Only bind writes this set, and only by adding to it, so each package is drawn at most
         * once for the life of this view.
         */
        private HashSet<String> packageNames = new HashSet<>();

        public PermissionMergeAlertView(final Context context) {
            super(context);
        }

        public PermissionMergeAlertView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        public PermissionMergeAlertView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    @Override
    public void bind(String packageName, List<String> permissions) {
        // Example: binding "a", then "b", then "a" again adds two logos, and the third call
        // returns here before any lookup or inflation.
        if (!packageNames.contains(packageName)) {
            packageNames.add(packageName);
        } else {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each new package gets a freshly inflated logo row, which is added to logoContainer
        // below.
        LinearLayout logoLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_permission_logo_merge, this, false);
        RoundImageView appLogo = ViewFinder.find(logoLayout, R.id.iv_permission_logo_merge_icon);
        if (packageInfo == null) {
            // A package the PackageManager cannot find gets the platform's default app icon.
            appLogo.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            appLogo.setImageDrawable(packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
        }
        if (isFirstItem) {
            //除去第一个向右偏移的间距
            View view = ViewFinder.find(logoLayout, R.id.v_permission_logo_merge_left_margin);
            view.setVisibility(GONE);
            isFirstItem = !isFirstItem;
        }
        logoContainer.addView(logoLayout);
        // The number in the title is the count of logo views in logoContainer, not the size of
        // packageNames.
        int appCount = logoContainer.getChildCount();
        titleView.setText(getResources().getString(R.string.no_new_permissions_line1, appCount));
        if (appCount > 5) {
            //超过5个app显示左右箭头
            rightArrow.setVisibility(VISIBLE);
            leftArrow.setVisibility(VISIBLE);
        } else {
            // Up to five logos, the arrows are INVISIBLE rather than GONE, so they keep their
            // space in the layout. The sixth logo is the first to show them.
            rightArrow.setVisibility(INVISIBLE);
            leftArrow.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean collapseStopButton() {
        // Returns false when this call hid a showing stop button, and true when it was already
        // hidden.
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

    @Override
    protected LinearLayout getAdRootView() {
        // The ad holder is looked up again on each call, and the cast fails if that id is not a
        // LinearLayout.
        return (LinearLayout) ViewFinder.find(PermissionMergeAlertView.this, R.id.fl_permission_alarm_ad);
    }

    @Override
    public void reset() {
        super.reset();
    }

        @Override
        protected void initViews() {
            inflate(getContext(), R.layout.layout_permission_alarm_view_merge, this);
            // Reset on each inflation so that the first bind afterwards removes its spacer.
            isFirstItem = true;
            TextView details = ViewFinder.find(this, R.id.tv_permission_alarm_details);
            container = ViewFinder.find(this, R.id.activity_permission_alarm_dialog_root);
            titleView = ViewFinder.find(this, R.id.tv_permission_alarm_title);
            logoContainer = ViewFinder.find(this, R.id.ll_permission_alarm_merge_logo);
            closeView = ViewFinder.find(this, R.id.view_permission_alarm_view_merge_close);
            descriptionView = ViewFinder.find(this, R.id.tv_permission_alarm_desc);
            rightArrow = ViewFinder.find(this, R.id.iv_permission_alarm_right_arrow);
            leftArrow = ViewFinder.find(this, R.id.iv_permission_alarm_left_arrow);
            settingButton = ViewFinder.find(this, R.id.view_permission_merge_setting);
            stopButton = ViewFinder.find(this, R.id.dialog_stop_stop);

            settingButton.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            //描述文字
            Resources resources = getResources();
            String format = resources.getString(R.string.no_new_permissions_line2);
            // The description is fixed for this card: the line2 format filled with the app's own
            // name, and bind never changes it.
            String description = String.format(format, resources.getString(R.string.app_name));
            descriptionView.setText(description);
            //点击事件
            details.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens the system screen that lists installed applications, not the details
                    // page of any one package.
                    Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
                    getContext().startActivity(intent);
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

            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    setVisibility(GONE);
                    TheApplication.getEventBus().post(new ToggleState());
                }
            });
            // A tap on the card's root hides the stop button if it is showing.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopButton.setVisibility(GONE);
                }
            });

            stopButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Returns without acting when clickDebouncer.isFastClick is true for this view
                    // id, so a fast repeat tap does not refresh, store and post twice.
                    if (clickDebouncer.isFastClick(v.getId())) {
                        return;
                    }
                    SpeedManager.getInstance().refresh();
                    ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_permission_alert_switcher_buy_user_show", true);
                    TheApplication.getEventBus().post(new ToggleState(true));
                }
            });
        }
}
