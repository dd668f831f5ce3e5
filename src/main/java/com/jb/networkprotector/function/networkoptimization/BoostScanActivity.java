/*
 * Runs a scan of running apps through PhoneAppsManager while a looping ValueAnimator plays a
 * scanning animation, then opens BoostAnimActivity and finishes. onResume starts the animator and
 * the scan with this activity as listener. When the scanner calls onCacheSizeReady, the activity
 * reads the running apps and traffic, derives a boost percent, and cleans the cache and kills
 * those apps' processes. It also updates each enabled app's NetBoostStore record, and sets
 * scanDone so the next animation frames fade the animation out. A launch is posted 500 ms later;
 * onPause stops the animator, detaches the listener and cancels that launch, and onResume starts
 * both again.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBoostRecord;
import unnamed.AppInfo2;
import unnamed.NetBoostStore;
import unnamed.PhoneAppsManager;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.ViewUtils;

/**
 * Scans the running apps while showing an animation, then starts the boost animation.
 */
public class BoostScanActivity extends BaseActivity implements PhoneAppsManager.ScanListener{
    private LinearLayout rootLayout;
    private LinearLayout animContainer;
    private ImageView scanIcon;
    private ImageView wifiIcon1;
    private ImageView wifiIcon2;
    private ImageView wifiIcon3;
    private ImageView roundIcon1;
    private ImageView roundIcon2;
    private ImageView roundIcon3;
    private ImageView roundIcon4;
    private TextView scanningText;
    /**
     * Built lazily by startAnimation and set back to null by stopAnimation, so each resume gets a
     * fresh animator with fresh listeners.
     */
    private ValueAnimator animator;
    /**
     * Animated value from the last frame that was applied, used to skip frames that moved less
     * than 0.02.
     */
    private float lastAnimValue;
    /**
     * Set in onCreate and nulled in onDestroy; onResume and onPause use it without a null check,
     * so they rely on that lifecycle order.
     */
    private PhoneAppsManager scanner;
    /**
     * Running apps captured in onCacheSizeReady; null until the scan reports and reused by
     * startBoost.
     */
    ArrayList<AppInfo2> apps;
    /**
     * Set once the scan reports; from then on fadeAnimContainer fades the animation container out.
     */
    private boolean scanDone;
    /**
     * fadeStarted and fadeStartValue record the animated value at the first frame after scanDone,
     * which is the zero point of the container fade.
     */
    private boolean fadeStarted;
    private float fadeStartValue;
    /**
     * Pending delayed launch of BoostAnimActivity; cancelled in onPause so a paused screen does
     * not start the next activity.
     */
    private Runnable launchRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_scan);
        initViews();
        setupBackground();
        scanner = new PhoneAppsManager(TheApplication.getAppContext());
        reportShowStat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation and the scan both restart on every resume, because onPause tears both
        // down.
        startAnimation();
        scanner.scanAllApps(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
        scanner.clearListener();
        // Removes the pending launch if the scan finished but the 500 ms delay has not yet run
        // out.
        TheApplication.cancelMain(launchRunnable);
    }

    @Override
    protected void onDestroy() {
        if (null != scanner) {
            scanner.clearListener();
            scanner = null;
        }
        reportExitStat();
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_boost_scan_root);
        animContainer = (LinearLayout) findViewById(R.id.ll_boost_scan_anim_container);
        final ImageButton backButton = (ImageButton) findViewById(R.id.iv_back);
        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoostScanActivity.super.onBackPressed();
                }
            });
        }
        final TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        if (null != titleTextView) {
            titleTextView.getPaint().setAntiAlias(true);
            titleTextView.setText(R.string.boost_scan_title);
        }
        scanIcon = (ImageView) findViewById(R.id.iv_scan_anim_scan);
        wifiIcon1 = (ImageView) findViewById(R.id.iv_scan_anim_wifi_1);
        wifiIcon2 = (ImageView) findViewById(R.id.iv_scan_anim_wifi_2);
        wifiIcon3 = (ImageView) findViewById(R.id.iv_scan_anim_wifi_3);
        roundIcon1 = (ImageView) findViewById(R.id.iv_scan_anim_round_1);
        roundIcon2 = (ImageView) findViewById(R.id.iv_scan_anim_round_2);
        roundIcon3 = (ImageView) findViewById(R.id.iv_scan_anim_round_3);
        roundIcon4 = (ImageView) findViewById(R.id.iv_scan_anim_round_4);
        scanningText = (TextView) findViewById(R.id.tv_scan_anim_scanning);
        if (null != scanningText) {
            scanningText.getPaint().setAntiAlias(true);
        }
    }

    private void setupBackground() {
        int colorSafeTop = ViewUtils.getColor(this, R.color.home2_bg_safe_start_color);
        int colorSafeBottom = ViewUtils.getColor(this, R.color.home2_bg_safe_end_color);
        final int[] colors = new int[]{
                colorSafeTop,
                colorSafeBottom
        };
        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bgDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Radial gradient centered horizontally and 30% down from the top, going from the start
        // color to the end color.
        bgDrawable.setGradientCenter(0.5f, 0.3f);
        // In onCreate the root has not been through layout yet, so its measured width is normally
        // 0 and the screen height is used instead; if that is also not positive, no background is
        // set.
        int radius = rootLayout.getMeasuredWidth();
        if (radius <= 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);
            radius = screenSize.y;
            if (radius <= 0) {
                return;
            }
        }
        bgDrawable.setGradientRadius(radius);
        ViewUtils.setBackground(rootLayout, bgDrawable);
    }

    private void startAnimation() {
        if (null == animator) {
            // One cycle runs from 0 to 4 over 5000 ms, so one unit of animated value is 1250 ms;
            // the helpers below split the cycle by these units.
            animator = ValueAnimator.ofFloat(0f, 4f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue());
                    // A change of 0.02 is 25 ms of a 5000 ms cycle, so frames closer than that are
                    // skipped. When the cycle wraps from near 4 back to 0 the gap is large, and
                    // the first frame is always applied.
                    if (Math.abs(lastAnimValue - value) < 0.02d) {
                        return;
                    }
                    rotateScanIcon(value);
                    fadeWifiIcon1(value);
                    fadeWifiIcon2(value);
                    fadeWifiIcon3(value);
                    animateRoundIcon1(value);
                    animateRoundIcon2(value);
                    animateRoundIcon3(value);
                    animateRoundIcon4(value);
                    updateScanningText(value);
                    fadeAnimContainer(value);
                    lastAnimValue = value;
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Runs on a new start but not on each repeat, so the container fade is
                    // re-armed only when the animator is rebuilt after a resume.
                    fadeStarted = false;
                    if (null != scanIcon) {scanIcon.setRotation(0f);}
                    if (null != wifiIcon1) {wifiIcon1.setAlpha(0f);}
                    if (null != wifiIcon2) {wifiIcon2.setAlpha(0f);}
                    if (null != wifiIcon3) {wifiIcon3.setAlpha(0f);}
                    if (null != roundIcon1) {roundIcon1.setAlpha(0f);}
                    if (null != roundIcon2) {roundIcon2.setAlpha(0f);}
                    if (null != roundIcon3) {roundIcon3.setAlpha(0f);}
                    if (null != roundIcon4) {roundIcon4.setAlpha(0f);}
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // With an infinite repeat count this runs only when the animation is stopped,
                    // and it leaves the three wifi icons fully shown and the round icons hidden.
                    if (null != scanIcon) {scanIcon.setRotation(0f);}
                    if (null != wifiIcon1) {wifiIcon1.setAlpha(1f);}
                    if (null != wifiIcon2) {wifiIcon2.setAlpha(1f);}
                    if (null != wifiIcon3) {wifiIcon3.setAlpha(1f);}
                    if (null != roundIcon1) {roundIcon1.setAlpha(0f);}
                    if (null != roundIcon2) {roundIcon2.setAlpha(0f);}
                    if (null != roundIcon3) {roundIcon3.setAlpha(0f);}
                    if (null != roundIcon4) {roundIcon4.setAlpha(0f);}
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    /* Nothing to do */
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    /* Nothing to do */
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setStartDelay(500L);
            animator.setDuration(5000L);
            // Infinite restarts keep the animation looping until the scan result launches the next
            // screen or onPause cancels it.
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator.start();
    }

    private void stopAnimation() {
        if (null != animator) {
            // cancel runs while the listeners are still attached, so the end-state icon values
            // above are applied before the listeners are removed.
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator = null;
        }
    }

    private void rotateScanIcon(float animValue) {
        // One full turn per unit, four turns per cycle; for example 2.25 gives 0.25, which is 90
        // degrees.
        final float value = animValue % 1f;
        if (null != scanIcon) {
            scanIcon.setRotation(value * 360f);
        }
    }

    private void fadeWifiIcon1(float animValue) {
        // Dividing by 1.9 stretches the timing: this icon fades in over animated values 0 to 0.95
        // and then stays opaque for the rest of the cycle. For example 0.475 gives 0.25, which is
        // alpha 0.5.
        float value = animValue / 1.9f;
        if (value >= 0 && value < 0.5f) {
            wifiIcon1.setAlpha(((value - 0f)/0.5f * 1.0f));
        } else {
            wifiIcon1.setAlpha(1.0f);
        }
    }

    private void fadeWifiIcon2(float animValue) {
        // Stays hidden until the animated value reaches 1.14, then fades in until 2.09; together
        // with the first and third icons this reveals the bars one after another.
        float value = animValue / 1.9f;
        if (value >= 0 && value < 0.6f) {
            wifiIcon2.setAlpha(0f);
        } else if (value >= 0.6f && value < 1.1f) {
            wifiIcon2.setAlpha(((value - 0.6f)/0.5f * 1.0f));

        } else {
            wifiIcon2.setAlpha(1.0f);
        }
    }

    private void fadeWifiIcon3(float animValue) {
        // Hidden until the animated value reaches 2.375, then fades in until 3.325, so all three
        // bars are visible only in the last part of each cycle.
        float value = animValue / 1.9f;
        if (value >= 0 && value < 1.25f) {
            wifiIcon3.setAlpha(0f);
        } else if (value >= 1.25f && value < 1.75f) {
            wifiIcon3.setAlpha(((value - 1.25f)/0.5f * 1.0f));
        } else {
            wifiIcon3.setAlpha(1.0f);
        }
    }

    private void animateRoundIcon1(float animValue) {
        // Each round icon owns one unit of the four-unit cycle: alpha rises over the first 0.4,
        // holds for 0.2, falls over the last 0.4, and scale grows from 0 to 1 across the unit.
        // Outside its unit the icon is hidden and has scale 0.
        float value = animValue % 4f;
        if (value >= 0 && value < 0.4f) {
            roundIcon1.setAlpha(((value - 0f)/0.4f * 1.0f));
        } else if (value >= 0.4f && value < 0.6f) {
            roundIcon1.setAlpha(1.0f);
        } else if (value >= 0.6f && value < 1.0f) {
            roundIcon1.setAlpha(1.0f - ((value - 0.6f)/0.39999998f * 1.0f));
        } else {
            roundIcon1.setAlpha(0.0f);
        }
        if (value >= 0 && value < 1.0f) {
            roundIcon1.setScaleX(((value - 0f)/1.0f * 1.0f));
            roundIcon1.setScaleY(((value - 0f)/1.0f * 1.0f));
        } else {
            roundIcon1.setScaleX(0.0f);
            roundIcon1.setScaleY(0.0f);
        }
    }

    private void animateRoundIcon2(float animValue) {
        float value = animValue % 4f;
        // This is the second unit of the cycle; for example at 1.8 alpha is 1 - 0.2/0.4 = 0.5 and
        // scale is 0.8.
        if (value >= 1f && value < 1.4f) {
            roundIcon2.setAlpha(((value - 1f)/0.39999998f * 1.0f));
        } else if (value >= 1.4f && value < 1.6f) {
            roundIcon2.setAlpha(1.0f);
        } else if (value >= 1.6f && value < 2.0f) {
            roundIcon2.setAlpha(1.0f - ((value - 1.6f)/0.39999998f * 1.0f));
        } else {
            roundIcon2.setAlpha(0.0f);
        }
        if (value >= 1f && value < 2.0f) {
            roundIcon2.setScaleX(((value - 1f)/1.0f * 1.0f));
            roundIcon2.setScaleY(((value - 1f)/1.0f * 1.0f));
        } else {
            roundIcon2.setScaleX(0.0f);
            roundIcon2.setScaleY(0.0f);
        }
    }

    private void animateRoundIcon3(float animValue) {
        float value = animValue % 4f;
        // This is the third unit of the cycle, with the same rise, hold, fall and scale pattern
        // offset by 2.
        if (value >= 2f && value < 2.4f) {
            roundIcon3.setAlpha(((value - 2f)/0.4000001f * 1.0f));
        } else if (value >= 2.4f && value < 2.6f) {
            roundIcon3.setAlpha(1.0f);
        } else if (value >= 2.6f && value < 3.0f) {
            roundIcon3.setAlpha(1.0f - ((value - 2.6f)/0.4000001f * 1.0f));
        } else {
            roundIcon3.setAlpha(0.0f);
        }
        if (value >= 2f && value < 3.0f) {
            roundIcon3.setScaleX(((value - 2f)/1.0f * 1.0f));
            roundIcon3.setScaleY(((value - 2f)/1.0f * 1.0f));
        } else {
            roundIcon3.setScaleX(0.0f);
            roundIcon3.setScaleY(0.0f);
        }
    }

    private void animateRoundIcon4(float animValue) {
        float value = animValue % 4f;
        // This is the fourth unit of the cycle, ending as the animator restarts at 0, where the
        // first icon takes over.
        if (value >= 3f && value < 3.4f) {
            roundIcon4.setAlpha(((value - 3f)/0.4000001f * 1.0f));
        } else if (value >= 3.4f && value < 3.6f) {
            roundIcon4.setAlpha(1.0f);
        } else if (value >= 3.6f && value < 4.0f) {
            roundIcon4.setAlpha(1.0f - ((value - 3.6f)/0.4000001f * 1.0f));
        } else {
            roundIcon4.setAlpha(0.0f);
        }
        if (value >= 3f && value < 4.0f) {
            roundIcon4.setScaleX(((value - 3f)/1.0f * 1.0f));
            roundIcon4.setScaleY(((value - 3f)/1.0f * 1.0f));
        } else {
            roundIcon4.setScaleX(0.0f);
            roundIcon4.setScaleY(0.0f);
        }
    }

    private void updateScanningText(float animValue) {
        // The text loops every 1.8 units (2250 ms), which does not line up with the 4-unit cycle.
        // For example 2.0 gives 0.2, which shows the first scanning text.
        float value = animValue % 1.8f;
        if (value >= 0 && value < 0.4f) {
            scanningText.setText(R.string.boost_scan_scanning_1);
        } else if (value >= 0.4f && value < 0.9f) {
            scanningText.setText(R.string.boost_scan_scanning_2);
        } else if (value >= 0.9f && value < 1.5f) {
            scanningText.setText(R.string.boost_scan_scanning_3);
        } else {
            scanningText.setText(R.string.boost_scan_scanning_0);
        }
    }

    private void fadeAnimContainer(float animValue) {
        if (scanDone) {
            if (!fadeStarted) {
                fadeStarted = true;
                this.fadeStartValue = animValue;
            }
            // Adding 5 before taking the remainder keeps the elapsed value positive when the
            // animator restarts below the start value. For example, with a start of 3.8, a later
            // value of 0.1 gives 1.3, so alpha is 0, and 3.9 gives 0.1, so alpha is 0.8.
            float value = (animValue + 5f - this.fadeStartValue) % 5f;
            if (value >= 0 && value < 0.5f) {
                // The container fades to transparent over 0.5 units (625 ms) after the first frame
                // following the scan result, and then stays hidden.
                animContainer.setAlpha(1f - ((value - 0f)/0.5f * 1.0f));
            } else {
                animContainer.setAlpha(0.0f);
            }
        }
    }

    private void launchAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    @Override
    public void onCacheSizeReady() {
        // Sole completion path: the other listener callbacks are empty, so only this one moves the
        // screen on.
        apps = scanner.getRunningApps();
        long totalTraffic = scanner.getTotalTraffic();
        long runningTraffic = scanner.getRunningTraffic();
        int boostPercent = calcBoostPercent(runningTraffic, totalTraffic);
        final Intent intent = new Intent(this, BoostAnimActivity.class);
        intent.putExtra("is_power_boost", false);
        intent.putExtra("param_key_optimize_percent", boostPercent);
        intent.putExtra("clear_sys_cache", true);
        intent.putExtra("boost_percent", boostPercent);
        // The package list extra is added only when apps were found; otherwise BoostAnimActivity
        // gets no target list.
        if (null != apps && !apps.isEmpty()) {
            int size = apps.size();
            ArrayList<String> pkgs = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                pkgs.add(apps.get(i).packageName);
            }
            intent.putExtra("target_apps", pkgs);
        }
        // Set before the launch is posted so the remaining frames fade the animation container out
        // during the 500 ms delay.
        scanDone = true;
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchAndFinish(intent);
            }
        };
        TheApplication.postToMainDelayed(launchRunnable, 500L);
        // Cleaning and killing run right away, while the launch waits on the delayed runnable.
        startBoost();
    }

    private int calcBoostPercent(long runningTraffic, long totalTraffic) {
        int boostPercent;
        // No running traffic gives 2. Zero total or running above total gives 3, which also avoids
        // dividing by zero. Otherwise the running share of total, in percent, is divided by 8 and
        // clamped to 3 to 10. For example 400 of 1000 gives 40 / 8 = 5, and 1000 of 1000 gives 100
        // / 8 = 12, which is clamped to 10.
        if (runningTraffic == 0L) {
            boostPercent = 2;
        } else if (totalTraffic == 0L || runningTraffic > totalTraffic) {
            boostPercent = 3;
        } else {
            long rawPercent = runningTraffic * 100L / totalTraffic / 8L;
            long percent = rawPercent > 10L ? 10L : rawPercent < 3L ? 3L : rawPercent;
            boostPercent = (int) percent;
        }
        return boostPercent;
    }

    private void startBoost() {
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
        // Records when this boost ran, in epoch milliseconds, under the home page boost key.
        configStore.putLong("key_last_home_page_boost", System.currentTimeMillis());
        // Detaching first stops further scanner callbacks while the cache is cleaned and processes
        // are killed.
        scanner.clearListener();
        scanner.cleanCache();
        if (null != apps) {
            final List<String> packages = new ArrayList<>();
            for (AppInfo2 appInfo : apps) {
                packages.add(appInfo.packageName);
            }
            // Every app from the scan is passed, enabled or not, while the record update below
            // skips apps that are not enabled.
            scanner.killProcesses(packages);
            updateAppStats(apps, true);
        }
    }

    private void updateAppStats(@NonNull List<AppInfo2> apps, boolean boost) {
        // Nothing is read from or written to the store for an empty list.
        if (apps.isEmpty()) {
            return;
        }
        final NetBoostStore netBoostStore = AppServices.getInstance().getNetBoostStore();
        for (int i = 0, size = apps.size() ; i < size ; i++) {
            AppInfo2 appInfo = apps.get(i);
            if (appInfo.enabled) {
                // Reuses the stored record for this package or starts a new one with the label and
                // package name, so the counters build up across boosts.
                AppBoostRecord appStats = netBoostStore.getAppBoost(appInfo.packageName);
                if (null == appStats) {
                    appStats = new AppBoostRecord();
                    appStats.appName = appInfo.label;
                    appStats.packageName = appInfo.packageName;
                }
                // This-time usage is overwritten, while all-time usage and total data size keep
                // adding up over every boost.
                appStats.dataUsageThisTime = appInfo.traffic;
                appStats.dataUsageAllTime += appInfo.traffic;
                appStats.totalDataSize += appInfo.dataSize;
                // Here boost is always true, so the common counter and current time are updated.
                // The other branch stamps the current time plus 8 s per app in the list; for
                // example 3 apps gives now plus 24000 ms.
                if (boost) {
                    ++appStats.commonBoostCount;
                    appStats.commonBoostTime = System.currentTimeMillis();
                } else {
                    ++appStats.powerBoostCount;
                    appStats.powerBoostTime = System.currentTimeMillis() + (size * 8 * 1000);
                }
                netBoostStore.saveAppBoost(appStats);
            }
        }
    }

    private void reportShowStat() {
        // Uploads a show event once per creation; reportExitStat sends the matching exit event
        // from onDestroy.
        Statistics101Bean bean101 = Statistics101Bean.create();
        bean101.operateId = "f000_syboost_zhanshi";
        StatsUploader.upload101(bean101);
    }

    private void reportExitStat() {
        Statistics101Bean bean101 = Statistics101Bean.create();
        bean101.operateId = "f000_syboost_exit";
        StatsUploader.upload101(bean101);
    }

    /**
     * Progress callbacks from the scanner are ignored; the screen reacts only to onCacheSizeReady.
     */
    @Override
    public void onCacheSizeUpdated(String sizeText) {
        /* Nothing to do */
    }

    @Override
    public void onAppsFound() {
        /* Nothing to do */
    }

    @Override
    public void onNoAppsFound() {
        /* Nothing to do */
    }

}
