/*
 * Asks a ResultPresenterImpl to start a boost when the screen is created, plays one long chained
 * animation over two icons, two circles and a line, then shows the boost result in a panel and
 * closes the activity. onCreate starts the boost. The first window focus builds and starts the
 * animation set. The end of the inner circle chain fills the panel from the presenter's results,
 * and the end of the panel's shrink calls finish(). Every animator writes to its view through a
 * listener that keeps the last applied value in a field, and animators that run in turn on one
 * view share that field. Pressing back cancels the set and detaches all listeners.
 */
package com.jb.networkprotector.function.shortcut.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;

import java.util.List;

import unnamed.AppInfo2;
import unnamed.BezierInterpolator;
import unnamed.ResultContracts;
import unnamed.ResultPresenterImpl;

public class ShortCutActivity extends Activity {

    private final String tag = "ShortCutActivity";
    //是否已开始执行动画
    private boolean started = false;

    // 动画所需的view
    private ImageView iconFront, iconOpposite;
    /**
     * Made visible on the last frame of iconOppositeFlipToEdge and hidden again, together with
     * lineBlue, when innerCircleRecover ends.
     */
    private View circleInner, circleOuter;
    private View lineBlue;
    /**
     * startAnimations centers this panel and scales it to zero. It is made visible when
     * innerCircleRecover ends, grown by resultScaleIn and shrunk again by resultScaleOut.
     */
    private View resultView;

    // 结果显示的控件
    private TextView titleText, percentText, stopAppsText;

    //结果数据来源
    private ResultContracts.ResultPresenter boostProvider;

    //整个动画的AnimatorSet
    private AnimatorSet animatorSet;
    /**
     * Each ValueAnimator below is paired with a float that holds the last value its listener
     * actually wrote to the view. A new frame is applied only when it differs from that float by
     * more than 0.003, so frames that barely move skip the setter calls.
     */
    private ValueAnimator resultScaleIn;
    private float resultScale;
    private ValueAnimator resultScaleOut;
    /**
     * Kept apart from resultScale, so resultScaleOut compares its frames against its own start of
     * 1.0 and not against whatever resultScaleIn last wrote.
     */
    private float resultScaleOutValue;
    private ValueAnimator iconFrontTranslateIn;
    /**
     * Seeded in startAnimations with the off-screen offset, not zero, so the first frames of
     * iconFrontTranslateIn are compared against the icon's real starting position.
     */
    private float iconFrontTranslation;
    private ValueAnimator iconOppositeTranslateOut;
    private float iconOppositeTranslation;
    private ValueAnimator iconFrontScaleIn;
    private float iconFrontScale;
    private ValueAnimator iconOppositeScaleOut;
    private float iconOppositeScale;
    private ValueAnimator iconFrontFlipToEdge;
    /**
     * Tracks rotationY, a turn about the vertical axis, unlike oppositeRotation, which tracks the
     * in-plane rotation.
     */
    private float iconFrontRotation;
    private ValueAnimator iconOppositeFlipToEdge;
    /**
     * Starts at 90 to match the rotationY that startAnimations gives iconOpposite, so its flip
     * begins from edge-on.
     */
    private float oppositeFlipValue;
    private ValueAnimator oppositeRotateStart;
    private ValueAnimator oppositeSpin;
    private ValueAnimator oppositeRotateReturn;
    /**
     * Shared by oppositeRotateStart, oppositeSpin and oppositeRotateReturn, which run back to back
     * on iconOpposite. The first two hand over at the same value (0 to -10, then -10 to 2170), so
     * one field can track them.
     */
    private float oppositeRotation;
    private ValueAnimator innerCircleScaleUp;
    private ValueAnimator innerCircleScaleDown;
    /**
     * Shared by the six inner circle animators. They run strictly one after another, so only one
     * writes at a time, and each stage begins at the scale where the previous one ended.
     */
    private float innerCircleScale;
    private ValueAnimator innerCircleGrow;
    private ValueAnimator innerCircleShrink;
    private ValueAnimator innerCircleRebound;
    private ValueAnimator innerCircleRecover;
    private ValueAnimator outerCircleScaleUp;
    /**
     * Shared by the six outer circle animators, chained the same way as the inner ones, so each
     * stage starts from the value the previous one left.
     */
    private float outerCircleScale;
    private ValueAnimator outerCircleScaleDownSmall;
    private ValueAnimator outerCircleScaleGrow;
    private ValueAnimator outerCircleScaleShrink;
    private ValueAnimator outerCircleScaleRecover;
    private ValueAnimator outerCircleScaleFade;
    private ValueAnimator lineBlueScaleUp;
    /**
     * Shared by lineBlueScaleUp and lineBlueScaleDown, which run in sequence from 0.3 up to 1.0
     * and back to 0.3.
     */
    private float lineBlueScale;
    private ValueAnimator lineBlueScaleDown;
    private ValueAnimator lineBlueSpin;
    private float lineBlueRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animation resources turns off the window transition, so this screen
        // appears without its own enter animation before the custom one plays.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_shortcut);
        initViews();
        // The boost starts here, well before its results are read. updateResultView reads them
        // only when the inner circle chain ends, about 3200 ms after the animation set starts.
        boostProvider.startBoost();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus, not onCreate, starts the animation because startAnimations reads iconFront's
        // width, which is zero until the layout has been measured. The started flag keeps any
        // later focus gain from building and playing the whole set a second time.
        if (hasFocus && !started) {
            started = true;
            startAnimations();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first. cancelAnimations then stops the set
        // and detaches the listeners, so no further frames or end callbacks touch the views or
        // call finish() again.
        super.onBackPressed();
        cancelAnimations();
    }

    private void initViews() {
        // The presenter is created here, before onCreate calls startBoost on it.
        boostProvider = new ResultPresenterImpl();

        // The casts require these ids to be an ImageView pair and three TextViews. The circles,
        // line and panel are used only through plain View properties.
        iconFront = (ImageView) findViewById(R.id.activity_shortcut_boost_icon_front);
        iconOpposite = (ImageView) findViewById(R.id.activity_shortcut_boost_icon_opposite);
        circleInner = findViewById(R.id.activity_shortcut_boost_circle_inner);
        circleOuter = findViewById(R.id.activity_shortcut_boost_circle_outer);
        lineBlue = findViewById(R.id.activity_shortcut_boost_line_blue);
        resultView = findViewById(R.id.activity_shortcut_boost_result);
        titleText = (TextView) findViewById(R.id.dialog_boost_result_title);
        percentText = (TextView) findViewById(R.id.dialog_boost_result_precent);
        stopAppsText = (TextView) findViewById(R.id.dialog_boost_result_stopapps);
    }

    private void startAnimations() {
        animatorSet = new AnimatorSet();
        // Raw pixel sizes of the display set how far the icons travel. For example, on a 1920
        // pixel tall screen the front icon starts more than 960 pixels down and the opposite icon
        // rises 960 pixels.
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Centering the panel and zeroing its scale here lets resultScaleIn grow it from the
        // middle later. The cast assumes resultView sits directly in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) resultView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        resultView.setLayoutParams(lp);
        resultView.setScaleX(0.0f);
        resultView.setScaleY(0.0f);

        resultScale = 0.0f;
        // Scales from 0 to 1 over 666 ms. The overshoot interpolator with tension 2 carries the
        // scale past 1 before it settles, so the panel pops in.
        resultScaleIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        resultScaleIn.setInterpolator(new OvershootInterpolator(2.0f));
        resultScaleIn.setDuration(666);
        resultScaleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Frames that moved 0.003 or less from the last written value are dropped. Every
                // listener below applies the same test against its tracking field, so a final
                // frame very close to the previous one can also be dropped.
                if (Math.abs(value - resultScale) > 0.003) {
                    resultView.setScaleX(value);
                    resultView.setScaleY(value);
                    resultScale = value;
                }
            }
        });

        resultScaleOutValue = 1.0f;
        // Shrinks the panel from 1 back to 0 once its start delay has passed. Its end listener,
        // added further down, calls finish().
        resultScaleOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        resultScaleOut.setInterpolator(new BezierInterpolator(0.0f, -0.06f, 0.98f, -0.32f));
        resultScaleOut.setDuration(666);
        resultScaleOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - resultScaleOutValue) > 0.003) {
                    resultView.setScaleX(value);
                    resultView.setScaleY(value);
                    resultScaleOutValue = value;
                }
            }
        });

        // Shifting the icon down by half the screen height plus half its width moves it below the
        // visible area when it rests centered. For example, a 1920 pixel screen and a 200 pixel
        // icon give 960 + 100 = 1060 pixels.
        float iconFrontW = iconFront.getWidth();
        iconFront.setTranslationY(screenHeight / 2 + iconFrontW / 2);
        iconFront.setVisibility(View.VISIBLE);
        iconOpposite.setVisibility(View.VISIBLE);

        iconFrontScale = 0.0f;
        // Runs together with iconFrontTranslateIn, so the icon grows from nothing while it rises
        // from below. The overshoot briefly pushes the scale above 1.
        iconFrontScaleIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        iconFrontScaleIn.setInterpolator(new OvershootInterpolator(2.0f));
        iconFrontScaleIn.setDuration(600);
        iconFrontScaleIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - iconFrontScale) > 0.003) {
                    iconFront.setScaleX(value);
                    iconFront.setScaleY(value);
                    iconFrontScale = value;
                }
            }
        });

        iconOppositeScale = 1.0f;
        // ObjectAnimator.ofFloat with only float arguments resolves to the inherited static
        // ValueAnimator.ofFloat. The result is a plain ValueAnimator with no target property,
        // driven only by its listener.
        iconOppositeScaleOut = ObjectAnimator.ofFloat(1.0f, 0.0f);
        iconOppositeScaleOut.setInterpolator(new BezierInterpolator(0.0f, -0.06f, 0.98f, -0.32f));
        iconOppositeScaleOut.setDuration(600);
        iconOppositeScaleOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - iconOppositeScale) > 0.003) {
                    iconOpposite.setScaleX(value);
                    iconOpposite.setScaleY(value);
                    iconOppositeScale = value;
                }
            }
        });

        iconFrontTranslation = iconFront.getTranslationY();
        // Moves from the off-screen offset just set back to 0 over 600 ms. With the overshoot, the
        // icon briefly passes above its resting place before it settles.
        iconFrontTranslateIn = ValueAnimator.ofFloat(iconFront.getTranslationY(), 0.0f);
        iconFrontTranslateIn.setDuration(600);
        iconFrontTranslateIn.setInterpolator(new OvershootInterpolator(2.0f));
        iconFrontTranslateIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - iconFrontTranslation) > 0.003) {
                    iconFront.setTranslationY(value);
                    iconFrontTranslation = value;
                }
            }
        });

        iconOppositeTranslation = 0.0f;
        // Moves the opposite icon up by half the screen height, for example to -960 on a 1920
        // pixel screen, while iconOppositeScaleOut shrinks it, so the icon leaves upward as it
        // vanishes.
        iconOppositeTranslateOut = ValueAnimator.ofFloat(0.0f, -screenHeight / 2);
        iconOppositeTranslateOut.setDuration(600);
        iconOppositeTranslateOut.setInterpolator(new BezierInterpolator(0.0f, -0.06f, 0.98f, -0.32f));
        iconOppositeTranslateOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - iconOppositeTranslation) > 0.003) {
                    iconOpposite.setTranslationY(value);
                    iconOppositeTranslation = value;
                }
            }
        });

        iconFrontRotation = 0.0f;
        // Starting the opposite icon at 90 degrees about its vertical axis keeps it edge-on, and
        // so unseen, while the front icon shows. The two flips then swap them: front 0 to 90 turns
        // the front icon edge-on, and opposite 90 to 180 turns the other into view.
        iconOpposite.setRotationY(90.0f);
        iconFrontFlipToEdge = ValueAnimator.ofFloat(0.0f, 90.0f);
        iconFrontFlipToEdge.setDuration(166);
        iconFrontFlipToEdge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - iconFrontRotation) > 0.003) {
                    iconFront.setRotationY(value);
                    iconFrontRotation = value;
                }
                // The 0.003 test could drop a last frame that lands very close to the one before.
                // Writing 90 again on the final value makes sure the front icon ends exactly
                // edge-on.
                if (value == 90.0f) {
                    iconFront.setRotationY(value);
                }
            }
        });

        oppositeFlipValue = 90.0f;
        iconOppositeFlipToEdge = ValueAnimator.ofFloat(90.0f, 180.0f);
        iconOppositeFlipToEdge.setDuration(166);
        iconOppositeFlipToEdge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - oppositeFlipValue) > 0.003) {
                    iconOpposite.setRotationY(value);
                    oppositeFlipValue = value;
                }
                // The final frame of this flip is what shows both circles. Their scale chains
                // start when this animator ends.
                if (value == 180.0f) {
                    circleInner.setVisibility(View.VISIBLE);
                    circleOuter.setVisibility(View.VISIBLE);
                }
            }
        });

        oppositeRotation = 0.0f;
        // Tilts the opposite icon 10 degrees back over 167 ms. oppositeSpin then starts from that
        // same -10.
        oppositeRotateStart = ValueAnimator.ofFloat(0.0f, -10.0f);
        oppositeRotateStart.setDuration(167);
        oppositeRotateStart.setInterpolator(new LinearInterpolator());
        oppositeRotateStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - oppositeRotation) > 0.003) {
                    iconOpposite.setRotation(value);
                    oppositeRotation = value;
                }
            }
        });

        // Turns from -10 to 2170 degrees, 2180 degrees in all, which is six full turns plus 20,
        // over 1333 ms in step with lineBlueSpin. The end value leaves the icon 10 degrees past
        // upright, since 2170 - 6 × 360 = 10.
        oppositeSpin = ValueAnimator.ofFloat(-10.0f, 2170);
        oppositeSpin.setDuration(1333);
        oppositeSpin.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        oppositeSpin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - oppositeRotation) > 0.003) {
                    iconOpposite.setRotation(value);
                    oppositeRotation = value;
                }
            }
        });

        // With one value, ofFloat treats it as the end value. That value is read from the icon's
        // rotation when this method runs, before any spin, minus 10 degrees, and it is not
        // recomputed after oppositeSpin.
        oppositeRotateReturn = ValueAnimator.ofFloat(iconOpposite.getRotation() - 10);
        oppositeRotateReturn.setDuration(167);
        oppositeRotateReturn.setInterpolator(new LinearInterpolator());
        oppositeRotateReturn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - oppositeRotation) > 0.003) {
                    iconOpposite.setRotation(value);
                    oppositeRotation = value;
                }
            }
        });

        // Inner circle chain: scale 0.4 to 1.8, 1.5, 4.0, 1.0, 1.5 and back to 0.4, lasting 300 +
        // 167 + 667 + 667 + 167 + 300 = 2268 ms. None of these stages sets an interpolator, so
        // each uses ValueAnimator's default accelerate-decelerate curve.
        innerCircleScale = 0.4f;
        innerCircleScaleUp = ValueAnimator.ofFloat(0.4f, 1.8f);
        innerCircleScaleUp.setDuration(300);
        innerCircleScaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        innerCircleScaleDown = ValueAnimator.ofFloat(1.8f, 1.5f);
        innerCircleScaleDown.setDuration(167);
        innerCircleScaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        innerCircleGrow = ValueAnimator.ofFloat(1.5f, 4.0f);
        innerCircleGrow.setDuration(667);
        innerCircleGrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        innerCircleShrink = ValueAnimator.ofFloat(4.0f, 1.0f);
        innerCircleShrink.setDuration(667);
        innerCircleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        innerCircleRebound = ValueAnimator.ofFloat(1.0f, 1.5f);
        innerCircleRebound.setDuration(167);
        innerCircleRebound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        innerCircleRecover = ValueAnimator.ofFloat(1.5f, 0.4f);
        innerCircleRecover.setDuration(300);
        innerCircleRecover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - innerCircleScale) > 0.003) {
                    circleInner.setScaleX(value);
                    circleInner.setScaleY(value);
                    innerCircleScale = value;
                }
            }
        });

        // The outer chain uses the same six durations as the inner one, so both end together. Its
        // scales run 0.5, 2.2, 1.9, 4.4, 1.4, 1.9, 0.5, which keeps it 0.4 larger than the inner
        // circle at every boundary except the first and the last.
        outerCircleScale = 0.5f;
        outerCircleScaleUp = ValueAnimator.ofFloat(0.5f, 2.2f);
        outerCircleScaleUp.setDuration(300);
        outerCircleScaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });

        outerCircleScaleDownSmall = ValueAnimator.ofFloat(2.2f, 1.9f);
        outerCircleScaleDownSmall.setDuration(167);
        outerCircleScaleDownSmall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });

        outerCircleScaleGrow = ValueAnimator.ofFloat(1.9f, 4.4f);
        outerCircleScaleGrow.setDuration(667);
        outerCircleScaleGrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });

        outerCircleScaleShrink = ValueAnimator.ofFloat(4.4f, 1.4f);
        outerCircleScaleShrink.setDuration(667);
        outerCircleScaleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });

        outerCircleScaleRecover = ValueAnimator.ofFloat(1.4f, 1.9f);
        outerCircleScaleRecover.setDuration(167);
        outerCircleScaleRecover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });

        outerCircleScaleFade = ValueAnimator.ofFloat(1.9f, 0.5f);
        outerCircleScaleFade.setDuration(300);
        outerCircleScaleFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - outerCircleScale) > 0.003) {
                    circleOuter.setScaleX(value);
                    circleOuter.setScaleY(value);
                    outerCircleScale = value;
                }
            }
        });
        // The end of the last inner stage hands over from the circles to the result panel. It is
        // planned for the same moment as the end of outerCircleScaleFade, which starts
        // resultScaleIn, so the panel's text is set as it begins to grow.
        innerCircleRecover.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                circleOuter.setVisibility(View.GONE);
                circleInner.setVisibility(View.GONE);
                lineBlue.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                updateResultView();
            }
        });


        // The line grows from 0.3 to 1.0 together with outerCircleScaleGrow. It then shrinks back
        // over the next 667 ms, matching outerCircleScaleShrink.
        lineBlueScale = 0.3f;
        lineBlueScaleUp = ValueAnimator.ofFloat(0.3f, 1.0f);
        lineBlueScaleUp.setDuration(667);
        lineBlueScaleUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - lineBlueScale) > 0.003) {
                    lineBlue.setScaleX(value);
                    lineBlue.setScaleY(value);
                    lineBlueScale = value;
                }
            }
        });

        lineBlueScaleDown = ValueAnimator.ofFloat(1.0f, 0.3f);
        lineBlueScaleDown.setDuration(667);
        lineBlueScaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - lineBlueScale) > 0.003) {
                    lineBlue.setScaleX(value);
                    lineBlue.setScaleY(value);
                    lineBlueScale = value;
                }
            }
        });

        lineBlueRotation = 0.0f;
        // 2180 degrees is six turns plus 20, covered in the same 1333 ms and on the same curve as
        // oppositeSpin, so the line and the icon spin together.
        lineBlueSpin = ValueAnimator.ofFloat(0.0f, 2180.0f);
        lineBlueSpin.setDuration(1333);
        lineBlueSpin.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        lineBlueSpin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (Math.abs(value - lineBlueRotation) > 0.003) {
                    lineBlue.setRotation(value);
                    lineBlueRotation = value;
                }
            }
        });

        // Closing the activity is tied to the end of the panel's exit animation.
        resultScaleOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });

        // play().with(), before() and after() build a dependency graph, so the order of these
        // statements does not matter. Planned times from start(): front icon rise 0 to 600 ms,
        // flips 600 to 932, circle chains 932 to 3200, opposite icon tilt and spin 932 to 2599,
        // then the icon exit and result pop-in from 3200, with the panel's shrink from 5700 to
        // 6366.
        animatorSet.play(iconFrontScaleIn).with(iconFrontTranslateIn);
        animatorSet.play(iconOppositeScaleOut).with(iconOppositeTranslateOut);
        // Making iconOppositeScaleOut wait for the outer chain's last stage ties both the icon
        // exit and the result pop-in to the end of the circles.
        animatorSet.play(iconOppositeScaleOut).after(outerCircleScaleFade);
        animatorSet.play(iconOppositeTranslateOut).with(resultScaleIn);
        // The delay counts from when resultScaleIn starts. That leaves the panel at full size for
        // 2500 - 666 = 1834 ms before it shrinks.
        resultScaleOut.setStartDelay(2500);
        animatorSet.play(resultScaleIn).with(resultScaleOut);

        animatorSet.play(iconFrontTranslateIn).before(iconFrontFlipToEdge);
        animatorSet.play(iconFrontFlipToEdge).before(iconOppositeFlipToEdge);
        animatorSet.play(iconOppositeFlipToEdge).before(oppositeRotateStart);
        // The inner chain, the outer chain and the tilt before the spin all start together when
        // iconOppositeFlipToEdge ends.
        animatorSet.play(iconOppositeFlipToEdge).before(innerCircleScaleUp);
        animatorSet.play(innerCircleScaleUp).before(innerCircleScaleDown);
        animatorSet.play(innerCircleScaleDown).before(innerCircleGrow);
        animatorSet.play(innerCircleGrow).before(innerCircleShrink);
        animatorSet.play(innerCircleShrink).before(innerCircleRebound);
        animatorSet.play(innerCircleRebound).before(innerCircleRecover);

        animatorSet.play(iconOppositeFlipToEdge).before(outerCircleScaleUp);
        animatorSet.play(outerCircleScaleUp).before(outerCircleScaleDownSmall);
        animatorSet.play(outerCircleScaleDownSmall).before(outerCircleScaleGrow);
        animatorSet.play(outerCircleScaleGrow).before(outerCircleScaleShrink);
        animatorSet.play(outerCircleScaleShrink).before(outerCircleScaleRecover);
        animatorSet.play(outerCircleScaleRecover).before(outerCircleScaleFade);

        // Ties the line's growth to the outer circle's biggest growth stage, 1399 to 2066 ms.
        animatorSet.play(outerCircleScaleGrow).with(lineBlueScaleUp);
        animatorSet.play(lineBlueScaleUp).before(lineBlueScaleDown);
        animatorSet.play(oppositeRotateStart).before(oppositeSpin);
        animatorSet.play(oppositeSpin).before(oppositeRotateReturn);
        // The line spin shares the icon spin's start time, and its duration and curve are the
        // same.
        animatorSet.play(oppositeSpin).with(lineBlueSpin);

        animatorSet.start();
    }

    private void updateResultView() {
        // Runs from innerCircleRecover's end listener, after the boost has had the length of the
        // whole circle animation to produce results.
        if (boostProvider != null) {
            List<AppInfo2> apps = boostProvider.getResults();
            // A null list is treated the same as an empty one.
            boolean hasApps = apps != null && apps.size() != 0;
            // With no apps and not a first run, the panel shows 100 percent centered. Weight 1
            // lets the text take the free width of its row, and the app line is hidden.
            if (!hasApps && !boostProvider.isFirstRun()) {
                percentText.setText(
                        getResources().getString(R.string.boost_result_precent, 100));
                titleText.setText(R.string.optimize_result_boost_best);
                percentText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams llp =
                        (LinearLayout.LayoutParams) percentText.getLayoutParams();
                llp.weight = 1;
                percentText.setLayoutParams(llp);
                stopAppsText.setVisibility(View.GONE);
            } else {
                // Only a finished boost shows its memory percent and an app count. Otherwise the
                // panel falls back to the same 100% layout.
                boolean boosted = boostProvider.isBoostDone();
                if (boosted) {
                    int appsSize = apps != null ? apps.size() : 0;
                    // isFirstRun() also selects the message below; the cases pick text from how
                    // this flag combines with the app count.
                    boolean extRam = boostProvider.isFirstRun();
                    int percent = boostProvider.getMemoryUsedPercent();
                    percentText.setText(
                            getResources().getString(R.string.boost_result_precent, percent));
                    titleText.setText(R.string.optimize_result_boost_best);
                    stopAppsText.setVisibility(View.VISIBLE);
                    // A first run with apps shows the whole message resource, formatted with the
                    // app count.
                    if (extRam && appsSize > 0) {
                        stopAppsText.setText(
                                getResources().getString(
                                        R.string.optimize_boost_result_boost_content, appsSize));
                    } else if (!extRam && appsSize <= 0) {
                        stopAppsText.setVisibility(View.GONE);
                    } else {
                        // The remaining cases use pieces of the same resource, read unformatted
                        // and split at commas. A first run shows the first piece; otherwise the
                        // second piece is formatted with the app count. If the resource has no
                        // comma and this is not a first run, neither branch runs, and stopAppsText
                        // stays visible with whatever text it already had.
                        String[] s =
                                getResources()
                                        .getString(
                                                R.string.optimize_boost_result_boost_content)
                                        .split(",");
                        if (s.length > 0 && extRam) {
                            stopAppsText.setText(s[0]);
                        } else if (s.length > 1 && appsSize > 0) {
                            stopAppsText.setText(String.format(s[1], appsSize));
                        }
                    }
                } else {
                    percentText.setText(
                            getResources().getString(R.string.boost_result_precent, 100));
                    percentText.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams llp =
                            (LinearLayout.LayoutParams) percentText.getLayoutParams();
                    llp.weight = 1;
                    percentText.setLayoutParams(llp);
                    titleText.setText(R.string.optimize_result_boost_best);
                    stopAppsText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Relies on startAnimations having run, because every animator field is created there. It
     * cancels the set, then removes the update listeners of all 26 animators and the two end
     * listeners, the ones that call updateResultView() and finish(), so none of those can run from
     * these animators afterwards.
     */
    private void cancelAnimations() {
        animatorSet.cancel();
        resultScaleIn.removeAllUpdateListeners();
        resultScaleOut.removeAllUpdateListeners();
        resultScaleOut.removeAllListeners();
        iconFrontTranslateIn.removeAllUpdateListeners();
        iconOppositeTranslateOut.removeAllUpdateListeners();
        iconFrontFlipToEdge.removeAllUpdateListeners();
        iconOppositeFlipToEdge.removeAllUpdateListeners();
        oppositeRotateStart.removeAllUpdateListeners();
        oppositeSpin.removeAllUpdateListeners();
        oppositeRotateReturn.removeAllUpdateListeners();
        innerCircleScaleUp.removeAllUpdateListeners();
        innerCircleScaleDown.removeAllUpdateListeners();
        innerCircleGrow.removeAllUpdateListeners();
        innerCircleShrink.removeAllUpdateListeners();
        innerCircleRebound.removeAllUpdateListeners();
        innerCircleRecover.removeAllUpdateListeners();
        // innerCircleRecover and resultScaleOut are the only animators given end listeners, so
        // only they need removeAllListeners().
        innerCircleRecover.removeAllListeners();
        outerCircleScaleUp.removeAllUpdateListeners();
        outerCircleScaleDownSmall.removeAllUpdateListeners();
        outerCircleScaleGrow.removeAllUpdateListeners();
        outerCircleScaleShrink.removeAllUpdateListeners();
        outerCircleScaleRecover.removeAllUpdateListeners();
        outerCircleScaleFade.removeAllUpdateListeners();
        lineBlueScaleUp.removeAllUpdateListeners();
        lineBlueScaleDown.removeAllUpdateListeners();
        lineBlueSpin.removeAllUpdateListeners();
        iconFrontScaleIn.removeAllUpdateListeners();
        iconOppositeScaleOut.removeAllUpdateListeners();
    }
}
