/*
 * Plays a one-shot boost animation over AppCacheScanner's running-app list, then opens
 * BoostResultActivity and finishes. loadRunningApps sets roundCount from the list size, and every
 * duration and delay in startAnimations scales with it at 2000 ms per round. The ring, center,
 * count and text animators run together with the first ball round in mainAnimator. Each ball round
 * spends apps from pendingApps, and when it ends it builds and starts the next round until
 * roundCount rounds have played. The back key is blocked, and onDestroy cancels both animators
 * after removing their listeners.
 */
package com.jb.networkprotector.homex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.BoostResultActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.EventBus2;
import unnamed.HomeHelper;
import unnamed.NetworkUtils;
import unnamed.WifiRecord;

public class IndexBoostActivity extends BaseActivity {

    private static final String TAG = IndexBoostActivity.class.getSimpleName();
    /**
     * Vertical travel in pixels, from 97 dp plus 210 dp; each ball moves this minus its own
     * offset.
     */
    private final int travelY = DensityUtils.dpToPx(97 + 210);
    /**
     * Half the screen width in pixels, read from the system display metrics; this is how far each
     * ball travels sideways.
     */
    private final int travelX = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    /**
     * One offset per ball, indexed like ballViews. Ball 0 gets 307 - 158 = 149 dp of downward
     * travel, and ball 3 gets 307 - 450 = -143 dp, so it moves up.
     */
    private final float[] ballOffsets = {
            DensityUtils.dpToPx(20 + 138), DensityUtils.dpToPx(37 + 252), DensityUtils.dpToPx(32 + 351), DensityUtils.dpToPx(32 + 418),
            DensityUtils.dpToPx(20 + 138), DensityUtils.dpToPx(7 + 238), DensityUtils.dpToPx(32 + 351), DensityUtils.dpToPx(32 + 418)
    };

    /**
     * Start delay in milliseconds for each ball within a round. The largest, 1500, plus the 500 ms
     * flight makes each round last 2000 ms, the per-round unit used in startAnimations.
     */
    long[] ballDelays = {
            0, 250, 750, 1250,
            1000, 0, 500, 1500
    };

    private ImageView[] ballViews = new ImageView[8];
    private View bigCircle;
    private View smallCircle;
    private View centerCircle;
    private TextView countText;
    private View descText;

    /**
     * Apps still to be shown on balls. Balls remove entries as they use them, so later rounds get
     * only what earlier rounds left.
     */
    private List<WifiRecord> pendingApps = new ArrayList<WifiRecord>();
    /**
     * Number of ball rounds, kept between 1 and 3.
     */
    private int roundCount;
    /**
     * Rounds finished so far, compared with roundCount in the round end listener.
     */
    private int currentRound = 0;
    /**
     * Holds the round most recently built and is replaced as each round ends, so onDestroy cancels
     * the live one.
     */
    private Animator roundAnimator;
    private AnimatorSet mainAnimator;
    /**
     * One flag per ball for the current round, refreshed by createRoundAnimator; a ball shows an
     * app only when its flag is set.
     */
    private boolean[] ballEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus is initialised with the application context before this activity registers, and
        // onDestroy unregisters it.
        EventBus2.init(getApplicationContext());
        EventBus2.instance().register(this);
        setContentView(R.layout.activity_index_boost);

        // The views and roundCount must be set before startAnimations builds its animators from
        // them.
        initViews();
        loadRunningApps();

        startAnimations();
    }

    /**
     * Not calling super is what blocks the key; the screen leaves only through finish in the
     * mainAnimator end listener.
     */
    @Override
    public void onBackPressed() {
        // 加速过程中屏蔽返回事件
    }

    private void initViews() {
        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        HomeHelper.setViewVisible(findViewById(R.id.index_boost_root), true);
        bigCircle = findViewById(R.id.index_boost_big_circle);
        smallCircle = findViewById(R.id.index_boost_small_circle);
        centerCircle = findViewById(R.id.index_boost_center_circle);
        countText = (TextView) findViewById(R.id.index_boost_tv_count);
        descText = findViewById(R.id.index_boost_tv_des);
        ballViews[0] = (ImageView) findViewById(R.id.index_ball_1);
        ballViews[1] = (ImageView) findViewById(R.id.index_ball_2);
        ballViews[2] = (ImageView) findViewById(R.id.index_ball_3);
        ballViews[3] = (ImageView) findViewById(R.id.index_ball_4);
        ballViews[4] = (ImageView) findViewById(R.id.index_ball_5);
        ballViews[5] = (ImageView) findViewById(R.id.index_ball_6);
        ballViews[6] = (ImageView) findViewById(R.id.index_ball_7);
        ballViews[7] = (ImageView) findViewById(R.id.index_ball_8);
    }

    private void loadRunningApps() {
        pendingApps.clear();
        pendingApps.addAll(AppCacheScanner.getInstance().getRunningApps());
        // Five apps per round, clamped to 1..3: 3 apps gives 0, raised to 1; 12 gives 2; 20 gives
        // 4, cut to 3.
        roundCount = pendingApps.size() / 5;
        if (roundCount <= 0) roundCount = 1;
        if (roundCount > 3) roundCount = 3;
    }

    private void startAnimations() {
        // 大大外框
        ObjectAnimator bigCircleAnimatorTmp = ObjectAnimator.ofFloat(bigCircle, "rotation", 0, (roundCount * 2 + 1) * 240);
        // For n rounds the big ring turns (2n+1)*240 degrees over 2000n+1000 ms. With n = 2 that
        // is 1200 degrees in 5000 ms, followed by a 125 ms fade that starts at 4750 ms.
        bigCircleAnimatorTmp.setInterpolator(new LinearInterpolator());
        bigCircleAnimatorTmp.setDuration(roundCount * 2000 + 1000);
        ObjectAnimator bigCircleAlphaAnimatorTmp = ObjectAnimator.ofFloat(bigCircle, "alpha", 1, 0);
        bigCircleAlphaAnimatorTmp.setDuration(125);
        bigCircleAlphaAnimatorTmp.setStartDelay(roundCount * 2000 + 750);
        AnimatorSet bigCircleAnimator = new AnimatorSet();
        bigCircleAnimator.playTogether(bigCircleAnimatorTmp, bigCircleAlphaAnimatorTmp);

        // 小外框
        ObjectAnimator smallCircleAnimatorTmp = ObjectAnimator.ofFloat(smallCircle, "rotation", 0, -(roundCount * 2 + 1) * 240);
        // The small ring uses the big ring's timing with negative rotation, so it turns the
        // opposite way.
        smallCircleAnimatorTmp.setInterpolator(new LinearInterpolator());
        smallCircleAnimatorTmp.setDuration(roundCount * 2000 + 1000);
        ObjectAnimator smallCircleAlphaAnimatorTmp = ObjectAnimator.ofFloat(smallCircle, "alpha", 1, 0);
        smallCircleAlphaAnimatorTmp.setDuration(125);
        smallCircleAlphaAnimatorTmp.setStartDelay(roundCount * 2000 + 750);
        AnimatorSet smallCircleAnimator = new AnimatorSet();
        smallCircleAnimator.playTogether(smallCircleAnimatorTmp, smallCircleAlphaAnimatorTmp);

        // 中间圆
        AnimatorSet centerCircleAnimatorRepeating = createRepeatingPulse(centerCircle, 500, roundCount * 4 - 1, 2, 1f, 0.8f);
        // The repeating pulse makes 4n runs of 500 ms, reversing between 1 and 0.8 (repeat mode 2
        // is ValueAnimator.REVERSE), which fills 2000n ms. Then a 1000 ms pulse from 1 to 0.8 to 2
        // starts at 2000n, and the fade begins at 2000n + 750.
        AnimatorSet centerCicleAnimatorTmp = createPulse(centerCircle, 1000, 1f, 0.8f, 2f);
        centerCicleAnimatorTmp.setStartDelay(roundCount * 2000);
        ObjectAnimator centerCircleAlphaAnimatorTmp = ObjectAnimator.ofFloat(centerCircle, "alpha", 1, 0);
        centerCircleAlphaAnimatorTmp.setDuration(250);
        centerCircleAlphaAnimatorTmp.setStartDelay(roundCount * 2000 + 750);
        AnimatorSet centerCircleAnimator = new AnimatorSet();
        centerCircleAnimator.playTogether(centerCircleAnimatorRepeating, centerCicleAnimatorTmp, centerCircleAlphaAnimatorTmp);

        // 数字
        Animator countAnimatorTmp = createCountAnimator(roundCount * 2000);
        // The number counts from the app count down to 0 over 2000n ms with acceleration, then
        // fades out together with the description.
        ObjectAnimator countAlphaAnimatorTmp = ObjectAnimator.ofFloat(countText, "alpha", 1, 0);
        countAlphaAnimatorTmp.setDuration(250);
        countAlphaAnimatorTmp.setStartDelay(roundCount * 2000);
        AnimatorSet countAnimator = new AnimatorSet();
        countAnimator.playTogether(countAnimatorTmp, countAlphaAnimatorTmp);

        // 文字描述
        ObjectAnimator descAlphaAnimator = ObjectAnimator.ofFloat(descText, "alpha", 1, 0);
        descAlphaAnimator.setDuration(250);
        descAlphaAnimator.setStartDelay(roundCount * 2000);

        // 喷球
        roundAnimator = createRoundAnimator();

        // 综合执行
        mainAnimator = new AnimatorSet();
        // countAnimatorTmp was built before createRoundAnimator removed any apps, so it counts
        // down from the full list size. Only the first round is in this set. Later rounds start
        // from the round listener and end within the rings' 2000n+1000 ms; with n = 3 the last
        // round ends at 6000 of 7000 ms.
        mainAnimator.playTogether(bigCircleAnimator, smallCircleAnimator, centerCircleAnimator, countAnimator, descAlphaAnimator, roundAnimator);
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后自动进入结果页
                Intent i = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
                // The extras read the scanner again rather than pendingApps, so they describe the
                // full running-app list; clear_sys_cache is true only when the total cache size is
                // above 0.
                i.putExtra("boost_value", HomeHelper.formatBoostValue(AppCacheScanner.getInstance().getRunningApps(), getApplicationContext()));
                i.putExtra("killed_app_count", AppCacheScanner.getInstance().getRunningAppCount());
                i.putExtra("clear_sys_cache", AppCacheScanner.getInstance().getTotalCacheSize() > 0);
                i.putExtra("entrance", 2);
                startActivity(i);
                finish();
            }
        });
        mainAnimator.start();
    }

    private Animator createRoundAnimator() {
        // A fresh flag array is taken for each round, and indexes 0 to 7 are read from it.
        ballEnabled = NetworkUtils.pickRandomFlags();
        final List<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < 8; i++) {
            Animator ballAnimator = createBallAnimator(i);
            // The delays restart in every round, because each round is a new AnimatorSet.
            ballAnimator.setStartDelay(ballDelays[i % 8]);
            animators.add(ballAnimator);
        }
        AnimatorSet roundAnimator = new AnimatorSet();
        roundAnimator.playTogether(animators);
        roundAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With roundCount 2, the first end makes currentRound 1 and starts one more round;
                // the second end makes it 2 and stops.
                currentRound++;
                if (currentRound < roundCount) {
                    IndexBoostActivity.this.roundAnimator = createRoundAnimator();
                    IndexBoostActivity.this.roundAnimator.start();
                }
            }
        });

        return roundAnimator;
    }

    private Animator createBallAnimator(int index) {
        final ImageView view = ballViews[index % 8];
        // The image is cleared first, so a ball that gets no app flies empty instead of showing
        // whatever it showed in the previous round.
        view.setImageResource(R.drawable.transparent);
        if (ballEnabled[index % 8] && pendingApps.size() > 0) {
            // Each shown ball takes the first pending app, so the list drains in order across
            // rounds; EventBus2.display gets the app name and the target view.
            WifiRecord app = pendingApps.remove(0);
            EventBus2.instance().display(app.name, view);
        }

        // Balls 0 to 3 fly right and balls 4 to 7 fly left, each by half the screen width, over
        // 500 ms at constant speed.
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "translationX", 0, (index % 8) > 3 ? -travelX : travelX);
        x.setDuration(500);
        x.setInterpolator(new LinearInterpolator());
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "translationY", 0, travelY - ballOffsets[index % 8]);
        y.setDuration(500);
        y.setInterpolator(new LinearInterpolator());
        // The ball appears within 10 ms and fades out over the second half of its 500 ms flight.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn.setDuration(10);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeOut.setDuration(250);
        fadeOut.setStartDelay(250);

        AnimatorSet aset = new AnimatorSet();
        aset.playTogether(x, y, fadeIn, fadeOut);
        return aset;
    }

    private Animator createCountAnimator(long duration) {
        // The start value is read now, so the count reflects pendingApps as it was when this
        // animator was created.
        ValueAnimator animator = ValueAnimator.ofInt(pendingApps.size(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                countText.setText(String.valueOf(value));
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    private AnimatorSet createPulse(View view, long duration, float... scale) {
        // A single run: the repeat mode has no effect when repeatCount is 0.
        return createRepeatingPulse(view, duration, 0, ValueAnimator.RESTART, scale);
    }

    /**
     * Both axes scale through the same values with the same timing, so the view keeps its
     * proportions.
     */
    private AnimatorSet createRepeatingPulse(View view, long duration, int repeatCount, int repeatMode, float... scale) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", scale);
        x.setDuration(duration);
        x.setRepeatCount(repeatCount);
        x.setRepeatMode(repeatMode);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", scale);
        y.setDuration(duration);
        y.setRepeatCount(repeatCount);
        y.setRepeatMode(repeatMode);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        return set;
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel because cancel ends the animators. Otherwise the end
        // listeners would run and open the result screen or start another round.
        if (mainAnimator != null) {
            mainAnimator.removeAllListeners();
            mainAnimator.cancel();
            mainAnimator = null;
        }
        if (roundAnimator != null) {
            roundAnimator.removeAllListeners();
            roundAnimator.cancel();
            roundAnimator = null;
        }
        EventBus2.instance().unregister(this);
        AppCacheScanner.getInstance().start();
        super.onDestroy();
    }
}
