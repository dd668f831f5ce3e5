/*
 * Draws a full-screen overlay window that steps through the icons of up to 14 packages, one at a
 * time, with a counter and pulsing circles. The constructor trims the package list and inflates
 * the layout. show() attaches the window, calls onShown, starts the entrance and first-app
 * animations, and arms a timeout that calls dismiss(). Each per-app animation set ends by calling
 * onAppStopped for the current package, so progress advances either when that public method is
 * called from outside with the current package or when the animation finishes. dismiss() cancels
 * the timer and animations, tells the accessibility service to cancel the boost, and removes the
 * window.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostAccessibilityService;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelUtils;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.ViewUtils;

public class PowerBoostView extends BoostViewBase {
    private Context context;
    private View rootView;
    /**
     * True from the addView in show() until the removeView in dismiss(); it blocks a second
     * addView and keeps onHidden and removeView from running when the window is not attached.
     */
    private boolean started;

    /**
     * Kept so cancelAnimations() can strip their listeners and cancel them; appSet is replaced on
     * every animateApps() call.
     */
    private AnimatorSet entranceSet, appSet;
    private WindowManager windowManager;
    /**
     * Posts the auto-dismiss timeout; dismiss() sets it to null, and show() posts no timeout while
     * it is null.
     */
    private Handler handler;
    private BoostViewListener listener;

    private View arcsView;
    private View bigCircle;
    private View smallCircle;
    private ImageView icon;

    private TextView countText;
    /**
     * Runs from 0 to packageCount - 1 while animating; countText shows appIndex + 1.
     */
    private int appIndex = 0;   // 当前要停止的App的索引

    private List<String> packageNames;  //要预动画的应用

    /**
     * Fixed at construction and used only to scale the auto-dismiss timeout.
     */
    private int packageCount;

    /**
     * The test flag is not read here. At most the first 14 names are copied: 20 names give a
     * 14-entry list and a "/14" total label. A null or empty list leaves packageNames empty, so
     * animateApps() does nothing and only the timeout dismisses.
     */
    PowerBoostView(Context context, boolean test, @NonNull List<String> pkgNames, float percent) {
        // The application context is used, so the window does not belong to any activity.
        this.context = context.getApplicationContext();
        TheApplication.getAppContext().getResources().getDisplayMetrics();
        packageNames = new ArrayList<>();
        if (null != pkgNames && pkgNames.size() > 0) {
            int maxAnimations = 14;
            for (int i = 0; i < maxAnimations && i < pkgNames.size(); i++) {
                packageNames.add(pkgNames.get(i));
            }
        }

        packageCount = packageNames.size();
        rootView = createView(percent);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, normally the main thread.
        handler = new Handler();
    }

    /**
     * Inflates with no parent because the view becomes a window root, then caches the views the
     * animations use. The counter starts at "1", the total reads "/" plus the list size, and
     * percent is truncated: 37.9 shows "37%".
     */
    private View createView(float percent) {
        View result = LayoutInflater.from(context).inflate(
                R.layout.new_power_boost_view_layout2,
                null);
        applyBackground(result);

        arcsView = result.findViewById(R.id.power2_arcs);
        bigCircle = result.findViewById(R.id.power2_big_circle);
        smallCircle = result.findViewById(R.id.power2_small_circle);
        icon = (ImageView) result.findViewById(R.id.power2_icon);
        countText = (TextView) result.findViewById(R.id.power2_tv_finish_count);
        countText.setText(String.valueOf(1));

        TextView tvTotalCount = (TextView) result.findViewById(R.id.power2_tv_total_count);
        tvTotalCount.setText("/" + packageNames.size());
        TextView tvPercent = (TextView) result.findViewById(R.id.power2_speed_up_percent);
        int percentVal = (int) percent;
        tvPercent.setText(percentVal + "%");

        TextView bottomAppCount = (TextView) result.findViewById(R.id.power2_tv_bottom_network_using);
        bottomAppCount.setText(context.getString(R.string.app_are_using_network, packageNames.size()));
        return result;
    }


    /**
     * Radial gradient from the start colour to the end colour, centred at half the width and 30%
     * of the height. Its radius is the screen width in pixels, so it reaches past both side edges.
     */
    private void applyBackground(View container) {
        int[] colors = new int[2];
        colors[0] = ViewUtils.getColor(context, R.color.firewall_on_bg_start_color);
        colors[1] = ViewUtils.getColor(context, R.color.firewall_on_bg_end_color);

        GradientDrawable backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors
        );

        backgroundDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        backgroundDrawable.setGradientCenter(0.5f, 0.3f);
        backgroundDrawable.setGradientRadius(
                context.getResources().getDisplayMetrics().widthPixels
        );
        ViewUtils.setBackground(container, backgroundDrawable);
    }

    @Override
    public void show() {
        // A second call while shown returns here, because adding the same view to the
        // WindowManager again would throw.
        if (started) {
            return;
        }

        started = true;
        WindowManager.LayoutParams layoutParams;

        // On the vendor ROMs that ChannelUtils reports, the window type is TYPE_TOAST; on all
        // others it is TYPE_SYSTEM_ALERT. The flags are the same in both branches: laid out over
        // the whole screen, never taking focus, translucent.
        if (ChannelUtils.isFirstVendorRom() || ChannelUtils.isSecondVendorRom() || ChannelUtils.isThirdVendorRom()
                || ChannelUtils.isFourthVendorRom() || ChannelUtils.isFifthVendorRom() || ChannelUtils.isSixthVendorRom()) {

            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT
            );
            Logger.debug("lqf", "3大家族出现了  前方高能");

        } else {

            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT
            );
        }

        layoutParams.alpha = 1.0f;
        // Asks for portrait orientation while the overlay is attached.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        windowManager.addView(rootView, layoutParams);
        if (null != listener) {
            listener.onShown();
        }

        start();

        if (null != handler) {
            // Timeout is 15 seconds per package with a minimum of one: 3 packages give 45000 ms,
            // and 0 or 1 give 15000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 15000 * (packageCount > 1 ? packageCount : 1));
        }
    }

    /**
     * Can be called more than once. The handler and animations are nulled and started is cleared,
     * so onHidden and removeView run only on the first call after show(). started stays true if
     * removeView could not run.
     */
    public void dismiss() {
        // Runs on every call, shown or not: it sets app-boost mode and cancels the boost in the
        // accessibility service.
        BoostAccessibilityService.backAndResume(TheApplication.getAppContext());
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Cancelling before removing the window also strips the animation listeners, so their end
        // callbacks cannot call dismiss() or onAppStopped() again.
        cancelAnimations();
        if (null != listener && started) {
            listener.onHidden();
        }
        if (started) {
            if (null != rootView && windowManager != null) {
                windowManager.removeView(rootView);
                started = false;
            }
        }
    }

    @Override
    public void setListener(BoostViewListener listener) {
        this.listener = listener;
    }

    /**
     * 小圆圈成功图标动画=>小圆圈消失并显示新App
     */
    public void animateApps() {
        // Returns at once for an empty list; otherwise packageNames.get below would throw.
        if (packageNames.size() <= 0) {
            return;
        }

        AnimatorSet disappearSet = null;//消失的Animator
        // The first app loads its icon right away and has no disappear phase, so it appears at 0
        // ms and starts pulsing at 300 ms.
        if (appIndex == 0) {// 首次无需动画
            EventBus2.getInstance().loadIcon(packageNames.get(appIndex), icon);
        } else {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // call onAppStopped and advance appIndex a second time.
            if (appSet != null) {
                appSet.removeAllListeners();
                appSet.cancel();
                appSet = null;
            }//消失
            // The small circle shrinks from its current scale, which may be mid-pulse, down to 0
            // over 350 ms; the icon shrinks from 1.
            Animator circleDisappear = createScaleAnimator(smallCircle, smallCircle.getScaleX(), 0, 350, 0);
            Animator iconDisappear = createScaleAnimator(icon, 1, 0, 350, 0);

            disappearSet = new AnimatorSet();
            disappearSet.playTogether(circleDisappear, iconDisappear);
            // By the time this fires, onAppStopped has already advanced appIndex, so the icon
            // loaded is the next app's.
            disappearSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //到了消失结束之后，再去EventBus获取新图标
                    EventBus2.getInstance().loadIcon(packageNames.get(appIndex), icon);
                }
            });
        }

        //动画开始前两个图标均没有
        Animator circleAppear = createScaleAnimator(smallCircle, 0, 1, 300, disappearSet == null ? 0 : 500);
        Animator iconAppear = createScaleAnimator(icon, 0, 1, 300, disappearSet == null ? 0 : 500);
        // Timing for later apps: disappear 0–350 ms, appear 500–800 ms, pulse from 800 ms. The
        // pulse takes 500 ms per pass with 9 repeats in REVERSE mode, so 10 passes: 1→0.7→1…,
        // ending at 1 after 5000 ms. The set lasts 5800 ms, or 5300 ms for the first app.
        Animator circleAnimator = createRepeatingScaleAnimator(smallCircle, 1, 0.7f, 500, disappearSet == null ? 300 : 800, 9, ValueAnimator.REVERSE);

        List<Animator> animators = new ArrayList<>();
        animators.add(circleAppear);
        animators.add(iconAppear);
        animators.add(circleAnimator);
        if (disappearSet != null) {
            animators.add(disappearSet);
        }

        //出现=>显示新的=>重复
        appSet = new AnimatorSet();
        // Children start together, each after its own delay; the set ends when the longest child,
        // the pulse, ends.
        appSet.playTogether(animators);
        appSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the set finishes uncancelled, the current app is treated as stopped. An
                // index past the list dismisses; otherwise onAppStopped either advances or, at the
                // last index, dismisses.
                if (appIndex >= packageNames.size()) {
                    dismiss();
                } else {
                    onAppStopped(packageNames.get(appIndex));
                }
            }
        });
        appSet.start();
    }

    /**
     * 创建scale animator
     */
    private Animator createScaleAnimator(View view, float from, float to, long duration, long delay) {
        // A repeat count of 0 means a single pass, so the mode value 0 has no effect.
        return createRepeatingScaleAnimator(view, from, to, duration, delay, 0, 0);
    }

    /**
     * 创建scale反复animator
     */
    private Animator createRepeatingScaleAnimator(
            View view,
            float from,
            float to,
            long duration,
            long delay,
            int repeatCount,
            int repeatMode
    ) {
        // scaleX and scaleY are animated by property name with identical settings, so the view
        // scales evenly.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "scaleX", from, to);
        xAnimator.setRepeatCount(repeatCount);
        xAnimator.setRepeatMode(repeatMode);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "scaleY", from, to);
        yAnimator.setRepeatCount(repeatCount);
        yAnimator.setRepeatMode(repeatMode);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnimator, yAnimator);
        // Duration and delay set on the AnimatorSet apply to both child animators.
        set.setDuration(duration);
        set.setStartDelay(delay);

        return set;
    }

    /**
     * Called from show() after the window is attached; the entrance and the first app's animations
     * run at the same time.
     */
    public void start() {
        startEntranceAnimation();   //大圆圈出现，圆弧旋转

        animateApps();  //逐个app消失并显示下一个
    }

    /**
     * 大圆圈出现
     */
    private void startEntranceAnimation() {
        // The big circle grows over 0–500 ms and the arcs grow over 400–500 ms. From 500 ms the
        // arcs rotate one full turn per second, linearly and without end, until cancelAnimations()
        // stops them.
        Animator bigCircleAnimator = createScaleAnimator(bigCircle, 0, 1, 500, 0);
        Animator arcsAnimator = createScaleAnimator(arcsView, 0, 1, 100, 400);


        ObjectAnimator arcsRotationAnimator =
                ObjectAnimator.ofFloat(arcsView, "rotation", 0, 360).setDuration(1000);
        arcsRotationAnimator.setStartDelay(500);
        arcsRotationAnimator.setInterpolator(new LinearInterpolator());
        arcsRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arcsRotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        entranceSet = new AnimatorSet();
        entranceSet.playTogether(bigCircleAnimator, arcsAnimator, arcsRotationAnimator);
        entranceSet.start();
    }

    /**
     * Listeners are removed before cancel so the end callbacks fired by cancel do not re-enter
     * dismiss() or onAppStopped().
     */
    private void cancelAnimations() {
        if (appSet != null) {
            appSet.removeAllListeners();
            appSet.cancel();
            appSet = null;
        }

        if (entranceSet != null) {
            entranceSet.removeAllListeners();
            entranceSet.cancel();
            entranceSet = null;
        }
    }

    /**
     * Advances only when pkgName matches the app now shown; other names are logged and ignored. At
     * the last index any name dismisses. With 3 apps, reports for apps 0 and 1 take the counter to
     * 2 and then 3, and the next report or the end of the third animation dismisses. With an empty
     * list, size - 1 is -1, so the first call dismisses.
     */
    @Override
    public void onAppStopped(@NonNull String pkgName) {
        Logger.debug("NewPowerBoostView:stopOneApp", "[pkgName]:" + pkgName);
        if (appIndex >= packageNames.size() - 1) {
            dismiss();
        } else if (packageNames.get(appIndex).equals(pkgName)) {    // 判断是否是当前在加速的App
            appIndex++;
            countText.setText(String.valueOf(appIndex + 1));  //刷新界面文字信息
            animateApps();
            Logger.debug("NewPowerBoostView:stopOneApp", "[结束动画]:" + pkgName);
        } else {
            Logger.debug("NewPowerBoostView:stopOneApp", "[不干预动画]:" + pkgName);
        }
    }

}
