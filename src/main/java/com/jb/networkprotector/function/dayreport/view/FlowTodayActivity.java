/*
 * Shows today's data-usage report: a loading tip with a progress bar, then a total that counts up,
 * a ranked list of per-app rows and an ad, all moved by ValueAnimators. DayReportPresenter,
 * started at the end of initViews, drives the screen through the DayReportContract.View2 callbacks
 * such as showTotalTraffic, hideContent, showTotal, showDate and showAppList. showTotal starts the
 * list's rise, the count-up and the ad load. Once the ad has loaded, animateEntrance slides the
 * list down and grows the ad, waiting longer if the rise has not ended. onDestroy stops the
 * presenter, tears down the animators and unregisters from EventBus2.
 */
package com.jb.networkprotector.function.dayreport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.flowmanagement.activity.FlowManyDaysActivity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import unnamed.AppTrafficRecord;
import unnamed.BezierInterpolator;
import unnamed.DateUtils;
import unnamed.DayReportContract;
import unnamed.DayReportPresenter;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.ScreenUtils;
import unnamed.TrafficStats2;

public class FlowTodayActivity extends BaseActivity implements DayReportContract.View2{
    /**
     * Animators live in fields so onDestroy can strip their listeners and cancel them; the
     * animation methods create a new one on each run, except progressAnimator, which
     * showTotalTraffic builds only once.
     */
    private ValueAnimator progressAnimator;
    private ValueAnimator spareAnimator;
    private ValueAnimator flowSizeAnimator;
    private ValueAnimator rankDismissAnimator;
    private ValueAnimator rankTranslateAnimator;
    private ValueAnimator adViewAnimator;
    private ValueAnimator pendingAnimator;

    /**
     * Set true only when the rank list's rise-in animation ends; the ad-loaded callback reads it
     * to decide whether animateEntrance must wait for that animation.
     */
    private boolean rankShown;

    private View topDateLayout;
    private LinearLayout rankLayout;
    private TextView flowSizeText;
    private TextView flowUnitsText;
    private View flowDateLayout;
    private TextView allTipText;
    private View dateLayout;
    private TextView dateMonthText;
    private TextView dateDateText;
    private View subTipView;
    private View tipLayout;
    private View rankListView;
    private ProgressBar progressBar;

    private FlowTodayAdView adView;

    /**
     * Container whose touch interception stays off until the list reaches its final place in
     * animateEntrance.
     */
    private FollowScrollLayout rankParentLayout;
    private View rootView;

    private DayReportPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus2 has to be initialised with the application context before getDefault is used
        // to register this activity.
        EventBus2.init(getApplicationContext());
        EventBus2.getDefault().register((Object) this);

        setContentView(R.layout.activity_flow_today);

        initViews();
    }

    private void initViews(){
        // The presenter is created before the views are found but started only at the end, once
        // every field its callbacks write to is set.
        presenter = new DayReportPresenter(this, new TrafficStats2());

        ImageView backIV = (ImageView) findViewById(R.id.activity_flow_today_back);
        topDateLayout = findViewById(R.id.activity_flow_today_topdate_layout);
        rootView= findViewById(R.id.activity_flow_today_root);
        rankLayout = (LinearLayout) findViewById(R.id.activity_flow_rank);
        flowSizeText = (TextView) findViewById(R.id.activity_flow_today_flowsize);
        flowUnitsText = (TextView) findViewById(R.id.activity_flow_today_flowunits);
        flowDateLayout = findViewById(R.id.activity_flow_today_flowdate_layout);
        allTipText = (TextView) findViewById(R.id.activity_flow_today_alltip);
        dateLayout = findViewById(R.id.activity_flow_today_date_layout);
        dateMonthText = (TextView) findViewById(R.id.activity_flow_today_date_month);
        dateDateText = (TextView) findViewById(R.id.activity_flow_today_date_date);
        subTipView = findViewById(R.id.activity_flow_today_subtip);

        tipLayout = findViewById(R.id.activity_flow_today_tiplayout);
        rankListView = findViewById(R.id.activity_flow_rank_list);
        rankParentLayout = (FollowScrollLayout)findViewById(R.id.activity_flow_today_rank_parent_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_flow_today_progress);
        adView = (FlowTodayAdView) findViewById(R.id.activity_flow_today_adview);

        // Dragging is off until animateEntrance finishes and turns interception on.
        rankParentLayout.setIntercept(false);
        rankListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlowTodayActivity.this, FlowManyDaysActivity.class);
                startActivity(intent);
            }
        });

        rankParentLayout.setControllerView(rankLayout, rankListView, new FollowScrollLayout.OnScrollListener() {

            @Override
            public void onPositionChanged(int offset1, int offset2, int startY, int endY) {
            }
        });
        adView.setOnAdLoadedListener(new FlowTodayAdView.OnAdLoadedListener() {

            @Override
            public void onLoaded() {
                // !rankShown means the list is still rising, so animateEntrance adds start delays
                // that put its own movement after that animation.
                animateEntrance(!rankShown);
            }
        });
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowTodayActivity.this.finish();
            }
        });

        presenter.start();
    }

    /**
     * Counts flowSizeText up from 0 to totalTraffic with one decimal: at animated value 0.5 and a
     * total of 12.34, the product 6.17 shows as 6.2. Because of the 600 ms delay, the figure
     * showTotal set stays visible until the count starts. topDateLayout is revealed from the start
     * listener.
     */
    private void animateFlowSize(final double totalTraffic){
        flowSizeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Default-locale formatter, so the decimal separator follows the device; equal min and max
        // fraction digits keep a trailing zero, e.g. 3 shows as 3.0.
        final DecimalFormat dataFormat = (DecimalFormat) DecimalFormat.getInstance();
        dataFormat.setMaximumFractionDigits(1);
        dataFormat.setMinimumFractionDigits(1);

        flowSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anValue = (float) animation.getAnimatedValue();
                String str = dataFormat.format(anValue * totalTraffic);
                flowSizeText.setText(str);
            }
        });

        flowSizeAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        flowSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topDateLayout.setVisibility(View.VISIBLE);
            }
        });
        flowSizeAnimator.setStartDelay(600);
        flowSizeAnimator.setDuration(1000);

        flowSizeAnimator.start();
    }

    /**
     * 此动画为排行布局从底部整体向上运动，同时渐显放大
     */
    private void showRankLayout(){
        // Hidden while its start offset and 0.8 scale are applied, so it first appears low on the
        // screen instead of flashing in its layout position.
        rankLayout.setVisibility(View.GONE);
        final int distance = getResources().getDisplayMetrics().heightPixels - ((RelativeLayout
                .LayoutParams)rankParentLayout.getLayoutParams()).topMargin;
        rankLayout.setScaleX(0.8f);
        rankLayout.setScaleY(0.8f);
        rankLayout.setTranslationY(distance);
        rankLayout.setVisibility(View.VISIBLE);
        // Runs from 1 to 0: at 0.5 with a distance of 1920 - 600 = 1320 px, the list sits 660 px
        // down with alpha 0.5 and scale 0.8 + 0.5 * 0.2 = 0.9, ending at offset 0, alpha 1 and
        // full size.
        rankDismissAnimator = ValueAnimator.ofFloat(1, 0);
        rankDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float thisDistance = fraction * distance;
                rankLayout.setTranslationY(thisDistance);
                rankLayout.setAlpha(1 - fraction);
                float thisScale = 0.8f + (1 - fraction) * 0.2f;
                rankLayout.setScaleX(thisScale);
                rankLayout.setScaleY(thisScale);
            }
        });
        rankDismissAnimator.setStartDelay(200);
        rankDismissAnimator.setDuration(400);
        rankDismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of this animation marks the list as shown, which changes the delays
                // animateEntrance picks.
                rankShown = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                dateLayout.setVisibility(View.VISIBLE);
            }
        });
        rankDismissAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        rankDismissAnimator.start();
    }

    /**
     * Moves the rank list down by 232 dp and grows the ad view from nothing. hasBorderline true
     * holds the list back 1600 ms and the ad 1700 ms, while false starts the list at once and the
     * ad after 100 ms. Both run for 500 ms on the same Bezier curve.
     */
    private void animateEntrance(boolean hasBorderline){
        // 232 dp in pixels, e.g. 696 px at density 3.
        final int distance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 232, getResources()
                .getDisplayMetrics());
        rankTranslateAnimator = ValueAnimator.ofFloat(0, 1);
        rankTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float thisDistance = fraction * distance;
                // Absolute offset starting at 0, which matches where showRankLayout leaves the
                // list; the start delays keep the two animators from writing translationY at the
                // same time.
                rankLayout.setTranslationY(thisDistance);
            }
        });
        rankTranslateAnimator.setDuration(500);
        if (hasBorderline) {
            rankTranslateAnimator.setStartDelay(1600);
        }
        rankTranslateAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));

        final int statusBarHeight = ScreenUtils.getStatusBarHeight(TheApplication.getAppContext());
        rankTranslateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only now may rankParentLayout intercept touches, so the list cannot be dragged
                // mid-animation.
                rankParentLayout.setIntercept(true);
                int rankLayoutDismissDistance = getResources().getDisplayMetrics().heightPixels - ((RelativeLayout
                        .LayoutParams)rankParentLayout.getLayoutParams()).topMargin;

                int translationY = (int) rankLayout.getTranslationY();
                int height = rankLayout.getHeight();
                Logger.debug("FlowTodayActivity", "rankLayoutDismissDistance:" + rankLayoutDismissDistance);
                Logger.debug("FlowTodayActivity", "translationY:" + translationY);
                Logger.debug("FlowTodayActivity","height:" + height);
                Logger.debug("FlowTodayActivity","statusBarHeight:"+ statusBarHeight);

                // E.g. translationY 696, height 1200, dismiss distance 1320 and status bar 72 give
                // 696 + 1200 - 1320 + 72 = 648 as the container's start Y.
                int result = translationY + height - rankLayoutDismissDistance + statusBarHeight;
                Logger.debug("FlowTodayActivity","result:"+result);

                rankParentLayout.setStartY(result);
            }
        });
        rankTranslateAnimator.start();

        // Zero scale before the animator starts keeps the ad from showing at full size during the
        // start delay.
        adView.setScaleX(0);
        adView.setScaleY(0);
        adViewAnimator = ValueAnimator.ofFloat(0, 1f);
        adViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                adView.setAlpha(fraction);
                adView.setScaleX(fraction);
                adView.setScaleY(fraction);
            }
        });
        adViewAnimator.setStartDelay(100);
        if (hasBorderline) {
            // This replaces the 100 ms set above, so that delay applies only when hasBorderline is
            // false.
            adViewAnimator.setStartDelay(1700);
        }
        adViewAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        adViewAnimator.setDuration(500);
        adViewAnimator.start();
    }

    @Override
    public void showDate(Date firstDate) {
        // The formatDayMonth result is split on a space and expected to give day then month; any
        // other number of parts leaves both texts unchanged.
        String[] split = DateUtils.formatDayMonth(firstDate).split(" ");
        if (split != null && split.length == 2) {
            dateMonthText.setText(split[1]);
            dateDateText.setText(split[0]);
        }
    }

    @Override
    public void showAppList(List<AppTrafficRecord> appTrafficList) {
        // Adds one row per record after any rows already present, so a second call appends rather
        // than replaces; a null list adds nothing.
        if (appTrafficList != null) {
            for (AppTrafficRecord item : appTrafficList) {
                View rankItemView = DailyReportItemFactory.createView(item, rankLayout);
                rankLayout.addView(rankItemView);
            }
        }
    }

    @Override
    public void showDays(int days) {
        tipLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        allTipText.setText(R.string.daily_report_no_data);
    }

    @Override
    public void showLoading() {
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void showHourRange(int startH, int endH) {
        // The tip is formatted with the start and end hours in that order.
        String text = getString(R.string.daily_report_dont_reach_time_tip, startH, endH);
        tipLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        allTipText.setText(text);

    }

    @Override
    public void showTotalTraffic(long time) {
        tipLayout.setVisibility(View.VISIBLE);

        // Built once: the duration comes from the first call's time in ms, and later calls reuse
        // that animator and duration, only setting the interpolator again and restarting.
        if (progressAnimator == null){
            progressAnimator = ValueAnimator.ofFloat(0f, 100f);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float fraction = (float) animator.getAnimatedValue();
                    // The value runs from 0 to 100; the bar and the tip both use its integer part,
                    // e.g. 42.7 shows 42.
                    progressBar.setProgress((int) fraction);
                    allTipText.setText(getString(R.string.daily_report_all_tip, (int)fraction));
                }
            });
            progressAnimator.setDuration(time);
        }

        progressAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        progressAnimator.start();
    }

    @Override
    public void hideContent() {
        // Does nothing if showTotalTraffic never ran; otherwise the count stops and the bar jumps
        // to 100.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressBar.setProgress(100);
        }
    }

    @Override
    public void showTotal(String[] data, double total) {
        // The list's rise starts first because its end sets rankShown, which decides the delays
        // once the ad loads.
        showRankLayout();
        // data needs at least two entries, number then unit.
        flowSizeText.setText(data[0]);
        flowUnitsText.setText(data[1]);

        animateFlowSize(total);

        // The ad's loaded callback, set in initViews, is what leads to animateEntrance.
        adView.loadAd();

    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped first so it no longer calls back into views being torn down.
        if(presenter != null){
            presenter.stop();
        }

        if(progressAnimator != null){
            // Listeners are removed before cancel, because cancel would otherwise fire
            // onAnimationEnd and run code such as setStartY or the rankShown update on a destroyed
            // screen.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }

        if(spareAnimator != null) {
            spareAnimator.removeAllUpdateListeners();
            spareAnimator.removeAllListeners();
            spareAnimator.cancel();
        }

        if(flowSizeAnimator != null) {
            flowSizeAnimator.removeAllUpdateListeners();
            flowSizeAnimator.removeAllListeners();
            flowSizeAnimator.cancel();
        }

        if(rankDismissAnimator != null) {
            rankDismissAnimator.removeAllUpdateListeners();
            rankDismissAnimator.removeAllListeners();
            rankDismissAnimator.cancel();
        }

        if(rankTranslateAnimator != null) {
            rankTranslateAnimator.removeAllUpdateListeners();
            rankTranslateAnimator.removeAllListeners();
            rankTranslateAnimator.cancel();
        }

        if(adViewAnimator != null) {
            adViewAnimator.removeAllUpdateListeners();
            adViewAnimator.removeAllListeners();
            adViewAnimator.cancel();
        }

        if(pendingAnimator != null) {
            pendingAnimator.removeAllListeners();
            pendingAnimator.removeAllUpdateListeners();
            pendingAnimator.cancel();
        }

        if (adView != null) {
            adView.unregister3();
        }

        EventBus2.getDefault().unregister(this);
        super.onDestroy();
    }

}
