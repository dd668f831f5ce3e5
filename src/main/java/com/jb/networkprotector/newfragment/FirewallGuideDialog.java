/*
 * Builds a full-screen guide overlay and places its close area and umbrella container at screen
 * coordinates given by the caller. The constructor inflates the views once. showAtPosition then
 * sets margins and the window position and shows the dialog, or, when the saved launch version is
 * below 9, only records the guide as closed. guideShown blocks repeat positioning while the guide
 * is up. dismiss acts only while that flag is set and the dialog is showing; it persists the
 * closed flag in ConfigStore and clears guideShown so the guide can be shown again.
 */
package com.jb.networkprotector.newfragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;

import unnamed.BaseDialog;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;

public class FirewallGuideDialog extends BaseDialog {
    private Context appContext;
    private FrameLayout closeContainer;
    private LinearLayout umbrellaContainer;
    private FrameLayout gradientBackground;
    /**
     * Set only after showAtPosition shows the dialog, and cleared by dismiss. A dialog opened
     * through plain show() leaves it false, so dismiss() returns early for it.
     */
    private boolean guideShown = false;

    public FirewallGuideDialog(Activity activity) {
        super(activity);
        appContext = activity.getApplicationContext();
        initView();
    }

    public void initView() {
        View guideView = LayoutInflater.from(appContext).inflate(R.layout.fire_wall_guide, null);
        closeContainer = (FrameLayout) guideView.findViewById(R.id.fl_close_container);
        umbrellaContainer = (LinearLayout) guideView.findViewById(R.id.ll_UmbrellaStandView_container);
        gradientBackground = (FrameLayout) guideView.findViewById(R.id.firewall_guide_gradient_bg);
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The firewall flag picks a blue or yellow gradient here. showAtPosition reads the flag
        // again so the colour matches the state at show time.
        boolean firewallEnabled = ConfigStore.getInstance(appContext.getApplicationContext()).getBoolean("key_firewall_on", false);
        gradientBackground.setBackgroundResource(firewallEnabled ? R.drawable.firewall_guide_gradient_bg_blue : R.drawable.firewall_guide_gradient_bg_yellow);
        // Removing decor padding and making the window MATCH_PARENT in both directions lets the
        // content fill the window, so the margins set in showAtPosition are counted from its
        // top-left corner.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(-1);
        setContentView(guideView);
    }

    @Override
    public void dismiss() {
        // Dismissal only proceeds for a guide shown through showAtPosition that is still on
        // screen.
        if (!guideShown || !isShowing()) {
            return;
        }
        super.dismiss();
        // The closed flag is stored only after the dialog has actually been dismissed.
        ConfigStore.getInstance(appContext.getApplicationContext()).putBoolean("key_is_firewall_guide_close", true);
        guideShown = false;
    }

    @Override
    public void show() {
        super.show();
    }

    public void showAtPosition(int[] umbrellaLocation, int[] handleLocation) {
        // Each array must be an x,y pair. A guide that is already shown ignores further calls.
        if (umbrellaLocation == null || handleLocation == null || umbrellaLocation.length != 2 || handleLocation.length != 2 || guideShown) {
            return;
        }

        int savedVersionCode = ConfigStore.getInstance(appContext.getApplicationContext()).getInt("key_first_launch_version_code", 1);
        if (savedVersionCode < 9) {
            ConfigStore.getInstance(appContext.getApplicationContext()).putBoolean("key_is_firewall_guide_close", true);
        } else {
            boolean firewallEnabled = ConfigStore.getInstance(appContext.getApplicationContext()).getBoolean("key_firewall_on", false);
            gradientBackground.setBackgroundResource(firewallEnabled ? R.drawable.firewall_guide_gradient_bg_blue : R.drawable.firewall_guide_gradient_bg_yellow);
            // The cast needs closeContainer's parent in the layout to be a RelativeLayout; the
            // same holds for umbrellaContainer below.
            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeContainer.getLayoutParams();
            // The top margin is the handle y minus 20dp minus the status bar height. Example:
            // y=500, 20dp=60px at density 3 and a 75px status bar give a top margin of 365. Left
            // and right margins both use the handle x.
            closeParams.setMargins(handleLocation[0], handleLocation[1] - DensityUtils.dpToPx(20.0f) - ScreenUtils.getStatusBarHeight(appContext), handleLocation[0], 0);
            closeContainer.setLayoutParams(closeParams);
            RelativeLayout.LayoutParams umbrellaParams = (RelativeLayout.LayoutParams) umbrellaContainer.getLayoutParams();
            umbrellaParams.setMargins(0, umbrellaLocation[1] - DensityUtils.dpToPx(37.0f) - ScreenUtils.getStatusBarHeight(appContext), 0, 0);
            umbrellaContainer.setLayoutParams(umbrellaParams);
            // The window is placed at the umbrella x and the same adjusted y used for the umbrella
            // margin (y − 37dp − status bar).
            setWindowPosition(umbrellaLocation[0], umbrellaLocation[1] - DensityUtils.dpToPx(37.0f) - ScreenUtils.getStatusBarHeight(appContext), 81);
            show();
            // The flag is set after show() so a failed show leaves the guide re-showable.
            guideShown = true;
        }
    }
}
