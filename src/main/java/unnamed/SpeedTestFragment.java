/*
 * Runs the speed-test screen in three stages: an intro animation on a gauge, live speed readings
 * that turn a pointer, and a jump to a result screen. The fragment builds a SpeedTestPresenter
 * backed by a WifiTestBridge. The animators report their start and end to SpeedHandler, which
 * chains dot scale, pointer scale, mark placement and stopwatch fade. Placing the last mark calls
 * the presenter's isStarted, which begins measuring. The presenter then calls back showSpeed,
 * showFinalSpeed and stop; pointer rotations are queued so they play in order. Navigation asked
 * for while the fragment is paused is kept in pendingIntent and replayed in onResume.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.newwifidetect.SingleTest;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Must be hosted by a SingleTest activity: getActivity() is cast to it. Its isFromMobile result
 * chooses between Wi-Fi mode and mobile mode.
 */
public class SpeedTestFragment extends BaseFragment implements WifiSecurityContracts.View2 {

    private View rootView;
    private LinearLayout rootLayout;
    private ImageButton backButton;
    private TextView titleText;
    private FrameLayout animContainer;
    private ImageView speedPointerDot;
    private ImageView speedPointer;
    private TextView speedText;
    private ImageView speedWatch;
    private TextView wifiNameText;
    private TextView testStateText;

    /**
     * Last values the update listeners applied. Each listener skips any change smaller than 0.05
     * from these, and the end messages reset them to 0. markerProgress is only reset, by message
     * 14.
     */
    private float markerProgress;
    private float dotScale;
    private float pointerScale;
    private float watchAlpha;

    /**
     * The three intro animators are created lazily on first start. All four are cancelled and
     * dropped in releaseAnimators, and releaseAnimator is used nowhere else.
     */
    private ValueAnimator releaseAnimator;
    private ValueAnimator dotScaleAnimator;
    private ValueAnimator pointerScaleAnimator;
    private ValueAnimator watchAlphaAnimator;

    private SpeedHandler uiHandler;
    private WifiSecurityContracts.Presenter testController;
    private SingleTest testActivity;
    /**
     * Parallel lists, filled in the same order: the mark label at index i has its numeric
     * threshold at index i of speedMarkValues.
     */
    private ArrayList<TextView> speedMarkViews = new ArrayList();
    private ArrayList<Long> speedMarkValues = new ArrayList();
    /**
     * Result-screen intent held back while paused; onResume starts it and finishes the host
     * activity.
     */
    private Intent pendingIntent;
    /**
     * Queue of target gauge angles. The head is the one currently animating and is removed when
     * its animation ends.
     */
    private ArrayList<Integer> pendingRotations = new ArrayList();
    /**
     * Set in onPause and cleared in onResume. While it is true, stop and showFinalSpeed only store
     * the intent instead of navigating.
     */
    private boolean paused = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_wifi_speed_test, null);
        testActivity = (SingleTest) getActivity();
        bindViews(rootView);
        // Needs rootView assigned above, since the mark views are looked up on it.
        initSpeedMarks();
        // Starts the intro animation at once. Measurement begins only when that chain has placed
        // the last speed mark.
        initController();
        SingleTest activity = (SingleTest) this.getActivity();
        // Only Wi-Fi tests react to Wi-Fi state changes. release saves the last speed under the
        // current BSSID, then calls stop on this view, which opens the type 11 result screen.
        if (!activity.isFromMobile())
            activity.setStateListener(new SingleTest.WifiStateListener() {
                public void onWifiStateChanged() {
                    if (testController != null)
                        testController.release();
                }
            });
        return rootView;
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        backButton = (ImageButton) view.findViewById(R.id.ib_back);
        titleText = (TextView) view.findViewById(R.id.tv_home_title);
        animContainer = (FrameLayout) view.findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
        speedPointerDot = (ImageView) view.findViewById(R.id.iv_wifi_detect_speed_pointer_dot);
        speedPointer = (ImageView) view.findViewById(R.id.iv_wifi_detect_speed_pointer);
        speedText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed);
        wifiNameText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed_wifi_name);
        testStateText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed_test_state);
        speedWatch = (ImageView) view.findViewById(R.id.iv_speed_watch);

    }

    /**
     * Takes each mark's threshold from its label text. The text is lower-cased; a kb suffix
     * multiplies by 1024, mb by 1024², and any other suffix by 0. For example, a label 1.6MB gives
     * 1.6 × 1048576 ≈ 1677721. The text before the last two characters must parse as a float, or
     * Float.valueOf throws.
     */
    private void initSpeedMarks() {
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_0kb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_200kb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_400kb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_800kb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_1_6mb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_3_0mb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_6_0mb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_12_0mb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_25_0mb));
        speedMarkViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_50_0mb));
        int count = speedMarkViews.size();
        for (int index = 0; index < count; ++index) {
            TextView view = speedMarkViews.get(index);
            Paint paint = view.getPaint();
            paint.setAntiAlias(true);
            String text = view.getText().toString().toLowerCase();
            long multiplier = 0l;
            if (text.endsWith("kb")) {
                multiplier = 1024l;
            } else if (text.endsWith("mb")) {
                multiplier = 1024l * 1024l;
            }
            Float number = Float.valueOf(text.substring(0, text.length() - 2));
            long value = (long) (number * multiplier);
            speedMarkValues.add(Long.valueOf(value));
        }
    }

    private void initController() {
        // The handler runs on the main looper and keeps only a weak reference to the activity.
        uiHandler = new SpeedHandler(Looper.getMainLooper(), (SingleTest) getActivity());
        testController = new SpeedTestPresenter();
        // attach succeeds only while the presenter is idle. It takes a WifiInfo snapshot and
        // creates the handler that holds the scan timeout.
        testController.attach(this, new WifiTestBridge());
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing testController turns a pending showFinalSpeed runnable into a no-op, so
                // no result screen opens after the user has left.
                if (testController != null) {
                    testController.stop();
                    testController = null;
                }
                logQuitEvent(1);
                getActivity().finish();
            }
        });
        startDotAnimation();
    }

    /**
     * Each start helper builds its animator on first use. The dot, pointer and stopwatch
     * animations run one after another because each end message starts the next stage.
     */
    private void startDotAnimation() {
        if (dotScaleAnimator == null) {
            createDotAnimator();
        }
        dotScaleAnimator.start();
    }

    private void startPointerAnimation() {
        if (pointerScaleAnimator == null) {
            createPointerAnimator();
        }
        pointerScaleAnimator.start();
    }

    private void startWatchAnimation() {
        if (watchAlphaAnimator == null) {
            createWatchAnimator();
        }
        watchAlphaAnimator.start();
    }

    /**
     * Places only the first mark; placeSpeedMark schedules the others one at a time.
     */
    private void layoutSpeedMarks() {
        float radius = getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius);
        placeSpeedMark(radius, 0);
    }

    /**
     * Caps the angle at 270. The queue is started only when this entry is the only one, meaning
     * nothing is animating. Otherwise runRotationQueue picks the entry up when the current
     * rotation ends. Example: readings mapped to 46 and then 100 animate first to 46, then to 100,
     * at 400 ms each.
     */
    private void enqueueRotation(int degrees) {
        int maxDegrees = 270;
        if (degrees > maxDegrees) {
            degrees = maxDegrees;
        }
        pendingRotations.add(Integer.valueOf(degrees));
        if (pendingRotations.size() == 1) {
            // The Wi-Fi name and the state text are refreshed each time a new run of rotations
            // begins.
            updateWifiInfo();
            runRotationQueue();
        }
    }

    /**
     * In mobile mode the name view is hidden and the state text shows test_network_speed. The SSID
     * is still written into the hidden view.
     */
    private void updateWifiInfo() {
        WifiInfo info = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
        wifiNameText.setVisibility(View.VISIBLE);
        if (testActivity.isFromMobile()) {
            wifiNameText.setVisibility(View.INVISIBLE);
            testStateText.setText(this.getString(R.string.test_network_speed));
        }
        wifiNameText.setText(info.getSSID());
        testStateText.setVisibility(View.VISIBLE);
    }

    /**
     * Animates speedPointer's rotation to the head angle plus a fixed 216 degrees; a head of 46
     * gives a rotation of 262. On end, the head is removed and the method calls itself, so the
     * queue drains in order and stops when it is empty.
     */
    private void runRotationQueue() {
        if (pendingRotations == null || pendingRotations.size() <= 0) {
            return;
        }
        int degrees = pendingRotations.get(0).intValue() + 216;
        ObjectAnimator animator = ObjectAnimator.ofFloat(speedPointer, "rotation", new float[]{degrees});
        animator.setDuration(400l);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pendingRotations.remove(0);
                runRotationQueue();
            }
        });
        animator.start();
    }

    /**
     * Puts mark index on a circle of the given radius at 414 − 31·index degrees, with x = −cos·r
     * and y = sin·r. Marks sit 31 degrees apart: index 0 at 414° (the same as 54°) and index 9 at
     * 135°. It then reposts itself for index + 1 after 100 ms. Once index passes the last mark, it
     * calls the presenter's isStarted, which moves it from idle to scanning and starts the tester,
     * and it shows the speed text. If uiHandler has been cleared, the chain stops and the test is
     * never started.
     */
    private synchronized void placeSpeedMark(final float radius, final int index) {
        if (speedMarkViews != null && index >= 0 && index < speedMarkViews.size()) {
            final TextView view = speedMarkViews.get(index);
            if (view != null) {
                double angle = Math.toRadians(414 - 31 * index);
                double y = Math.sin(angle) * radius;
                double x = -Math.cos(angle) * radius;
                view.setTranslationX((float) x);
                view.setTranslationY((float) y);
                view.setVisibility(View.VISIBLE);
            }
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        placeSpeedMark(radius, index + 1);
                    }
                }, 100l);
            }
        } else {
            if (testController != null) {
                testController.isStarted();
            }
            speedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the pointer dot from 0 to 1 over 200 ms. Start and end go to SpeedHandler as messages
     * 7 and 8, and message 8 starts the pointer animation.
     */
    private void createDotAnimator() {
        dotScaleAnimator = ValueAnimator.ofFloat(new float[]{0, 1});
        dotScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                float val = ((Float) value).floatValue();
                // Skips updates within 0.05 of the last applied scale. Because the final frame may
                // be skipped, message 8 sets the full 1.0 scale explicitly.
                if (Math.abs(dotScale - val) < 0.05d) {
                    return;
                }
                dotScale = val;
                speedPointerDot.setScaleX(val);
                speedPointerDot.setScaleY(val);
            }
        });
        dotScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != uiHandler)
                    uiHandler.sendEmptyMessage(7);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        dotScaleAnimator.setInterpolator(new AccelerateInterpolator());
        dotScaleAnimator.setDuration(200l);
    }

    /**
     * Same pattern for the pointer with messages 9 and 10. Message 10 lays out the speed marks and
     * starts the stopwatch fade.
     */
    private void createPointerAnimator() {
        pointerScaleAnimator = ValueAnimator.ofFloat(new float[]{0, 1});
        pointerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                float val = ((Float) value).floatValue();
                if (Math.abs(pointerScale - val) < 0.05d) {
                    return;
                }
                pointerScale = val;
                speedPointer.setScaleX(val);
                speedPointer.setScaleY(val);
            }
        });
        pointerScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessage(9);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        pointerScaleAnimator.setInterpolator(new AccelerateInterpolator());
        pointerScaleAnimator.setDuration(200l);
    }

    /**
     * Fades the stopwatch in over 300 ms. Nothing waits on this animation: message 11 does nothing
     * and message 12 only resets watchAlpha.
     */
    private void createWatchAnimator() {
        watchAlphaAnimator = ValueAnimator.ofFloat(new float[]{0, 1});
        watchAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                float val = ((Float) value).floatValue();
                if (Math.abs(watchAlpha - val) < 0.05d) {
                    return;
                }
                watchAlpha = val;
                speedWatch.setAlpha(val);
            }
        });
        watchAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessage(11);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (null != uiHandler) {
                    uiHandler.sendEmptyMessage(12);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        watchAlphaAnimator.setInterpolator(new LinearInterpolator());
        watchAlphaAnimator.setDuration(300l);
    }

    /**
     * Turns the byte rate into bits (×8) and clamps it to the last mark. It then finds the first
     * mark not below the value and interpolates within that 31-degree segment. Example with marks
     * 0, 204800 and 409600: a speed of 38400 gives 307200 bits and lands at index 2, so (307200 −
     * 204800) / 204800 · 31 = 15.5, truncated to 15, plus 31 = 46 degrees. A value at or below the
     * first mark maps to 0. A value clamped to the tenth of the ten marks gives 279, which
     * enqueueRotation caps at 270.
     */
    @Override
    public void showSpeed(long speed) {
        Logger.log("WifiDetectActivity", "updateScanWifiSpeed");
        long bitSpeed = speed * 8l;
        int count = speedMarkValues.size();
        long markValue;
        markValue = speedMarkValues.get(speedMarkValues.size() - 1);
        if (bitSpeed > markValue) {
            bitSpeed = markValue;
        }

        for (int index = 0; index < count; ++index) {
            long value = speedMarkValues.get(index).longValue();
            if (bitSpeed > value) {
                continue;
            }
            int degrees;
            if (index != 0) {
                long prevValue = speedMarkValues.get(index - 1).longValue();
                // interpolate between the previous and the current mark, 31 degrees apart
                degrees = (int) ((float) (bitSpeed - prevValue) / (value - prevValue) * 31.0f) + (index - 1) * 31;
                enqueueRotation(degrees);
            } else {
                degrees = 0;
                enqueueRotation(degrees);
            }
            break;
        }
        // Splits the formatted speed at its first space: the number is drawn at 24 dp bold and the
        // rest at 13 dp. This relies on the formatter putting a space between number and unit.
        String text = SizeFormatter.formatSpeed(speed);
        SpannableString spanString = new SpannableString(text);
        int index = text.indexOf(" ");
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
        spanString.setSpan(sizeSpan, 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(styleSpan, 0, index, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(13, true);
        spanString.setSpan(sizeSpan, index, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedText.setText(spanString);
    }

    @Override
    public boolean isMobileTest() {
        return testActivity.isFromMobile();
    }

    /**
     * Opens the result screen with type 11 and no speed data. It is reached from the presenter's
     * release and from showFinalSpeed when the final speed is 0.
     */
    @Override
    public void stop() {
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 11);
        intent.putExtra("result", bundle);
        if (!paused) {
            startActivity(intent);
            // uiHandler is cleared before releaseAnimators. The onAnimationEnd callbacks that
            // cancel() fires then find no handler and cannot start the next intro stage.
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
            if (testController != null) {
                testController.stop();
                testController = null;
            }
            releaseAnimators();
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // While paused, only the intent is kept. onResume starts it and finishes the activity,
            // and teardown is left to onDestroy.
            pendingIntent = intent;
        }
    }

    @Override
    public void showFinalSpeed(final long speed) {
        showSpeed(speed);
        if (uiHandler != null) {

            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (testController != null) {
                        if (speed != 0l) {
                            WiFiScanResultBean speedBean = testController.getScanResult();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 5);
                            bundle.putParcelable("speed", speedBean);
                            Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
                            intent.putExtra("result", bundle);
                            if (!paused) {
                                startActivity(intent);
                                testActivity.finish();
                            } else {
                                pendingIntent = intent;
                            }
                            return;
                        }
                        stop();
                    }
                }
            }, AdManager2.getInstance().hasAdInCache(102) ? 400 : 2000);
        }
    }

    /**
     * Each animator is cancelled before its listeners are removed, then nulled, so a later start
     * helper would build a fresh one.
     */
    public void releaseAnimators() {
        if (dotScaleAnimator != null) {
            dotScaleAnimator.cancel();
            dotScaleAnimator.removeAllUpdateListeners();
            dotScaleAnimator.removeAllListeners();
            dotScaleAnimator = null;
        }
        if (pointerScaleAnimator != null) {
            pointerScaleAnimator.cancel();
            pointerScaleAnimator.removeAllUpdateListeners();
            pointerScaleAnimator.removeAllListeners();
            pointerScaleAnimator = null;
        }
        if (watchAlphaAnimator != null) {
            watchAlphaAnimator.cancel();
            watchAlphaAnimator.removeAllUpdateListeners();
            watchAlphaAnimator.removeAllListeners();
            watchAlphaAnimator = null;
        }
        if (releaseAnimator != null) {
            releaseAnimator.cancel();
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.removeAllListeners();
            releaseAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (testController != null) {
            testController.stop();
            testController = null;
        }
        releaseAnimators();
    }

    /**
     * Uploads the quit statistics event with the given value as its entrance; the back button
     * passes 1.
     */
    private void logQuitEvent(int state) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_quit";
        bean.entrance = String.valueOf(state);
        StatsUploader.upload101(bean);
    }

    /**
     * Carries out intro steps on the main looper for the animator messages. It ignores every
     * message if it was given no SingleTest, or once that activity has been collected. Stage
     * order: 7/8 dot, 9/10 pointer, then marks together with the stopwatch, 11/12.
     */
    private class SpeedHandler extends Handler {
        private WeakReference<SingleTest> testRef;

        public SpeedHandler(Looper looper, SingleTest presenter) {
            super(looper);
            if (presenter != null) {
                testRef = new WeakReference(presenter);
            }
        }

        public void handleMessage(Message message) {
            if (testRef == null || testRef.get() == null) {
                return;
            }
            switch (message.what) {
                case 7:// DOT ANIMATION START
                    speedPointerDot.setVisibility(View.VISIBLE);
                    speedPointerDot.setScaleX(0.0f);
                    speedPointerDot.setScaleY(0.0f);
                    titleText.setText(R.string.wifi_detect_title_speed_test);
                    break;
                case 8:// DOT ANIMATION END
                    dotScale = 0;
                    speedPointerDot.setScaleX(1.0f);
                    speedPointerDot.setScaleY(1.0f);
                    startPointerAnimation();
                    break;
                case 9:// POINTER ANIMATION START
                    speedPointer.setScaleX(0.0f);
                    speedPointer.setScaleY(0.0f);
                    speedPointer.setVisibility(View.VISIBLE);
                    break;
                case 10:// POINTER ANIMATION END
                    pointerScale = 0;
                    speedPointer.setScaleX(1.0f);
                    speedPointer.setScaleY(1.0f);
                    // Placing the marks ends by starting the presenter, so measurement starts from
                    // this stage.
                    layoutSpeedMarks();
                    startWatchAnimation();
                    break;
                case 11:// STOPWATCH ANIMATION START
                    break;
                case 12:// STOPWATCH ANIMATION END
                    watchAlpha = 0;
                    break;
                case 14:
                    markerProgress = 0;
                    break;
                default:
                    break;
            }
        }
    }


}
