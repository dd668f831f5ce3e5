/*
 * Shows the home screen header: the current connection, a detection label and two sets of looping
 * animations. The owner calls updateNetworkState to choose which badges are visible and to fill in
 * the connection text, and pairs startAnimations with stopAnimations. Starting runs a
 * cloud-and-circle loop driven by a single ValueAnimator, plus a hook shake and a coin bounce that
 * reschedule themselves. Those repeating parts share the isActive and isAnimating flags and this
 * view's Handler; stopping clears the flags before cancelling, so no new round gets queued. Every
 * animator is dropped on stop and rebuilt on the next start.
 */
package com.jb.networkprotector.homex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.BuyChannelManager;
import unnamed.DensityUtils;
import unnamed.NetworkUtils;
import unnamed.SizeFormatter;
import unnamed.VpnManager;

public class IndexMainView extends LinearLayout {

    private static final String TAG = IndexMainView.class.getSimpleName();

    //连接信息
    private TextView connectionDescText;
    private TextView connectionNameText;

    private FrameLayout dayCheckContainer;
    private ImageView dayCheckHook;

    //vpn 标题栏
    private ImageView vpnTitleCoin;

    //检测区域
    private TextView detectText;

    //扫描动画
    private ImageView cloudBigView;
    private ImageView cloudMiddleView;
    private ImageView cloudSmallView;
    private ImageView rotationCircleView;
    private ImageView scaleCircleView;
    private ImageView mainBall;


    /**
     * Pixel distances the three clouds travel during one loop, converted from dp once when the
     * class loads.
     */
    private static final long cloudBigDistanceX = DensityUtils.dpToPx(50.0F);
    private static final long cloudBigDistanceY = DensityUtils.dpToPx(30.0F);
    private static final long cloudMiddleDistanceX = DensityUtils.dpToPx(16.0F);
    private static final long cloudMiddleDistanceY = DensityUtils.dpToPx(21.0F);
    private static final long cloudSmallDistanceX = DensityUtils.dpToPx(33.0F);
    private static final long cloudSmallDistanceY = DensityUtils.dpToPx(42.0F);

    private Context context;

    private ValueAnimator cloudAnimator;
    /**
     * Read once when the view is built, so this instance never sees a later change in the buyer
     * state.
     */
    private final boolean isFeatureEnabled = BuyChannelManager.getInstance().isBuyUser();

    /**
     * Sampled from the VPN state when the scan animations start. While it is true the hook shake
     * keeps rescheduling itself; stopping clears it.
     */
    private boolean isActive;
    /**
     * While this is true the coin bounce requeues itself after every run.
     */
    private boolean isAnimating;

    private ValueAnimator hookAnimator;
    private ValueAnimator coinAnimator;
    /**
     * Created in initViews, so it posts to the thread that built the view. It holds queued coin
     * bounces and is emptied by both start and stop.
     */
    private Handler handler;

    public IndexMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_index_main, this);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        handler = new Handler();
        dayCheckContainer = (FrameLayout) findViewById(R.id.fl_day_check_container);
        dayCheckHook = (ImageView) findViewById(R.id.iv_day_check_hook);
        vpnTitleCoin = (ImageView) findViewById(R.id.iv_vpn_title_coin);

        detectText = (TextView) findViewById(R.id.tv_detect);

        connectionDescText = (TextView) findViewById(R.id.tv_connection_desc);
        connectionNameText = (TextView) findViewById(R.id.tv_connection_name);

        cloudBigView = (ImageView) findViewById(R.id.iv_home_anim_cloud_big);
        cloudMiddleView = (ImageView) findViewById(R.id.iv_home_anim_cloud_middle);
        cloudSmallView = (ImageView) findViewById(R.id.iv_home_anim_cloud_small);
        mainBall = (ImageView) findViewById(R.id.iv_home_main_ball);
        rotationCircleView = (ImageView) findViewById(R.id.iv_home_anim_rotation_circle);
        scaleCircleView = (ImageView) findViewById(R.id.iv_home_anim_scale_circle);
    }

    public void updateNetworkState() {
        // The day-check badge and the title coin are shown only when both the CPU check and the
        // buyer flag are true. Otherwise both are removed from the layout with GONE.
        boolean visible = NetworkUtils.isArmCpu() && isFeatureEnabled;
        dayCheckContainer.setVisibility(visible ? VISIBLE : GONE);
        vpnTitleCoin.setVisibility(visible ? VISIBLE : GONE);
        updateConnectionInfo();
    }

    public void startAnimations() {
        startCloudAnimation();
        startScanAnimations();
    }

    public void stopAnimations() {
        stopCloudAnimation();
        stopScanAnimations();
    }

    public void release() {

    }

    /**
     * One listener serves every clickable child, so it has to tell them apart by view id.
     */
    public void setClickListener(OnClickListener listener) {
        findViewById(R.id.ib_home).setOnClickListener(listener);
        dayCheckContainer.setOnClickListener(listener);
        vpnTitleCoin.setOnClickListener(listener);
        mainBall.setOnClickListener(listener);
        vpnTitleCoin.setOnClickListener(listener);
    }

    public void updateConnectionInfo() {
        int type = NetworkUtils.getNetworkType(getContext());
        // Types 2 and 3 show a name (the SIM operator or the Wi-Fi SSID) with the description
        // visible. Types 1 and 4 show a fixed string and hide the description. Any other value
        // leaves the previous text unchanged.
        switch (type) {
            case 2:
                String simOperator = NetworkUtils.getSimOperator(getContext());
                setConnectionTitle(simOperator);
                setConnectionDescVisible(true);
                break;
            case 3:
                String ssid = NetworkUtils.getWifiSsid(getContext());
                setConnectionTitle(ssid);
                setConnectionDescVisible(true);
                break;
            case 1:
                setConnectionTitleRes(R.string.wifi_result_error_disconnect);
                setConnectionDescVisible(false);
                break;
            case 4:
                setConnectionTitleRes(R.string.common_unknown);
                setConnectionDescVisible(false);
                break;
        }
    }

    private void setConnectionTitleRes(@StringRes int resId) {
        if (connectionNameText != null) {
            connectionNameText.setText(resId);
        }
    }

    private void setConnectionTitle(CharSequence title) {
        if (connectionNameText != null) {
            connectionNameText.setText(title);
        }
    }

    private void setConnectionDescVisible(boolean visible) {
        if (connectionDescText != null) {
            // INVISIBLE rather than GONE keeps the description's space, so the name line does not
            // shift when it toggles.
            connectionDescText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setDetectStatus(boolean isOn) {
        if (detectText != null) {
            detectText.setText(isOn ? R.string.home_boost_status_scanning : R.string.common_boost);
        }
    }

    /**
     * This method and setCacheSizeDesc both write to the same description view the connection code
     * uses. Whichever runs last wins, and updateConnectionInfo may hide the view.
     */
    public void setDataUsageDesc(int dataUsed) {
        if (connectionDescText != null) {
            connectionDescText.setText(TheApplication.getAppContext().getString(R.string.home_app_use_data, dataUsed));
        }
    }

    public void setCacheSizeDesc(long cacheSize) {
        if (connectionDescText != null) {
            connectionDescText.setText(TheApplication.getAppContext().getString(R.string.home_system_cache_size,
                    SizeFormatter.formatSize(cacheSize)));
        }
    }

    /**
     * The animator is built only on the first start after a stop. Its value runs linearly from 0
     * to 5 over 8000 ms after a 1 s delay and restarts forever, so one unit of progress lasts 1.6
     * s.
     */
    private void startCloudAnimation() {
        if (cloudAnimator == null) {
            cloudAnimator = ValueAnimator.ofFloat(0f, 5f);
            cloudAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private float lastProgress;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    // Views update only when progress has moved by at least 0.02, which is about
                    // 32 ms at this rate (0.02 / 5 × 8000). On restart the value drops from near 5
                    // to near 0, which always passes this check.
                    if (Math.abs(lastProgress - progress) >= 0.02) {
                        animateCloudBig(progress);
                        animateCloudMiddle(progress);
                        animateCloudSmall(progress);
                        animateRotationCircle(progress);
                        animateScaleCircle(progress);
                        lastProgress = progress;
                    }
                }
            });
            cloudAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (cloudBigView != null) {
                        cloudBigView.setVisibility(VISIBLE);
                    }
                    if (cloudMiddleView != null) {
                        cloudMiddleView.setVisibility(VISIBLE);
                    }
                    if (cloudSmallView != null) {
                        cloudSmallView.setVisibility(VISIBLE);
                    }
                    if (scaleCircleView != null) {
                        scaleCircleView.setScaleX(1f);
                        scaleCircleView.setScaleY(1f);
                    }
                    if (rotationCircleView != null) {
                        rotationCircleView.setRotation(0f);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scaleCircleView != null) {
                        scaleCircleView.setScaleX(1f);
                        scaleCircleView.setScaleY(1f);
                    }
                    if (rotationCircleView != null) {
                        rotationCircleView.setRotation(0f);
                    }
                }
            });

            cloudAnimator.setInterpolator(new LinearInterpolator());
            cloudAnimator.setStartDelay(1000);
            cloudAnimator.setDuration(8000);
            cloudAnimator.setRepeatMode(ValueAnimator.RESTART);
            cloudAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        cloudAnimator.start();
    }

    private void stopCloudAnimation() {
        if (cloudAnimator != null) {
            // cancel runs onAnimationEnd while the listeners are still attached, so its reset
            // happens before they are removed. Nulling the field makes the next start build a
            // fresh animator.
            cloudAnimator.cancel();
            cloudAnimator.removeAllUpdateListeners();
            cloudAnimator.removeAllListeners();
            cloudAnimator = null;
        }
    }

    /**
     * Between progress 0.75 and 3.90 the big cloud moves up and to the left in proportion. For
     * example, at 2.325 it is halfway, at -25 dp and -15 dp. It stays opaque up to 3.00 and fades
     * to 0 by 3.90 (alpha 0.5 at 3.45). Outside that span it is hidden and snaps back to its
     * origin.
     */
    private void animateCloudBig(float progress) {
        if (progress >= 0.75f && progress < 3.90f) {
            cloudBigView.setTranslationX(-(progress - 0.75f) / (3.15f) * cloudBigDistanceX);
            cloudBigView.setTranslationY(-(progress - 0.75f) / (3.15f) * cloudBigDistanceY);
        } else {
            cloudBigView.setTranslationX(0);
            cloudBigView.setTranslationY(0);
        }

        if (progress >= 0.75f && progress < 3.00f) {
            cloudBigView.setAlpha(1f);
        } else if (progress >= 3.00f && progress < 3.90f) {
            cloudBigView.setAlpha(1 - ((progress - 3.00f) / (3.90f - 3.00f)) * (1 - 0));
        } else {
            cloudBigView.setAlpha(0f);
        }
    }

    /**
     * The middle cloud drifts down and to the right over 0.75–3.90, but it is only visible between
     * 0.30 and 2.50. It fades in up to 0.80 (alpha 0.5 at 0.55), stays opaque until 2.10 and fades
     * out by 2.50.
     */
    private void animateCloudMiddle(float progress) {
        if (progress >= 0.75f && progress < 3.90f) {
            cloudMiddleView.setTranslationX((progress - 0.75f) / (3.90f - 0.75f) * cloudMiddleDistanceX);
            cloudMiddleView.setTranslationY((progress - 0.75f) / (3.90f - 0.75f) * cloudMiddleDistanceY);
        } else {
            cloudMiddleView.setTranslationX(0);
            cloudMiddleView.setTranslationY(0);
        }

        if (progress >= 0.30f && progress < 0.80f) {
            cloudMiddleView.setAlpha(((progress - 0.30f) / (0.80f - 0.30f)) * (1 - 0));
        } else if (progress >= 0.80f && progress < 2.10f) {
            cloudMiddleView.setAlpha(1f);
        } else if (progress >= 2.10f && progress <= 2.50f) {
            cloudMiddleView.setAlpha(1 - ((progress - 2.10f) / (2.50f - 2.10f)) * (1 - 0));
        } else {
            cloudMiddleView.setAlpha(0f);
        }
    }

    /**
     * The small cloud moves left and down over 0–2.30, nearly reaching -33 dp and +42 dp before it
     * jumps back to its origin. It fades in over 0–0.60, stays opaque until 1.70 and fades out by
     * 2.30, for example alpha 0.5 at 2.00.
     */
    private void animateCloudSmall(float progress) {
        if (progress >= 0 && progress < 2.30f) {
            cloudSmallView.setTranslationX(-(progress) / (2.30f) * cloudSmallDistanceX);
            cloudSmallView.setTranslationY((progress) / (2.30f) * cloudSmallDistanceY);
        } else {
            cloudSmallView.setTranslationX(0);
            cloudSmallView.setTranslationY(0);
        }

        if (progress >= 0 && progress < 0.60f) {
            cloudSmallView.setAlpha(((progress - 0.00f) / (0.60f - 0.00f)) * (1 - 0));
        } else if (progress >= 0.60f && progress < 1.70f) {
            cloudSmallView.setAlpha(1f);
        } else if (progress >= 1.70f && progress <= 2.30f) {
            cloudSmallView.setAlpha(1 - ((progress - 1.70f) / (2.30f - 1.70f)) * (1 - 0));
        } else {
            cloudSmallView.setAlpha(0f);
        }
    }

    /**
     * Makes one linear full turn between 0.60 and 3.00, for example 180 degrees at 1.80. Outside
     * that span the circle sits at 0.
     */
    private void animateRotationCircle(float progress) {
        if (progress >= 0.60f && progress < 3.00f) {
            rotationCircleView.setRotation((progress - 0.60f) / (3.00f - 0.60f) * 360);
        } else {
            rotationCircleView.setRotation(0f);
        }
    }

    /**
     * During 0–0.70 the circle grows from scale 1 toward nearly 2 while fading from opaque to
     * clear. At 0.35, for example, it is about 1.5× at alpha 0.5. For the rest of the round it
     * sits at scale 1 with alpha 0.
     */
    private void animateScaleCircle(float progress) {
        if (progress >= 0 && progress < 0.70f) {
            float scale = (progress - 0) / (0.70f - 0) * 0.99999994f;
            scaleCircleView.setScaleX(1 + scale);
            scaleCircleView.setScaleY(1 + scale);
        } else {
            scaleCircleView.setScaleX(1f);
            scaleCircleView.setScaleY(1f);
        }

        if (progress >= 0 && progress < 0.70f) {
            float alpha = (progress - 0) / (0.70f - 0) * (1 - 0);
            scaleCircleView.setAlpha(1 - alpha);
        } else {
            scaleCircleView.setAlpha(0f);
        }

    }

    /**
     * Clearing the handler first drops any coin bounce already queued, so a restart does not stack
     * a second loop. The VPN state is read only here, so for the whole run the hook either keeps
     * repeating or shakes just once.
     */
    private void startScanAnimations() {
        handler.removeCallbacksAndMessages(null);
        isActive = VpnManager.getInstance().isVpnRunning();
        isAnimating = true;
        shakeHook();
        bounceCoin();
    }

    //抖动钩子
    private void shakeHook() {
        if (dayCheckHook != null) {
            if (hookAnimator == null) {
                // The value goes 0, 1, 0, -1, 0 and is multiplied by 15, so the hook rocks out to
                // +15 and -15 degrees. At 1000 ms per pass, 4 reversed repeats give five passes, 5
                // s in all.
                hookAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, -1f, 0f);
                hookAnimator.setRepeatCount(4);
                hookAnimator.setRepeatMode(ValueAnimator.REVERSE);
                hookAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        dayCheckHook.setRotation(15 * progress);
                    }
                });
                hookAnimator.setDuration(1000);
                hookAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The hook ends at rest. If isActive is still true, another shake is
                        // posted 2 s later.
                        dayCheckHook.setRotation(0f);
                        if (isActive) {
                            // This goes through TheApplication, not this view's handler, so
                            // removeCallbacksAndMessages on the handler does not remove it. The
                            // isActive check inside the runnable is what ends the loop after a
                            // stop.
                            TheApplication.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActive) {
                                        shakeHook();
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
            }

            hookAnimator.start();
        }
    }

    //跳动硬币
    private void bounceCoin() {
        if (vpnTitleCoin != null) {
            int vpnTitleCoinHeight = vpnTitleCoin.getMeasuredHeight();
            int vpnTitleCoinWidth = vpnTitleCoin.getMeasuredWidth();
            //需要确保获取到宽高
            if (vpnTitleCoinHeight * vpnTitleCoinWidth > 0) {
                vpnTitleCoin.setPivotY(vpnTitleCoinHeight);
                vpnTitleCoin.setPivotX(vpnTitleCoinWidth / 2);
            }

            if (coinAnimator == null) {
                // Negative because up on screen is negative Y, so at the top of the bounce the
                // coin is lifted 10 dp.
                final int offset = -DensityUtils.dpToPx(10.0F);
                // The keyframes are 0, -0.2, 0, 1: a dip below zero for the squash, then the rise.
                // At -0.2 the coin is 1.2 wide and 0.7 tall, and that branch leaves translation as
                // it was. From 0 to 0.8 it is narrowed to 0.9 while rising. Above 0.8 it narrows
                // further, to 0.82 at the top, where the full offset lifts it.
                coinAnimator = ValueAnimator.ofFloat(0f, -0.2f, 0f, 1f);
                coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        if (progress > 0.8f) {//缩小后恢复
                            vpnTitleCoin.setScaleX(0.9f - 0.4f * (progress - 0.8f));
                            vpnTitleCoin.setScaleY(1.0f);
                            vpnTitleCoin.setTranslationY(progress * offset);
                        } else if (progress < 0) {//向上放大
                            vpnTitleCoin.setScaleX(1 + Math.abs(progress) * 1);
                            vpnTitleCoin.setScaleY(1f - Math.abs(progress) * 1.5f);
                        } else {//正常缩小
                            vpnTitleCoin.setScaleX(0.9f);
                            vpnTitleCoin.setScaleY(1.0f);
                            vpnTitleCoin.setTranslationY(progress * offset);
                        }
                    }
                });
                // Each pass takes 600 ms with deceleration. With one reversed repeat the coin goes
                // up and comes back, so one bounce lasts 1.2 s.
                coinAnimator.setDuration(600);
                coinAnimator.setInterpolator(new DecelerateInterpolator());
                coinAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coinAnimator.setRepeatCount(1);
                coinAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        //避免取不到当前值，
                        vpnTitleCoin.setTranslationY(offset);
                        vpnTitleCoin.setScaleX(1.0f);
                        vpnTitleCoin.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vpnTitleCoin.setScaleX(1.0f);
                        vpnTitleCoin.setScaleY(1.0f);
                        // Reached both on a normal finish and on cancel. Stopping clears
                        // isAnimating before it cancels, so a cancelled bounce does not requeue.
                        // Otherwise the next bounce is posted 4.2 s later, and its runnable checks
                        // the flag again.
                        if (isAnimating && handler != null) {
                            handler.removeCallbacks(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAnimating) {
                                        bounceCoin();
                                    }
                                }
                            }, 3000 + 1200);
                        }
                    }
                });
            }

            coinAnimator.start();
        }
    }

    private void stopScanAnimations() {
        // The flags are cleared before cancelling because cancel runs the animators' end
        // listeners, which would otherwise queue another round.
        handler.removeCallbacksAndMessages(null);
        isActive = false;
        isAnimating = false;
        cancelHookShake();
        cancelCoinBounce();
    }

    //取消动画
    private void cancelHookShake() {
        // If the animator was running, cancel triggers its end listener, which resets the hook's
        // rotation. Nulling the field makes the next shakeHook build a new animator.
        if (hookAnimator != null) {
            hookAnimator.cancel();
            hookAnimator = null;
        }
    }

    /**
     * Nulled so the next bounceCoin builds a new animator with fresh listeners.
     */
    private void cancelCoinBounce() {
        if (coinAnimator != null) {
            coinAnimator.cancel();
            coinAnimator = null;
        }
    }

}
