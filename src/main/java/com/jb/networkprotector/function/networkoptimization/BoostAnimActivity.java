/*
 * Runs the boost screen in one of two modes chosen by the is_power_boost intent extra, then opens
 * BoostResultActivity and finishes. In the plain mode one ValueAnimator runs a value from 0 to 5,
 * and each update is passed to the animate* helpers, each of which maps that value onto the scale,
 * rotation, alpha or text of one view; when the animator ends, the result screen opens. In the
 * power mode the animated layout is hidden and a PowerBoostView is shown. The target package list
 * is then used up from the front: one launch at the start, then one more per
 * BoostAccessibilityService callback after a one-second delay, until the list is empty. Both paths
 * set totalCount before the list is used up, and onDestroy releases the animator, the handler and
 * the event-bus registration.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkprotector.function.networkoptimization.accessibility.NextAppCallback;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;

import unnamed.AdIdHelper;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;

public class BoostAnimActivity extends BaseActivity {

    /**
     * Read from the intent; when true it adds one to totalCount, and both finish methods subtract
     * that one again to get the killed-app count.
     */
    private boolean clearSysCache;
    /**
     * Also set to true by the power view's onShown callback; onHomePressed uses it to pick which
     * quit event to report.
     */
    private boolean isPowerBoost; // 强力加速/普通加速
    /**
     * May be null when the extra is absent; in power mode each launched package is removed from
     * the front, so after that flow starts this is no longer the full list.
     */
    private ArrayList<String> targetApps; // 强力加速的杀后台目标app
    /**
     * Not used by the animation; it is passed unchanged to the result screen as boost_value.
     */
    private int boostPercent;
    /**
     * Number of target packages plus one when clearing the cache, fixed before targetApps is used
     * up. Example: 3 packages with clearSysCache gives 4, reported as 3 killed apps.
     */
    private int totalCount;

    private LinearLayout rootLayout;
    private FrameLayout appContainer;
    private View round1View;
    private View round2View;
    private ImageView ring1View; // 线条环，顺时针转
    private ImageView ring2View; // 线条环
    private TextView processText;
    private TextView descText;

    /**
     * One ImageView per target package, in list order and invisible at first; animateAppIcons
     * animates at most the first five, and animateCounter counts up to this list's size.
     */
    ArrayList<ImageView> appIcons = new ArrayList<>();

    private ValueAnimator ringAnimator;
    /**
     * Created in onCreate and set to null in onDestroy after its pending callbacks are removed, so
     * no power-boost step runs or is posted after the activity is destroyed.
     */
    private Handler handler;

    /**
     * Last value that was actually drawn; it starts at 0, so any update within 0.02 of it is
     * skipped, including the very first frames near 0.
     */
    private float lastAnimValue;

    /**
     * Only set in power mode; it is told about each package through onAppStopped and ends the flow
     * through its onHidden callback.
     */
    private BoostViewBase boostTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_boost);

        EventBus2.init(getApplicationContext());
        // Paired with the unregister call in onDestroy.
        EventBus2.getInstance().register((Object) this);

        // The extras must be read before bindViews, because descText's text depends on whether
        // targetApps is null and on its size.
        Intent intent = getIntent();
        isPowerBoost = intent.getBooleanExtra("is_power_boost", false);
        clearSysCache = intent.getBooleanExtra("clear_sys_cache", false);
        boostPercent = intent.getIntExtra("boost_percent", 0);
        targetApps = intent.getStringArrayListExtra("target_apps");

        handler = new Handler();

        bindViews();

        if (isPowerBoost) {
            startAccessibilityBoost();
        } else {
            startBoostAnimation();
        }
    }

    /**
     * Power mode. The animated layout stays hidden, and the flow ends only when boostTask reports
     * onHidden, which leads to finishWithPowerBoost.
     */
    private void startAccessibilityBoost() {
        rootLayout.setVisibility(View.INVISIBLE);

        boostTask = new PowerBoostView(TheApplication.getAppContext(), clearSysCache, targetApps, boostPercent);
        // onShown sets the mode flag again, and onHidden opens the result screen with entrance 3.
        boostTask.setListener(new BoostViewBase.BoostViewListener() {
            @Override
            public void onShown() {
                isPowerBoost = true;
            }

            @Override
            public void onHidden() {
                finishWithPowerBoost();
            }
        });
        if (null != boostTask) {
            boostTask.show();
        }

        // Computed before any package is removed below, so it reflects the original list size.
        totalCount = (targetApps == null) ? 0 : targetApps.size();
        if (clearSysCache) {
            totalCount++;
        }

        if (targetApps != null && targetApps.size() > 0) {
            // 强力加速执行杀后台操作
            BoostAccessibilityService.setNextCallback(new NextAppCallback() {
                // Each callback from the service posts one step with a 1000 ms delay. The step
                // launches the package now at the head of the list, reports it to boostTask and
                // removes it. Once the list is empty, the next callback clears itself instead.
                @Override
                public void onNextApp() {
                    // The handler is null after onDestroy, so late callbacks do nothing.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (targetApps != null && targetApps.size() > 0) {
                                    Logger.debug("BoostAnimActivity", "强力加速完成一次回调" + targetApps.get(0));
                                    BoostAccessibilityService.backAndLaunchApp(TheApplication.getAppContext(), targetApps.get(0));
                                    // The same head package that was just launched is reported as
                                    // stopped before it is removed, so the order of these three
                                    // calls matters.
                                    boostTask.onAppStopped(targetApps.get(0));
                                    targetApps.remove(0);
                                } else {
                                    BoostAccessibilityService.clearNextCallback();
                                }
                            }
                        }, 1000);
                    }
                }
            });
            // The first package is launched at once, without the delay, and removed, so the first
            // callback step starts from the second package.
            BoostAccessibilityService.backAndLaunchApp(TheApplication.getAppContext(), targetApps.get(0));
            targetApps.remove(0);
        }

        reportEvent("f000_speed_str", null, null);
    }

    /**
     * Plain mode. A 0-to-5 value drives every view through the animate* helpers, and the end of
     * the animation opens the result screen with entrance 2.
     */
    private void startBoostAnimation() {
        // Any earlier animator is dropped so that only one set of listeners drives the views.
        if (ringAnimator != null) {
            ringAnimator.cancel();
            ringAnimator.removeAllUpdateListeners();
            ringAnimator.removeAllListeners();
            ringAnimator = null;
        }

        // 延迟0.5s启动，动画时长5s
        ringAnimator = ValueAnimator.ofFloat(0, 5.0f);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every helper receives the same value, and all of them are skipped together when
                // the change since the last drawn frame is under 0.02.
                float value = (float) (animation.getAnimatedValue());
                // 动画变化不大时跳过
                if (Math.abs(lastAnimValue - value) >= 0.02) {
                    animateRound1(value);
                    animateRound2(value);
                    animateRing1(value);
                    animateRing2(value);
                    animateAppIcons(value);
                    animateCounter(value);
                    animateDesc(value);

                    lastAnimValue = value;
                }
            }
        });
        // onAnimationStart runs after the 500 ms start delay and puts every view into its zero
        // state; the update helpers then take over from there.
        ringAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                }

                // 圆环1初始值
                if (round1View != null) {
                    round1View.setScaleX(0.0f);
                    round1View.setScaleY(0.0f);
                    round1View.setRotation(0);
                }

                // 圆环2初始值
                if (round2View != null) {
                    round2View.setScaleX(0.0f);
                    round2View.setScaleY(0.0f);
                    round2View.setRotation(0);
                }

                // 顺时针旋转的环初始值
                if (ring1View != null) {
                    ring1View.setRotation(0);
                    ring1View.setAlpha(0.0f);
                }

                // 线条环2初始值
                if (ring2View != null) {
                    ring2View.setScaleX(0.0f);
                    ring2View.setScaleY(0.0f);
                    ring2View.setRotation(0);
                    ring2View.setAlpha(0.0f);
                }

                // 计数初始值
                if (processText != null) {
                    // The counter is only made visible when there is at least one target package;
                    // its alpha is still reset either way.
                    if (targetApps != null && targetApps.size() > 0) {
                        processText.setVisibility(View.VISIBLE);
                    }
                    processText.setAlpha(0.0f);
                }

                // 提示初始值
                if (descText != null) {
                    descText.setVisibility(View.VISIBLE);
                    descText.setAlpha(0.0f);
                    // The description starts 44 dp below its place, and animateDesc moves it back
                    // up to its place.
                    descText.setTranslationY(AdIdHelper.dipToPx(44, TheApplication.getAppContext()));
                }
            }

            // Only a normal end leads here; cancelAnimator removes the listeners before
            // cancelling, so cancelling in onDestroy does not open the result screen.
            @Override
            public void onAnimationEnd(Animator animation) {
                finishWithNetworkBoost();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ringAnimator.setInterpolator(new AccelerateInterpolator());
        ringAnimator.setStartDelay(500);
        ringAnimator.setDuration(5000);
        ringAnimator.start();

        // Same count rule as in power mode; this list is not used up here, so the count stays
        // equal to the list size, plus one for the cache.
        totalCount = (targetApps == null) ? 0 : targetApps.size();
        if (clearSysCache) {
            totalCount++;
        }

        // Builds one icon view per package, in list order, while the animator waits out its start
        // delay.
        if (targetApps != null) {
            if (appIcons != null) {
                appIcons.clear();
            }
            PackageManager pm = TheApplication.getAppContext().getPackageManager();
            Drawable drawable;
            // 获取app的logo对象
            for (String packageName : targetApps) {
                try {
                    drawable = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A package whose icon cannot be found still gets an icon slot, using the
                    // default activity icon, so the number of icons always matches the number of
                    // packages.
                    drawable = pm.getDefaultActivityIcon();
                }
                addAppIcon(drawable);
            }
        }

        reportEvent("f000_syboost_zhanshi", null, null);
    }

    @Override
    protected void onDestroy() {
        if (appIcons != null) {
            appIcons.clear();
        }

        // Listeners are removed before cancel, so cancelling does not fire onAnimationEnd and its
        // finish call.
        cancelAnimator();

        if (handler != null) {
            // Drops the pending delayed power-boost steps, and the null check in onNextApp stops
            // any new ones from being posted.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        EventBus2.getInstance().unregister(this);

        super.onDestroy();

        reportEvent("f000_syboost_exit", null, null);
    }

    private void cancelAnimator() {
        if (ringAnimator != null) {
            ringAnimator.removeAllListeners();
            ringAnimator.removeAllUpdateListeners();
            ringAnimator.cancel();
            ringAnimator = null;
        }
    }

    /**
     * Looks up each view. Most views get null checks in the start callback but not in the animate*
     * helpers, so the layout is expected to contain them all.
     */
    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);

        appContainer = (FrameLayout) findViewById(R.id.fl_common_boost_app_container);

        round1View = findViewById(R.id.view_common_boost_round1);
        round2View = findViewById(R.id.view_common_boost_round2);

        ring1View = (ImageView) findViewById(R.id.iv_common_boost_ring1);
        ring2View = (ImageView) findViewById(R.id.iv_common_boost_ring2);

        processText = (TextView) findViewById(R.id.tv_common_boost_process);
        if (processText != null) {
            processText.getPaint().setAntiAlias(true);
        }

        descText = (TextView) findViewById(R.id.tv_common_boost_desc);
        if (descText != null) {
            descText.getPaint().setAntiAlias(true);
            // With a list the text shows the package count, and without one it shows the
            // cache-cleaning text.
            if (targetApps != null) {
                descText.setText(getString(R.string.app_are_using_network, targetApps.size()));
            } else {
                descText.setText(getString(R.string.clean_cache));
            }
        }
    }

    /**
     * Reports a quit event for the current mode; the "3" goes into the bean's entrance field.
     */
    @Override
    protected void onHomePressed() {
        if (isPowerBoost) {
            reportEvent("t000_speed_str_quit", "3", null);
        } else {
            reportEvent("t000_speed_nor_quit", "3", null);
        }
    }

    /**
     * Every icon gets the same 200 dp left margin and starts transparent, so they sit on top of
     * each other until animateAppIcons moves them one at a time.
     */
    private void addAppIcon(Drawable drawable) {
        ImageView imageView = new ImageView(BoostAnimActivity.this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                AdIdHelper.dipToPx(48, TheApplication.getAppContext()),
                AdIdHelper.dipToPx(48, TheApplication.getAppContext()));
        lp.setMargins(AdIdHelper.dipToPx(200, TheApplication.getAppContext()), 0, 0, 0);
        imageView.setLayoutParams(lp);
        imageView.setImageDrawable(drawable);
        imageView.setAlpha(0.0f);
        appContainer.addView(imageView);
        appIcons.add(imageView);
    }

    /**
     * 结束普通网络加速动画，跳转到结果页
     */
    private void finishWithNetworkBoost() {
        ConfigStore.getInstance(TheApplication.getAppContext())
                .putLong("key_last_network_boost_time", System.currentTimeMillis());

        // 网络加速结束后要减1，因为clearSysCache会++
        int killedAppCount = (clearSysCache ? totalCount - 1 : totalCount);

        // killedAppCount comes from the comment's rule above. Example: 2 packages plus cache gives
        // totalCount 3 and reports 2.
        Intent intent = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
        intent.putExtra("boost_value", boostPercent);
        intent.putExtra("killed_app_count", killedAppCount);
        intent.putExtra("clear_sys_cache", clearSysCache);
        // Entrance 2 marks the plain path, and finishWithPowerBoost sends 3.
        intent.putExtra("entrance", 2);
        startActivity(intent);

        finish();
    }

    /**
     * 结束强力网络加速，跳转到结果页
     */
    private void finishWithPowerBoost() {
        // The power path stores its own time key, separate from the plain path's key.
        ConfigStore.getInstance(TheApplication.getAppContext())
                .putLong("key_last_power_boost_time", System.currentTimeMillis());

        // 强力加速结束后要减1，因为clearSysCache会++
        int killedAppCount = (clearSysCache ? totalCount - 1 : totalCount);

        // Same extras as the plain path, except entrance is 3.
        Intent intent = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
        intent.putExtra("boost_value", boostPercent);
        intent.putExtra("killed_app_count", killedAppCount);
        intent.putExtra("clear_sys_cache", clearSysCache);
        intent.putExtra("entrance", 3);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The empty override leaves out the super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 圆环1
     */
    private void animateRound1(float value) {
        // The value never goes above 5, so the modulo only matters at exactly 5.0, where it wraps
        // to 0 and the scale and alpha below both become 0.
        value = (value % 5.0f);
        // 0.5s增大,2.75s最大,0.25s缩小,1s略增大,0.5s归零
        if (value >= 0.0f && value < 0.5f) {
            // The scale grows straight from 0 to 1 over 0 to 0.5; at 0.25 it is 0.5.
            round1View.setScaleX((value - 0.0f) / 0.5f * 1.0f);
            round1View.setScaleY((value - 0.0f) / 0.5f * 1.0f);
        } else if (value >= 0.0f && value < 3.25f) {
            // Only reached for values from 0.5 to 3.25, because the first branch takes the values
            // below 0.5.
            round1View.setScaleX(1.0f);
            round1View.setScaleY(1.0f);
        } else if (value >= 3.25f && value < 3.5f) {
            // Shrinks by 0.42 over 0.25 units. Example: 3.375 gives 1 - 0.5*0.42 = 0.79, ending at
            // 0.58.
            round1View.setScaleX(1.0f - (value - 3.25f) / 0.25f * 0.42f);
            round1View.setScaleY(1.0f - (value - 3.25f) / 0.25f * 0.42f);
        } else if (value >= 3.5f && value < 4.5f) {
            // Grows back from 0.58 to 0.70 over one unit, which is where the next branch starts
            // from.
            round1View.setScaleX(0.58f + (value - 3.5f) / 1.0f * 0.12f);
            round1View.setScaleY(0.58f + (value - 3.5f) / 1.0f * 0.12f);
        } else if (value >= 4.5f && value < 5.0f) {
            // Goes from 0.7 to 0 over the last half unit.
            round1View.setScaleX(0.7f - (value - 4.5f) / 0.5f * 0.7f);
            round1View.setScaleY(0.7f - (value - 4.5f) / 0.5f * 0.7f);
        }

        // 0.5s出现，之后保持
        if (value >= 0.0f && value < 0.5f) {
            round1View.setAlpha((value - 0.0f) / 0.5f * 1.0f);
        } else {
            round1View.setAlpha(1.0f);
        }
    }

    /**
     * 圆环2
     */
    private void animateRound2(float value) {
        value = (value % 5.0f);
        // 0~0.5s增大到原始值，0.5~4.1s呼吸，4.1~4.5s缩小到0.7，4.5~5s归零
        if (value >= 0.0f && value < 0.5f) {
            round2View.setScaleX((value - 0.0f) / 0.5f * 1.0f);
            round2View.setScaleY((value - 0.0f) / 0.5f * 1.0f);
        } else if (value >= 0.0f && value < 4.1f) {
            // 呼吸效果，周期是0.9s
            float temp = value % 0.9f;
            // temp is the position inside a 0.9-unit cycle. In the first half the scale goes down
            // from 1 to 0.7, and in the second half it goes back up. Example: value 1.0 gives temp
            // 0.1 and scale of about 0.933.
            if (temp >= 0.0f && temp < 0.45f) {
                round2View.setScaleX(1.0f - (temp - 0.0f) / 0.45f * 0.3f);
                round2View.setScaleY(1.0f - (temp - 0.0f) / 0.45f * 0.3f);
            } else {
                round2View.setScaleX(0.7f + (temp - 0.45f) / 0.45f * 0.3f);
                round2View.setScaleY(0.7f + (temp - 0.45f) / 0.45f * 0.3f);
            }
        } else if (value >= 4.1f && value < 4.5f) {
            // Starts at 1 at 4.1 and reaches 0.7 at 4.5, where the final shrink to 0 begins.
            round2View.setScaleX(1.0f - (value - 4.1f) / (4.5f - 4.1f) * 0.3f);
            round2View.setScaleY(1.0f - (value - 4.1f) / (4.5f - 4.1f) * 0.3f);
        } else if (value >= 4.5f && value < 5.0f) {
            round2View.setScaleX(0.7f - (value - 4.5f) / 0.5f * 0.7f);
            round2View.setScaleY(0.7f - (value - 4.5f) / 0.5f * 0.7f);
        }

        // 0.5s出现，保持到3.25s
        if (value >= 0.0f && value < 0.5f) {
            // After 3.25 no alpha is set, so the view keeps alpha 1 until the scale reaches 0.
            round2View.setAlpha((value - 0.0f) / 0.5f * 1.0f);
        } else if (value >= 0.0f && value < 3.25f) {
            round2View.setAlpha(1.0f);
        }
    }

    /**
     * 顺时针的线条环
     */
    private void animateRing1(float value) {
        // Alpha stays 0 until 0.3, rises over 0.4 units, holds, and then fades out by 3.5.
        value = (value % 5.0f);
        // 0.3s消失,0.4s出现,保持到3.2s,0.3s消失
        if (value >= 0.0f && value < 0.3f) {
            ring1View.setAlpha(0.0f);
        } else if (value >= 0.3f && value < 0.7f) {
            // The divisor is the float width of the interval from 0.3 to 0.7, so alpha reaches 1
            // at 0.7.
            ring1View.setAlpha((value - 0.3f) / 0.39999998f * 1.0f);
        } else if (value >= 0.7f && value < 3.2f) {
            ring1View.setAlpha(1.0f);
        } else if (value >= 3.2f && value < 3.5f) {
            ring1View.setAlpha(1.0f - (value - 3.2f) / 0.29999995f * 1.0f);
        }

        // 顺时针旋转
        if (value >= 0.0f && value < 3.2f) {
            // Turns 455 degrees over 0 to 3.2; at 1.6 the rotation is 227.5.
            ring1View.setRotation((value - 0.0f) / 3.2f * 455.0f);
        } else if (value >= 3.2f && value < 3.5f) {
            // Adds 625 degrees over 0.3 units, so the rotation ends at 1080 at 3.5, when alpha
            // reaches 0. After 3.5 nothing is set, so the ring stays hidden.
            ring1View.setRotation((value - 3.2f) / 0.29999995f * 625.0f + 455.0f);
        }
    }

    /**
     * 第二个线条环
     */
    private void animateRing2(float value) {
        // Hidden until 0.5, fades in by 0.7, stays fully visible until 4.5, and fades out with its
        // scale over the last half unit.
        value = (value % 5.0f);
        // 0.5s消失,0.2s出现，2.7s旋转两圈,1.8s旋转4个圈,0.5s消失
        if (value >= 0.0f && value < 0.5f) {
            ring2View.setAlpha(0.0f);
        } else if (value >= 0.5f && value < (0.5f + 0.2f)) {
            ring2View.setAlpha((value - 0.5f) / (0.5f + 0.2f - 0.5f) * 1.0f);
        } else if (value >= (0.5f + 0.2f) && value < 4.5f) {
            ring2View.setAlpha(1.0f);
        } else if (value >= 4.5f && value < 5.0f) {
            ring2View.setAlpha(1.0f - (value - 4.5f) / 0.5f * 1.0f);
        }

        // 旋转
        if (value >= 0.0f && value < 0.5f) {
            // Rotation stays at 0 while the ring is hidden.
            ring2View.setRotation(0.0f);
        } else if (value >= 0.5f && value < 3.2f) {
            // Two turns over 2.7 units; at 1.85 the rotation is 360.
            ring2View.setRotation((value - 0.5f) / 2.7f * 720.0f);
        } else if (value >= 3.2f && value < 5.0f) {
            // Four more turns over the last 1.8 units, ending at 2160 degrees.
            ring2View.setRotation(720.0f + (value - 3.2f) / 1.8f * 1440.0f);
        }

        // 缩放
        if (value >= 0.0f && value < 4.5f) {
            ring2View.setScaleX(1);
            ring2View.setScaleY(1);
        } else if (value >= 4.5f && value < 5.0f) {
            // Scale goes from 1 to 0 over 4.5 to 5.0; at 4.75 it is 0.5.
            ring2View.setScaleX(1 - (value - 4.5f) / (5.0f - 4.5f));
            ring2View.setScaleY(1 - (value - 4.5f) / (5.0f - 4.5f));
        } else {
            ring2View.setScaleX(0);
            ring2View.setScaleY(0);
        }
    }

    /**
     * 应用图标依次移出
     */
    private void animateAppIcons(float value) {
        // 0.5s后应用图标开始依次移出
        value = (value - 0.5f) % 4.5f;

        // app图标移动距离
        int appMoveDistance = AdIdHelper.dipToPx(200, TheApplication.getAppContext());
        // The values below are in animation units after the 0.5 offset. Because the float modulo
        // keeps the sign, values under 0.5 become negative and match no branch, so the icons stay
        // hidden during that time.
        int count = appIcons.size();
        // 一共显示的个数，最多5个
        int step = Math.min(count, 5);
        // The 4.5 units are split evenly among up to five icons. Example: 3 icons gives a stepGap
        // of 1.5. With no icons the gap is infinite, and the first branch then does nothing
        // because count is 0.
        float stepGap = 4.5f / step;

        // Each slot is split into thirds. In the first third the icon moves half the distance left
        // while fading in, in the middle third it holds, and in the last third it moves the other
        // half while fading out.
        if (value >= 0.0f && value < stepGap * 1) {
            if (count > 0) {
                ImageView icon = appIcons.get(0);
                // The distance is an int halved with integer division, so an odd pixel count loses
                // half a pixel.
                if (value >= 0.0f && value < stepGap * 1 * 1 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2 * ((value - 0.0f) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha((value - 0.0f) / (stepGap * 1 * 1 / 3) * 1.0f);
                } else if (value >= stepGap * 1 * 1 / 3 && value < stepGap * 1 * 2 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2);
                    icon.setAlpha(1.0f);
                } else if (value >= stepGap * 1 * 2 / 3 && value <= stepGap * 1) {
                    icon.setTranslationX(-appMoveDistance / 2 - appMoveDistance / 2 * ((value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha(1 - (value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3) * 1.0f);
                }
            }

        } else if (value >= stepGap * 1 && value < stepGap * 2) {
            if (count > 1) {
                // The previous icon's alpha is forced to 0 in case the last frame of its slot was
                // skipped before it reached full transparency.
                appIcons.get(0).setAlpha(0.0f);
                ImageView icon = appIcons.get(1);
                // The value is shifted to the start of this slot so that the same third-based
                // formulas apply to each icon.
                value = value - stepGap * 1;
                if (value >= 0.0f && value < stepGap * 1 * 1 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2 * ((value - 0.0f) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha((value - 0.0f) / (stepGap * 1 * 1 / 3) * 1.0f);
                } else if (value >= stepGap * 1 * 1 / 3 && value < stepGap * 1 * 2 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2);
                    icon.setAlpha(1.0f);
                } else if (value >= stepGap * 1 * 2 / 3 && value <= stepGap * 1) {
                    icon.setTranslationX(-appMoveDistance / 2 - appMoveDistance / 2 * ((value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha(1 - (value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3) * 1.0f);
                }
            }

        } else if (value >= stepGap * 2 && value < stepGap * 3) {
            if (count > 2) {
                appIcons.get(1).setAlpha(0.0f);
                ImageView icon = appIcons.get(2);
                value = value - stepGap * 2;
                if (value >= 0.0f && value < stepGap * 1 * 1 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2 * ((value - 0.0f) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha((value - 0.0f) / (stepGap * 1 * 1 / 3) * 1.0f);
                } else if (value >= stepGap * 1 * 1 / 3 && value < stepGap * 1 * 2 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2);
                    icon.setAlpha(1.0f);
                } else if (value >= stepGap * 1 * 2 / 3 && value <= stepGap * 1) {
                    icon.setTranslationX(-appMoveDistance / 2 - appMoveDistance / 2 * ((value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha(1 - (value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3) * 1.0f);
                }
            }

        } else if (value >= stepGap * 3 && value < stepGap * 4) {
            if (count > 3) {
                appIcons.get(2).setAlpha(0.0f);
                ImageView icon = appIcons.get(3);
                value = value - stepGap * 3;
                if (value >= 0.0f && value < stepGap * 1 * 1 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2 * ((value - 0.0f) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha((value - 0.0f) / (stepGap * 1 * 1 / 3) * 1.0f);
                } else if (value >= stepGap * 1 * 1 / 3 && value < stepGap * 1 * 2 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2);
                    icon.setAlpha(1.0f);
                } else if (value >= stepGap * 1 * 2 / 3 && value <= stepGap * 1) {
                    icon.setTranslationX(-appMoveDistance / 2 - appMoveDistance / 2 * ((value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha(1 - (value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3) * 1.0f);
                }
            }
        } else if (value >= stepGap * 4 && value < stepGap * 5) {
            if (count > 4) {
                appIcons.get(3).setAlpha(0.0f);
                ImageView icon = appIcons.get(4);
                value = value - stepGap * 4;
                if (value >= 0.0f && value < stepGap * 1 * 1 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2 * ((value - 0.0f) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha((value - 0.0f) / (stepGap * 1 * 1 / 3) * 1.0f);
                } else if (value >= stepGap * 1 * 1 / 3 && value < stepGap * 1 * 2 / 3) {
                    icon.setTranslationX(-appMoveDistance / 2);
                    icon.setAlpha(1.0f);
                } else if (value >= stepGap * 1 * 2 / 3 && value <= stepGap * 1) {
                    icon.setTranslationX(-appMoveDistance / 2 - appMoveDistance / 2 * ((value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3)));
                    icon.setAlpha(1 - (value - (stepGap * 1 * 2 / 3)) / (stepGap * 1 * 1 / 3) * 1.0f);
                }
            }
        }
    }

    /**
     * 文字滚动
     */
    private void animateCounter(float value) {
        // The count comes from the icon list, not totalCount, so the cache entry is not counted
        // here.
        value = (value % 5.0f);
        int count = appIcons.size();
        // 0~3.2s：0加到count，3.2~4.2s：不增加，4.2~4.7s：count归零
        if (value >= 0.0f && value < 3.2f) {
            // Counts up along with the value and is cut down to a whole number. Example: 4 icons
            // at 1.6 shows (int)(4*0.5) = 2.
            processText.setText(String.valueOf(
                    (int) (count * (value / 3.2f))
            ));
        } else if (value >= 3.2f && value < 4.2f) {
            processText.setText(String.valueOf(count));
        } else if (value >= 4.2f && value < 4.7f) {
            // Counts back down over half a unit. Example: 4 icons at 4.45 shows 4 - 0.5*4 = 2.
            // From 4.7 on, the text is not changed while it fades out.
            processText.setText(String.valueOf((int) (count - (value - 4.2f) / 0.5f * count)));
        }

        // [0.2,0.5)s 0到1，[0.5,4.7)s 1，[4.7,5]s 1到0
        if (value >= 0.0f && value < 0.2f) {
            // Hidden for the first 0.2 units, fades in by 0.5, and fades out from 4.7, with the
            // divisor being the float width of the last interval.
            processText.setAlpha(0.0f);
        } else if (value >= 0.2f && value < 0.5f) {
            processText.setAlpha((value - 0.2f) / 0.3f * 1.0f);
        } else if (value >= 0.5f && value < 4.7f) {
            processText.setAlpha(1.0f);
        } else if (value >= 4.7f && value < 5.0f) {
            processText.setAlpha(1 - (value - 4.7f) / 0.3000002f * 1.0f);
        }
    }

    /**
     * 提示文字动画
     */
    private void animateDesc(float value) {
        value = value % 5.0f;

        // Same 44 dp offset that onAnimationStart used, so the text arrives exactly at its place
        // at 0.6.
        int tranlateDis = AdIdHelper.dipToPx(44, TheApplication.getAppContext());
        // 0.2~0.6s整体向上位移
        if (value >= 0.2f && value < 0.6f) {
            // The offset shrinks from 44 dp to 0, undoing the downward offset set at
            // animation start.
            descText.setTranslationY(tranlateDis * (1 - (value - 0.2f) / 0.40000004f));
        }

        // 0~0.2s透明，0.2~0.6s显示，0.6~4.7s保持，4.7~5s消失
        if (value >= 0.0f && value < 0.2f) {
            // The fade-in runs over the same 0.2 to 0.6 interval as the upward move, so the text
            // rises and appears together.
            descText.setAlpha(0.0f);
        } else if (value >= 0.2f && value < 0.6f) {
            descText.setAlpha((value - 0.2f) / 0.40000004f * 1.0f);
        } else if (value >= 0.6f && value < 4.7f) {
            descText.setAlpha(1.0f);
        } else if (value >= 4.7f && value < 5.0f) {
            descText.setAlpha(1 - (value - 4.7f) / 0.3000002f * 1.0f);
        }
    }

    /**
     * A null argument leaves that field of the bean as Statistics101Bean.create() set it; the bean
     * is uploaded in every case.
     */
    private void reportEvent(String id, String value4, String value8) {
        Statistics101Bean bean = Statistics101Bean.create();
        if (id != null) {
            bean.operateId = id;
        }
        if (value4 != null) {
            bean.entrance = value4;
        }
        if (value8 != null) {
            bean.remark = value8;
        }
        StatsUploader.upload101(bean);
    }
}
