/*
 * Shows the animated three-step Wi-Fi check and passes the presenter's results to the screen. On
 * view creation it binds the views, starts the scan service and the presenter, then grows the
 * middle icon; when that ends, the ring spins and, if the presenter started a step, a status icon
 * spins as well. The Wi-Fi and portal callbacks stop the spinner, set a success or failure icon,
 * advance checkStep, swap the label colours and slide the step list up. The finish, interrupt and
 * failure callbacks open WiFiScanResultActivity, or keep the intent in pendingIntent while paused
 * so onResume can launch it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.newwifidetect.ScanService;
import com.jb.networkprotector.newwifidetect.SingleTest;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;

public class WifiDetectFragment extends BaseFragment implements WifiDetectContract.WifiDetectView {

    private static final String TAG = "WifiDetectActivity";

    //第一部分
    private LinearLayout rootLayout;
    private ImageButton backButton;
    private TextView titleView;
    //第二部分
    private FrameLayout animContainer;
    private ImageView outerCircleView;
    private ImageView innerCircleView;
    private ImageView middleIcon;
    //第三部分
    private LinearLayout stepDescContainer;
    //连接可用性检测
    private ImageView availableCheckStatus;
    private TextView availableCheckDesc;
    //密码页面检测
    private ImageView portalCheckStatus;
    private TextView portalCheckDesc;
    //正常上网检测
    private ImageView internetCheckStatus;
    private TextView internetCheckDesc;

    /**
     * All three animators are built on first use and set to null by releaseAnimators, so every
     * path that starts one checks for null and rebuilds it.
     */
    private ValueAnimator rotateAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator ringAnimator;

    /**
     * Progress last drawn by the rotate and scale listeners. A frame is applied only when progress
     * has moved at least 0.05 from it, which gives about 20 visible positions per cycle.
     */
    private float lastRotateProgress;
    private float lastScaleProgress;
    /**
     * 检测步骤(1-wifi可用性，2-密码页面检测，3-wifi连通性)
     */
    private int checkStep = 1;
    /**
     * 是否启动扫描
     */
    private boolean scanStarted;
    /**
     * Presenter实例
     */
    private WifiDetectPresenter presenter;
    /**
     * Fragment是否已经Pause
     */
    private boolean paused = false;
    /**
     * 待启动的Intent
     */
    private Intent pendingIntent;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WifiDetectFragment() {
    }

    /**
     * Views are bound before startDetection because it wires the back button and starts animations
     * on them. The Wi-Fi state listener assumes the host activity is a SingleTest. A state change
     * makes the presenter report and end the run through onDetectInterrupted, and it is ignored
     * once presenter is null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载视图，初始化界面
        View fragmentView = View.inflate(getContext(), R.layout.fragment_wifi_connection_test, null);
        bindViews(fragmentView);
        startDetection();
        initTextPaints();
        ((SingleTest) getActivity()).setStateListener(new SingleTest.WifiStateListener() {
            @Override
            public void onWifiStateChanged() {
                if (presenter != null) {
                    presenter.reportAndContinue();
                }
            }
        });
        return fragmentView;
    }

    /**
     * Looks up every view that the animations and callbacks use. It must run before any of them,
     * because none of these fields are null-checked.
     */
    private void bindViews(View fragmentView) {
        rootLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_root);
        backButton = (ImageButton) fragmentView.findViewById(R.id.ib_back);
        titleView = (TextView) fragmentView.findViewById(R.id.tv_home_title);
        animContainer = (FrameLayout) fragmentView.findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
        outerCircleView = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_circle2);
        innerCircleView = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_circle1);
        middleIcon = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_middle_icon);
        stepDescContainer = (LinearLayout) fragmentView.findViewById(R.id.ll_wifi_detect_connect_step_desc_container);
        availableCheckStatus = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_wifi_available_check_status);
        availableCheckDesc = (TextView) fragmentView.findViewById(R.id.tv_wifi_detect_wifi_available_check_desc);
        portalCheckStatus = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_wifi_portal_check_status);
        portalCheckDesc = (TextView) fragmentView.findViewById(R.id.tv_wifi_detect_wifi_portal_check_desc);
        internetCheckStatus = (ImageView) fragmentView.findViewById(R.id.iv_wifi_detect_internet_available_check_status);
        internetCheckDesc = (TextView) fragmentView.findViewById(R.id.tv_wifi_detect_internet_available_check_desc);

    }

    /**
     * Turns on anti-aliasing for the title and the three step labels.
     */
    private void initTextPaints() {
        titleView.getPaint().setAntiAlias(true);
        availableCheckDesc.getPaint().setAntiAlias(true);
        portalCheckDesc.getPaint().setAntiAlias(true);
        internetCheckDesc.getPaint().setAntiAlias(true);
        titleView.getPaint().setAntiAlias(true);
        titleView.getPaint().setAntiAlias(true);
        titleView.getPaint().setAntiAlias(true);
    }

    /**
     * Starts ScanService with ScanType 0, then starts the presenter with this fragment as the view
     * and a PortalTestCallback as the model. The back button releases the presenter, logs an exit
     * with entrance 1 and closes the activity.
     */
    private void startDetection() {
        //初始化各个检测实例
        presenter = new WifiDetectPresenter();


        Intent intent = new Intent(getActivity(), ScanService.class);
        intent.putExtra("ScanType", 0);
        getActivity().startService(intent);

        // This is false only when the presenter got a null argument and scheduled nothing. The
        // flag later decides whether the step spinner runs.
        scanStarted = presenter.start(WifiDetectFragment.this, new PortalTestCallback());

        //注册返回事件回调
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.release();
                }
                reportExit(1);
                getActivity().finish();
            }
        });
        startScaleAnimation();
    }

    /**
     * The detection sequence continues from this animator's end listener.
     */
    private void startScaleAnimation() {
        if(scaleAnimator == null) {
            createScaleAnimator();
        }

        scaleAnimator.start();
    }

    /**
     * Spins the status icon of the current checkStep one full turn every 600 ms and loops until
     * cancelled. For example, progress 0.25 gives 90 degrees on availableCheckStatus while
     * checkStep is 1.
     */
    private void createRotateAnimator() {
        rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float angel = progress * 360f;
                // Skips frames within 0.05 of the last drawn progress. On each repeat, the jump
                // from near 1 back to 0 always passes this test.
                if (Math.abs(lastRotateProgress - progress) >= 0.05) {
                    lastRotateProgress = progress;
                    // checkStep is read on every frame, so setting it and restarting the animator
                    // moves the spin to the next icon.
                    final int step = checkStep;
                    if (step == 1) {
                        availableCheckStatus.setRotation(angel);
                    } else if (step == 2) {
                        portalCheckStatus.setRotation(angel);
                    } else if (step == 3) {
                        internetCheckStatus.setRotation(angel);
                    }
                }
            }
        });
        // Start and end both reset all three icons to 0 degrees. A cancel therefore leaves the
        // finished icon upright before its result image is set.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetRotation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resetRotation();
            }
        });
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(600);
    }

    private void resetRotation() {
        availableCheckStatus.setRotation(0f);
        portalCheckStatus.setRotation(0f);
        internetCheckStatus.setRotation(0f);
    }

    /**
     * Grows the middle icon once, from half to full size, over 400 ms. For example, progress 0.4
     * gives scale 0.5 + 0.2 = 0.7.
     */
    private void createScaleAnimator() {
        scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float scale = 0.5f + (progress * 0.5f);
                if (Math.abs(lastScaleProgress - progress) >= 0.05) {
                    lastScaleProgress = progress;
                    middleIcon.setScaleX(scale);
                    middleIcon.setScaleY(scale);
                }
            }
        });

        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //启动扫描动画
                //步骤1 wifi可用性检测
                startRingAnimation();
                // The step 1 spinner runs only if presenter.start scheduled the Wi-Fi check. The
                // ring starts in either case.
                if (scanStarted) {
                    checkStep = 1;
                    if (rotateAnimator == null) {
                        createRotateAnimator();
                    }
                    rotateAnimator.start();
                }
            }
        });

        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(400);
    }

    /**
     * Cancelling first fires the end listener, which hides the circles and icon; the following
     * start shows them again.
     */
    private void startRingAnimation() {
        if(ringAnimator == null) {
            createRingAnimator();
        } else {
            ringAnimator.cancel();
        }

        ringAnimator.start();
    }

    /**
     * Turns the inner circle two full turns (720 degrees) every 6000 ms until cancelled. The views
     * are shown while it runs and hidden when it ends, which releaseAnimators triggers.
     */
    private void createRingAnimator() {
        ringAnimator = ValueAnimator.ofFloat(0f,1f);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float scale = progress * 720f;

                innerCircleView.setRotation(scale);
            }
        });

        ringAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                innerCircleView.setVisibility(View.VISIBLE);
                outerCircleView.setVisibility(View.VISIBLE);
                middleIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                innerCircleView.setVisibility(View.INVISIBLE);
                outerCircleView.setVisibility(View.INVISIBLE);
                middleIcon.setVisibility(View.INVISIBLE);
            }
        });

        ringAnimator.setInterpolator(new LinearInterpolator());
        ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimator.setDuration(6000);
    }

    /**
     * Cancelling the spinner first resets its rotation. Then the result image is set, the portal
     * row is shown and the spinner restarts for step 2, before the colour and layout animations
     * run.
     */
    @Override
    public void onWifiChecked(boolean result) {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (result) {
            availableCheckStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            availableCheckStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }

        portalCheckStatus.setVisibility(View.VISIBLE);
        checkStep = 2;
        if (rotateAnimator == null) {
            createRotateAnimator();
        }
        rotateAnimator.start();


        final int detectedStepColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
        final int checkingStepColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);
        // ObjectAnimator.ofArgb exists only from API 21, so older devices switch the label colours
        // at once. The finished step fades from the normal to the disabled colour, and the next
        // step fades the other way, over 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(availableCheckDesc, "textColor", checkingStepColor, detectedStepColor);
            objectAnimator1.setDuration(500);
            objectAnimator1.start();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofArgb(portalCheckDesc, "textColor", detectedStepColor, checkingStepColor);
            objectAnimator2.setDuration(500);
            objectAnimator2.start();
        } else {
            availableCheckDesc.setTextColor(detectedStepColor);
            portalCheckDesc.setTextColor(checkingStepColor);
        }

        //移动布局			wifi_detect_status_move_step
        final float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        // Moves the step list up by moveStep from its current offset, so each completed check
        // shifts it one step further.
        float fromTranslationY = stepDescContainer.getTranslationY();
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(stepDescContainer, "translationY", fromTranslationY - moveStep);
        containerAnimator.setDuration(500);
        containerAnimator.start();
    }

    /**
     * Same sequence as onWifiChecked, one step later: it marks the portal row, reveals the
     * internet row and spins that row as step 3.
     */
    @Override
    public void onPortalChecked(boolean result) {
        Logger.info(TAG, "updateScanWifiPortal");
        rotateAnimator.cancel();
        if (result) {
            portalCheckStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            portalCheckStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }

        internetCheckStatus.setVisibility(View.VISIBLE);
        checkStep = 3;
        if (rotateAnimator == null) {
            createRotateAnimator();
        }
        rotateAnimator.start();

        final int detectedStepColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
        final int checkingStepColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //portalCheckDesc
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(portalCheckDesc, "textColor", checkingStepColor, detectedStepColor);
            objectAnimator1.setDuration(500);
            objectAnimator1.start();
            //internetCheckDesc
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofArgb(internetCheckDesc, "textColor", detectedStepColor, checkingStepColor);
            objectAnimator2.setDuration(500);
            objectAnimator2.start();
        } else {
            portalCheckDesc.setTextColor(detectedStepColor);
            internetCheckDesc.setTextColor(checkingStepColor);
        }
        //移动布局			wifi_detect_status_move_step
        float fromTranslationY = stepDescContainer.getTranslationY();
        final float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(stepDescContainer, "translationY", fromTranslationY - moveStep);
        containerAnimator.setDuration(500);
        containerAnimator.start();
    }

    /**
     * Last step: it only stops the spinner and shows the internet result. The presenter decides
     * what follows.
     */
    @Override
    public void onInternetChecked(boolean result) {
        Logger.info(TAG, "updateScanInternetAvailable");
        rotateAnimator.cancel();
        if (result) {
            internetCheckStatus.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            internetCheckStatus.setImageResource(R.drawable.wifi_detect_check_failed);
        }

    }

    /**
     * Only a true result opens the result screen with bundle type 1 and finishes the activity; a
     * false result starts nothing here. While the fragment is paused, the intent is kept for
     * onResume instead.
     */
    @Override
    public void onDetectFinished(final boolean result) {
        Bundle bundle = new Bundle();
        if (result) {
            bundle.putInt("type", 1);
            Intent intent = new Intent(getActivity(), WiFiScanResultActivity.class);
            intent.putExtra("result", bundle);
            if (!paused) {
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                //延迟到onResume时启动
                pendingIntent = intent;
            }
        }
    }

    /**
     * Opens the result screen with bundle type 2. An immediate launch also releases the presenter
     * and the animators; the deferred path leaves them running until onDestroy.
     */
    @Override
    public void onDetectInterrupted() {
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        intent.putExtra("result", bundle);
        if (!paused) {
            startActivity(intent);
            if (presenter != null) {
                presenter.release();
                presenter = null;
            }
            releaseAnimators();
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            pendingIntent = intent;
        }

    }

    /**
     * Same handling as onDetectInterrupted but with bundle type 12. The presenter calls it when a
     * Wi-Fi, portal or internet check fails.
     */
    @Override
    public void onDetectFailed() {
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 12);
        intent.putExtra("result", bundle);

        if (!paused) {
            startActivity(intent);
            if (presenter != null) {
                presenter.release();
                presenter = null;
            }
            releaseAnimators();
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            pendingIntent = intent;
        }
    }


    /**
     * Each animator is cancelled before its listeners are removed, so its end listener still runs
     * and resets the rotation or hides the ring views. Setting the field to null lets a later
     * start path build a fresh animator.
     */
    public void releaseAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeAllListeners();
            rotateAnimator = null;
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator.removeAllListeners();
            scaleAnimator = null;
        }
        if (ringAnimator != null) {
            ringAnimator.cancel();
            ringAnimator.removeAllUpdateListeners();
            ringAnimator.removeAllListeners();
            ringAnimator = null;
        }
    }

    /**
     * Clears the paused flag, then launches any result screen deferred while paused and finishes
     * the activity.
     */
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

    /**
     * Until onResume, the result callbacks store their intent instead of launching it.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Releases the presenter so its handler tasks and event subscription stop, then the animators,
     * before the base class destroys the fragment.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        releaseAnimators();
        super.onDestroy();
    }

    /**
     * Uploads a statistics event with a fixed operate id and the given type as the entrance; the
     * back button passes 1.
     */
    private void reportExit(int type) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_qui";
        bean.entrance = String.valueOf(type);
        StatsUploader.upload101(bean);
    }
}
