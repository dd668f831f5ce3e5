/*
 * Floating guide overlay that animates its content in, holds it, then animates it out. showGuide
 * schedules, on the main thread, the window show plus an optional entrance 800 ms later and a hide
 * at 6800 ms. resetViews zeroes the alpha of all ten looked-up views and the scale of both
 * backgrounds, then setupAnimators waits for the first layout, measures the gesture view, parks it
 * off screen and builds four 300 ms value animators. Every update listener reads the shared hiding
 * flag to choose its direction, so the same animators drive both entrance and exit. The exit ends
 * by removing the window and cancelling the animators.
 */
package com.jb.networkprotector.function.permission.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.ViewUtils;
import unnamed.Logger;
import unnamed.ClickDebouncer;

public class PermissionGuideFloatView extends BaseFloatView {

    /**
     * Filters rapid repeat taps on the close view, keyed by view id.
     */
    private ClickDebouncer clickFilter;

    private View topBg;
    private View bottomBg;
    private View bg;
    private View infoTitle;
    private View infoOffText;
    private View tapText;
    private View leftBottomShadow;
    private View rightBottomShadow;
    private View gestureView;
    private View closeView;

    private ValueAnimator scaleAnimator;
    private ValueAnimator contentAlphaAnimator;
    private ValueAnimator bottomAlphaAnimator;
    private ValueAnimator gestureTranslateAnimator;

    /**
     * Display width in pixels from the application context, used to place the gesture just past
     * the right edge.
     */
    private int screenWidth;
    private int gestureWidth;
    private int gestureHeight;
    /**
     * Layout position on screen and the off-screen target; the gesture animator scales the
     * difference between them.
     */
    private int gestureStartX, gestureTargetX;
    private int gestureStartY, gestureTargetY;

    /**
     * Each listener reads this flag: false plays fade and scale upward, true makes them use 1 - v;
     * the gesture animator uses the opposite sense.
     */
    private boolean hiding = false;

    private final String tag = "PermissionGuideFloatView";

    public PermissionGuideFloatView(Context context) {
        super(context, R.layout.float_permission_guide_layout);

        topBg = findView(R.id.float_permission_guide_layout_tap_top_bg);
        bottomBg = findView(R.id.float_permission_guide_layout_tap_bottom_bg);
        bg = findView(R.id.float_permission_guide_layout_bg);
        infoTitle = findView(R.id.float_permission_guide_layout_info_title);
        infoOffText = findView(R.id.float_permission_guide_layout_info_offtxt);
        tapText = findView(R.id.float_permission_guide_layout_taptxt);
        leftBottomShadow = findView(R.id.float_permission_guide_layout_tap_left_bottom_shadow);
        rightBottomShadow = findView(R.id.float_permission_guide_layout_tap_right_bottom_shadow);
        gestureView = findView(R.id.float_permission_guide_layout_gesture);
        closeView = findView(R.id.float_permission_guide_layout_close);
        clickFilter = new ClickDebouncer();

        // Measured once at construction, so a later rotation is not reflected.
        screenWidth = TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;

        bindCloseClick();
    }

    private void setupAnimators() {

        // The bottom background grows downward from its top edge; the top background's pivot is
        // set to its bottom only after layout, once its height is known.
        bottomBg.setPivotY(0);
        topBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed first so measuring and starting happen once for this layout pass, not on
                // every later relayout.
                ViewUtils.removeOnGlobalLayoutListener(topBg, this);

                gestureWidth = gestureView.getWidth();
                gestureHeight = gestureView.getHeight();

                int[] location = new int[2];
                gestureView.getLocationOnScreen(location);
                gestureStartX = location[0];
                gestureStartY = location[1];
                // The gesture starts off screen, beyond the right edge and one height lower
                gestureTargetX = screenWidth + gestureWidth;
                gestureTargetY = gestureStartY + gestureHeight;

                // Example: screen 1080, gesture 200 wide at x 400 gives target 1280 and
                // translationX 880, so it starts out of view.
                gestureView.setTranslationX(gestureTargetX - gestureStartX);
                gestureView.setTranslationY(gestureTargetY - gestureStartY);
                topBg.setPivotY(topBg.getHeight());


                // Built only once and reused on later cycles; the null checks stop repeated
                // resetViews calls from stacking update listeners.
                if (scaleAnimator == null) {
                    scaleAnimator = ValueAnimator.ofFloat(0, 1);
                    scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();

                            // While hiding, v runs from 1 to 0, so the same animator collapses
                            // what it grew.
                            if (hiding) {
                                v = 1 - v;
                            }

                            bottomBg.setScaleY(v);
                            topBg.setScaleY(v);
                        }
                    });

                    // Overshoot tension 3 pushes the scale past 1 before it settles;
                    // playHideAnimation swaps in an anticipate interpolator.
                    scaleAnimator.setInterpolator(new OvershootInterpolator(3f));
                    scaleAnimator.setDuration(300);

                }

                if (contentAlphaAnimator == null) {
                    contentAlphaAnimator = ValueAnimator.ofFloat(0, 1);
                    contentAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            if (hiding) {
                                v = 1 - v;
                            }
                            bg.setAlpha(v);
                            infoTitle.setAlpha(v);
                            infoOffText.setAlpha(v);
                            gestureView.setAlpha(v);
                            // Logs only at the two end values to avoid one line per frame.
                            if (v == 0 || v == 1)
                                Logger.d(tag, "mGestureView Alpha >> " + v);
                        }
                    });
                    contentAlphaAnimator.setDuration(300);
                }

                if (bottomAlphaAnimator == null) {
                    bottomAlphaAnimator = ValueAnimator.ofFloat(0, 1);
                    bottomAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            if (hiding) {
                                v = 1 - v;
                            }
                            leftBottomShadow.setAlpha(v);
                            rightBottomShadow.setAlpha(v);
                            tapText.setAlpha(v);
                            topBg.setAlpha(v);
                            bottomBg.setAlpha(v);
                            closeView.setAlpha(v);
                        }
                    });
                    bottomAlphaAnimator.setDuration(300);
                }

                if (gestureTranslateAnimator == null) {
                    gestureTranslateAnimator = ValueAnimator.ofFloat(0, 1);
                    gestureTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            // Inverted compared with the others: showing runs v from 1 to 0,
                            // sliding the gesture from the off-screen target to its layout spot,
                            // and hiding slides it back out.
                            if (!hiding) {
                                v = 1 - v;
                            }
                            gestureView.setTranslationX((gestureTargetX - gestureStartX) * v);
                            gestureView.setTranslationY((gestureTargetY - gestureStartY) * v);

                            Logger.d(tag, "TranslationX >> " + gestureView.getTranslationX() + " TranslationY >> " + gestureView.getTranslationY());

                        }
                    });
                    gestureTranslateAnimator.setDuration(300);
                }

                // The scale and bottom fade get a 300 ms delay, the length of the content fade,
                // while the content fade and gesture slide get none added here.
                if (!hiding) {
                    contentAlphaAnimator.start();
                    scaleAnimator.setStartDelay(300);
                    scaleAnimator.start();
                    bottomAlphaAnimator.setStartDelay(300);
                    bottomAlphaAnimator.start();

                    gestureTranslateAnimator.start();
                }

            }
        });
    }

    private void bindCloseClick() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick repeat tap is dropped; otherwise the close button plays the animated
                // hide.
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                hideGuide(true);
            }
        });
    }

    public void showGuide(final boolean autoHide) {
        // After 800 ms the window is added; only with autoHide are the views reset and the
        // entrance animators built and started.
        TheApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionGuideFloatView.this.show();

                if (autoHide && isShowing()) {
                    resetViews();
                }
            }
        }, 800);

        // Fires 800 + 5000 + 1000 = 6800 ms after the call, about 6 s after the window appears,
        // hiding in either case but animated only with autoHide.
        TheApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionGuideFloatView.this.hideGuide(autoHide);
            }
        }, 800 + 5000 + 1000);
    }

    public void hideGuide(boolean anim) {

        // contentAlphaAnimator is non-null only once setupAnimators has run, so it signals the
        // animators exist; otherwise the window is removed at once.
        if (anim && isShowing() && contentAlphaAnimator != null) {
            playHideAnimation();
        } else {
            dismiss();
        }
    }

    /**
     * Makes the content start invisible and collapsed in the same frame it is added, so nothing
     * flashes before the animators run.
     */
    private void resetViews() {
        infoTitle.setAlpha(0);
        infoOffText.setAlpha(0);
        bg.setAlpha(0);
        leftBottomShadow.setAlpha(0);
        rightBottomShadow.setAlpha(0);
        tapText.setAlpha(0);
        topBg.setAlpha(0);
        bottomBg.setAlpha(0);
        topBg.setScaleY(0);
        bottomBg.setScaleY(0);
        gestureView.setAlpha(0);
        closeView.setAlpha(0);

        // Clears a flag left by an earlier hide; otherwise the listeners would play the entrance
        // backwards.
        hiding = false;

        // Animators are only created and started once layout reports sizes.
        setupAnimators();
    }


    private void playHideAnimation() {
        // Set before any start so the first frame of each animator already reads the reversed
        // direction.
        hiding = true;

        if (scaleAnimator != null) {
            // Anticipate tension 3 dips the scale briefly before it collapses.
            scaleAnimator.setInterpolator(new AnticipateInterpolator(3f));
            scaleAnimator.start();
        }

        if (bottomAlphaAnimator != null) {
            bottomAlphaAnimator.start();
        }

        if (contentAlphaAnimator != null) {
            contentAlphaAnimator.setStartDelay(300);
        }

        if (gestureTranslateAnimator != null) {
            gestureTranslateAnimator.setStartDelay(300);
            gestureTranslateAnimator.start();
        }

        if (contentAlphaAnimator != null) {
            contentAlphaAnimator.start();
            // The end listener removes the window and clears all animator listeners, this one
            // included, so a later show's content fade does not trigger a dismiss.
            contentAlphaAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    dismiss();
                    cancelAnimators();
                }
            });
        }
    }

    /**
     * cancel stops any animator still running; removeAllListeners drops lifecycle listeners such
     * as the dismiss one, while update listeners stay attached for reuse.
     */
    private void cancelAnimators() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllListeners();
        }
        if (contentAlphaAnimator != null) {
            contentAlphaAnimator.cancel();
            contentAlphaAnimator.removeAllListeners();
        }
        if (bottomAlphaAnimator != null) {
            bottomAlphaAnimator.cancel();
            bottomAlphaAnimator.removeAllListeners();
        }
        if (gestureTranslateAnimator != null) {
            gestureTranslateAnimator.cancel();
            gestureTranslateAnimator.removeAllListeners();
        }
    }

}
