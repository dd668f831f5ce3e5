/*
 * Shows the result screen after the firewall status changes; a presenter started in onCreate can
 * fill the title, description and two note items through the setter methods, and decides on
 * closing through onClose before calling finishPage. The root view gets a radial gradient sized to
 * the screen width, and the success mark fades in once, on the first window focus change.
 */
package com.jb.networkprotector.function.firewall.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.ViewUtils;

/**
 * Firewall Status change result screen
 */
public class FirewallStatusChangeResultActivity extends BaseActivity implements View.OnClickListener, FirewallStatusChangeContract.StatusChangeResultView {
    private FirewallStatusChangeContract.StatusChangeResultPresenter presenter;// Interaction presenter between layers
    private TextView titleView;// Title
    private TextView descView;// Description content
    private FrameLayout successMark;// Success mark
    private TextView item1View;// Notes item 1
    private TextView item2View;// Notes item 2
    private View rootView;// root view
    private ObjectAnimator fadeAnimator;// Fade-in animator of the success mark
    /**
     * True until the fade has started once, so later focus changes do not replay it.
     */
    private boolean animationPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_status_change_result);

        // back button
        ImageButton btnBack = (ImageButton) findViewById(R.id.iv_back);
        btnBack.setOnClickListener(this);
        // title
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.getPaint().setAntiAlias(true);

        rootView = findViewById(R.id.rl_root);
        titleView = (TextView) findViewById(R.id.tv_firewall_result_title);
        titleView.getPaint().setAntiAlias(true);
        descView = (TextView) findViewById(R.id.tv_firewall_result_desc);
        descView.getPaint().setAntiAlias(true);
        item1View = (TextView) findViewById(R.id.tv_firewall_result_item1);
        item1View.getPaint().setAntiAlias(true);
        item2View = (TextView) findViewById(R.id.tv_firewall_result_item2);
        item2View.getPaint().setAntiAlias(true);
        successMark = (FrameLayout) findViewById(R.id.fl_success_mark);

        FirewallStatusDataSourceImpl dataSource = new FirewallStatusDataSourceImpl();
        // Firewall status change result screen presenter
        presenter = new StatusChangeResultPresenterImpl(this, dataSource);
        presenter.onStart();

        // The two colours form a radial gradient centred horizontally and 30% down the view, with
        // a radius equal to the screen width in pixels, e.g. 1080 on a 1080-pixel-wide display.
        int[] colors = new int[]{ViewUtils.getColor(TheApplication.getAppContext(),
                R.color.home2_bg_safe_start_color), ViewUtils.getColor(TheApplication.getAppContext(),
                R.color.home2_bg_safe_end_color)};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientCenter(0.5f, 0.3f);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();// Get screen width
        // If the activity's window manager reports no width, the system window service is asked;
        // if that also gives 0 or less, the plain start colour is set as the background.
        if (screenWidth <= 0) {
            screenWidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            if (screenWidth <= 0) {
                rootView.setBackgroundResource(R.color.home2_bg_safe_start_color);
            }
        }
        gd.setGradientRadius(screenWidth);
        ViewUtils.setBackground(rootView, gd);
        startFadeAnimation();
    }

    /**
     * Only builds an 800 ms alpha animator from 0 to 1; starting it is left to
     * onWindowFocusChanged, when the window is on screen.
     */
    private void startFadeAnimation() {
        fadeAnimator = ObjectAnimator.ofFloat(successMark, "alpha", 0.0f, 1.0f);
        fadeAnimator.setDuration(800);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Runs on the first focus change, gaining or losing, and clears the flag so the fade plays
        // once per activity instance.
        if(animationPending && fadeAnimator != null){
            animationPending = false;
            fadeAnimator.start();
        }
    }

    /**
     * The back key and the toolbar back button both defer to presenter.onClose instead of closing
     * the page themselves.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onClose();
        }
    }

    @Override
    public void setResultTitle(int resId) {
        // Each setter does nothing if its view has not been bound yet.
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    @Override
    public void setDescription(int resId) {
        if (descView != null) {
            descView.setText(resId);
        }
    }

    @Override
    public void setItem1Text(int resId) {
        if (item1View != null) {
            item1View.setText(resId);
        }
    }

    @Override
    public void setItem2Text(int resId) {
        if (item2View != null) {
            item2View.setText(resId);
        }
    }

    @Override
    public void finishPage() {
        // Calls the base back handling directly, because this class's onBackPressed would route
        // back to the presenter.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Repeated taps that helper.isFastClick reports for this view id are ignored.
        if (helper != null && helper.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                if (presenter != null) {
                    presenter.onClose();
                }
                break;
        }
    }
}
