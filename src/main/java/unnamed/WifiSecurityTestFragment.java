/*
 * Shows the animated four-step Wi‑Fi security check screen and acts as the view of
 * WifiSecurityTestController. On creation it binds views, starts the scan service and the
 * controller, and plays a 400 ms intro; after it, a spinner turns the first status icon while a
 * heartbeat runs. Each step result cancels the spinner, sets that step's icon, spins the next
 * icon, fades the step texts and slides the list up one step. Final results open
 * WiFiScanResultActivity with a result type, or wait in pendingIntent while paused.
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
import com.jb.networkprotector.newwifidetect.wifidetecttogether.HeartBeatsView;

public class WifiSecurityTestFragment extends BaseFragment implements WifiScanContract.ScanView {


    private LinearLayout mLlRoot;
    private ImageButton mIbBack;
    private TextView mTvMiddle;
    private FrameLayout flAnimContainer;
    private HeartBeatsView heartBeatsView;
    private ImageView ivSafeRing;

    private boolean wifi;
    /*******Security check*************/
    private WifiSecurityTestController mWifiSecurityTestController;
    private LinearLayout llStepDescContainer;
    private TextView tvSecurityStep1;
    private ImageView ivStatus1;
    private TextView tvSecurityStep2;
    private ImageView ivStatus2;
    private TextView tvSecurityStep3;
    private ImageView ivStatus3;
    private TextView tvSecurityStep4;
    private ImageView ivStatus4;
    /**
     * True when the controller scheduled its DNS step; only then does the intro end by spinning
     * the first status icon.
     */
    private boolean securityStartedExecuting;

    private ValueAnimator rotateAnimator;
    private ValueAnimator alpheAnimator;
    private ValueAnimator heartBeatsAnimator;

    /**
     * The result screen intent kept while paused; onResume starts it.
     */
    private Intent pendingIntent;

    /**
     * 300000 ms, so the heartbeat runs for five minutes unless cancelled.
     */
    private final static float HEART_BEATS_DURATION = 300000f;
    /**
     * The fragment's own counter, 4 to 7, naming the icon the spinner turns: 4 DNS, 5 ARP, 6 SSL,
     * 7 encryption. It is separate from the controller's step numbers 1 to 4.
     */
    private int currentStep;
    /**
     * The last animated value applied as a rotation, used to thin out updates.
     */
    private float mLastProgress;
    /**
     * Set between onPause and onResume; while it is set, result screens are deferred.
     */
    private boolean paused = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read from the host activity's intent; false when the extra is absent.
        wifi = getActivity().getIntent().getBooleanExtra("wifiState", false);
        View viewConSec = View.inflate(getContext(), R.layout.fragment_wifi_security_test, null);
        mLlRoot = (LinearLayout) viewConSec.findViewById(R.id.ll_root);
        mIbBack = (ImageButton) viewConSec.findViewById(R.id.ib_back);
        mTvMiddle = (TextView) viewConSec.findViewById(R.id.tv_home_title);
        flAnimContainer = (FrameLayout) viewConSec.findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
        heartBeatsView = (HeartBeatsView) viewConSec.findViewById(R.id.hbv_heart_beats);
        ivSafeRing = (ImageView) viewConSec.findViewById(R.id.iv_safe_ring);
        // Must run before startCheck and enableTextAntiAlias, which use the step views bound here.
        bindingSecurityCheckView(viewConSec);
        startCheck();
        enableTextAntiAlias();
        ((SingleTest) getActivity()).setStateListener(new SingleTest.WifiStateListener() {
            @Override
            public void onWifiStateChanged() {

                if (mWifiSecurityTestController != null) {
                    mWifiSecurityTestController.stopEarly();

                }
            }
        });
        return viewConSec;
    }


    private void enableTextAntiAlias() {
        mTvMiddle.getPaint().setAntiAlias(true);
        tvSecurityStep1.getPaint().setAntiAlias(true);
        tvSecurityStep2.getPaint().setAntiAlias(true);
        tvSecurityStep3.getPaint().setAntiAlias(true);
        tvSecurityStep4.getPaint().setAntiAlias(true);
    }


    private void startCheck() {
        // The controller, and with it its event listener, exists before the scan service is
        // started with ScanType 1.
        mWifiSecurityTestController = new WifiSecurityTestController();
        Intent intent = new Intent(getActivity(), ScanService.class);
        intent.putExtra("ScanType", 1);
        getActivity().startService(intent);
        // A new environment gives the controller its main-thread Handler and Wi‑Fi info.
        securityStartedExecuting = mWifiSecurityTestController.start(this, new WifiSecurityEnvironment());
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller's release unregisters its listener and clears its pending
                // callbacks, so nothing fires after the activity finishes.
                if (mWifiSecurityTestController != null)
                    mWifiSecurityTestController.release();
                // Entrance 1 marks leaving through the back button.
                reportExitEvent(1);
                getActivity().finish();
            }
        });
        startHeartAndRingAnimator();
    }

    /**
     * The intro animator is built once and restarted on later calls.
     */
    private void startHeartAndRingAnimator() {
        if (alpheAnimator == null) {
            createAlpheAnimator();
        }
        alpheAnimator.start();
    }

    private void createRotateAnimator() {
        // Runs from 0 to 1 every 600 ms, mapped to 0 to 360 degrees, repeating until cancelled.
        rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float rotation = value * 360;
                // Applies a rotation only when the value has moved at least 0.05, about 18
                // degrees. Example: after 0.10, a value of 0.13 is skipped and 0.15 turns the icon
                // to 54 degrees. At the wrap from near 1 back to 0 the gap is large, so it applies
                // at once.
                if (Math.abs(mLastProgress - value) >= 0.05) {
                    mLastProgress = value;
                    // currentStep 4 to 7 picks the icon; any other value rotates nothing.
                    if (currentStep == 4) {
                        ivStatus1.setRotation(rotation);
                    } else if (currentStep == 5) {
                        ivStatus2.setRotation(rotation);
                    } else if (currentStep == 6) {
                        ivStatus3.setRotation(rotation);
                    } else if (currentStep == 7) {
                        ivStatus4.setRotation(rotation);
                    }
                }
            }
        });

        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Rotations are reset at both start and end, so a cancelled spinner leaves all
                // icons upright.
                resetImageViewRotation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resetImageViewRotation();
            }
        });
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(600);
    }

    private void resetImageViewRotation() {
        ivStatus1.setRotation(0);
        ivStatus2.setRotation(0);
        ivStatus3.setRotation(0);
        ivStatus4.setRotation(0);
    }

    private void createAlpheAnimator() {
        // The intro has no update listener; its 400 ms only delays the spinner and heartbeat until
        // it ends.
        alpheAnimator = ValueAnimator.ofFloat(0, 1);
        alpheAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                createHeartBeatsAnimator();
                // The first icon spins only if the controller started; otherwise only the
                // heartbeat runs.
                if (securityStartedExecuting) {
                    currentStep = 4;
                    if (rotateAnimator == null) {
                        createRotateAnimator();
                    }
                    rotateAnimator.start();
                }
                if (heartBeatsAnimator == null) {
                    createHeartBeatsAnimator();
                }
                heartBeatsAnimator.start();
            }
        });
        alpheAnimator.setInterpolator(new LinearInterpolator());
        alpheAnimator.setDuration(400);
    }

    private void createHeartBeatsAnimator() {
        // Shows the heartbeat view and the safe ring while it runs, and hides them when it ends or
        // is cancelled.
        heartBeatsAnimator = ValueAnimator.ofFloat(0, 1);
        heartBeatsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                heartBeatsView.setVisibility(View.VISIBLE);
                ivSafeRing.setVisibility(View.VISIBLE);
                heartBeatsView.startBeating();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                heartBeatsView.setVisibility(View.INVISIBLE);
                heartBeatsView.stopBeating();
                ivSafeRing.setVisibility(View.INVISIBLE);
            }
        });
        heartBeatsAnimator.setInterpolator(new LinearInterpolator());
        heartBeatsAnimator.setDuration((long) HEART_BEATS_DURATION);
    }

    /***************************Security check start********************************/
    private void bindingSecurityCheckView(View viewConSec) {
        llStepDescContainer = (LinearLayout) viewConSec.findViewById(R.id.ll_wifi_detect_security_step_desc_container);
        tvSecurityStep1 = (TextView) viewConSec.findViewById(R.id.tv_wifi_detect_dns_check_desc);
        ivStatus1 = (ImageView) viewConSec.findViewById(R.id.iv_wifi_detect_dns_check_status);
        tvSecurityStep2 = (TextView) viewConSec.findViewById(R.id.tv_wifi_detect_arp_check_desc);
        ivStatus2 = (ImageView) viewConSec.findViewById(R.id.iv_wifi_detect_arp_check_status);
        tvSecurityStep3 = (TextView) viewConSec.findViewById(R.id.tv_wifi_detect_ssl_check_desc);
        ivStatus3 = (ImageView) viewConSec.findViewById(R.id.iv_wifi_detect_ssl_check_status);
        tvSecurityStep4 = (TextView) viewConSec.findViewById(R.id.tv_wifi_detect_wifi_security_check_desc);
        ivStatus4 = (ImageView) viewConSec.findViewById(R.id.iv_wifi_detect_wifi_security_check_status);
    }

    /**
     * Receives the encryption type; nothing is shown for it.
     */
    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void showAllPassedResult(boolean allPassed) {
        Bundle bundle = new Bundle();
        if (allPassed && getActivity() != null) {
            bundle.putInt("type", 3);
            Intent intent = new Intent(getActivity(), WiFiScanResultActivity.class);
            intent.putExtra("result", bundle);
            // Either started now with the host finished, or kept for onResume while paused.
            if (!paused) {
                startActivity(intent);
                if (getActivity() != null)
                    getActivity().finish();
            } else {
                pendingIntent = intent;
            }
        }
    }

    @Override
    public void openEarlyStopResult() {
        // Built with the application context; type 2 marks a run that was stopped early.
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        intent.putExtra("result", bundle);
        if (!paused) {
            startActivity(intent);
            // The controller and animators are released before finishing, so no queued step or
            // animation runs afterward.
            releaseController();
            releaseAnimators();

            if (getActivity() != null)
                getActivity().finish();
        } else {
            // While paused, the controller and animators stay alive until onDestroy or onResume.
            pendingIntent = intent;
        }
    }

    @Override
    public void openUnsafeResult() {
        // Result type 4; same handling as openEarlyStopResult.
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        intent.putExtra("result", bundle);
        if (!paused) {
            startActivity(intent);
            releaseController();
            releaseAnimators();
            if (getActivity() != null)
                getActivity().finish();
        } else {
            pendingIntent = intent;
        }
    }

    @Override
    public void showEncryptionResult(boolean security) {
        if (getActivity() != null) {
            // Cancel runs the end listener, which resets the icon rotations before the new image
            // is set.
            if (rotateAnimator != null)
                rotateAnimator.cancel();
            if (security) {
                ivStatus4.setImageResource(R.drawable.wifi_detect_check_success);
            } else {
                ivStatus4.setImageResource(R.drawable.wifi_detect_check_failed);
            }
        }
    }

    @Override
    public void showSslResult(boolean connection) {
        if (getActivity() != null) {
            if (rotateAnimator != null)
                rotateAnimator.cancel();
            if (connection) {
                ivStatus3.setImageResource(R.drawable.wifi_detect_check_success);
            } else {
                ivStatus3.setImageResource(R.drawable.wifi_detect_check_failed);
            }
            ivStatus4.setVisibility(View.VISIBLE);
            currentStep = 7;
            if (rotateAnimator == null) {
                createRotateAnimator();
            }
            rotateAnimator.start();

            // Both colors are read on each call; the finished step fades from normal to the
            // disabled color, and the next step from disabled to normal.
            int successColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
            int normalColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);
            // ObjectAnimator.ofArgb needs API 21, so older devices set the colors at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep3, "textColor", normalColor, successColor);
                objectAnimator.setDuration(500);
                objectAnimator.start();

                objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep4, "textColor", successColor, normalColor);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            } else {
                tvSecurityStep3.setTextColor(successColor);
                tvSecurityStep4.setTextColor(normalColor);
            }

            // Moves relative to the current translation, so the DNS, ARP and SSL results together
            // shift the list up three steps.
            float translateStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
            float currentY = llStepDescContainer.getTranslationY();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llStepDescContainer, "translationY", currentY - translateStep);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        }
    }

    @Override
    public void showArpResult(boolean enable) {
        if (rotateAnimator != null)
            rotateAnimator.cancel();
        if (enable) {
            ivStatus2.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            ivStatus2.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        // The next icon is made visible before it starts spinning.
        ivStatus3.setVisibility(View.VISIBLE);
        currentStep = 6;
        if (rotateAnimator == null) {
            createRotateAnimator();
        }
        rotateAnimator.start();

        int successColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep2, "textColor", normalColor, successColor);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep3, "textColor", successColor, normalColor);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        } else {
            tvSecurityStep2.setTextColor(successColor);
            tvSecurityStep3.setTextColor(normalColor);
        }

        float translateStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float currentY = llStepDescContainer.getTranslationY();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llStepDescContainer, "translationY", currentY - translateStep);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    @Override
    public void showDnsResult(boolean eTechQuality) {
        if (rotateAnimator != null)
            rotateAnimator.cancel();
        if (eTechQuality) {
            ivStatus1.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            ivStatus1.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        ivStatus2.setVisibility(View.VISIBLE);
        currentStep = 5;
        if (rotateAnimator == null) {
            createRotateAnimator();
        }
        rotateAnimator.start();

        int successColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = ViewUtils.getColor(getContext(), R.color.wifi_detect_status_step_text_color_normal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep1, "textColor", normalColor, successColor);
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofArgb(tvSecurityStep2, "textColor", successColor, normalColor);
            objectAnimator.setDuration(500);
            objectAnimator.start();
        } else {
            tvSecurityStep1.setTextColor(successColor);
            tvSecurityStep2.setTextColor(normalColor);
        }

        float translateStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float currentY = llStepDescContainer.getTranslationY();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llStepDescContainer, "translationY", currentY - translateStep);
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Cancels first so the end listeners still run and reset the views, then removes the listeners
     * and drops the references so later starts build new animators. The intro alone loses its
     * listeners first, as its end would start a new spinner and heartbeat.
     */
    public void releaseAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeAllListeners();
            rotateAnimator = null;
        }
        if (alpheAnimator != null) {
            alpheAnimator.removeAllUpdateListeners();
            alpheAnimator.removeAllListeners();
            alpheAnimator.cancel();
            alpheAnimator = null;
        }
        if (heartBeatsAnimator != null) {
            heartBeatsAnimator.cancel();
            heartBeatsAnimator.removeAllUpdateListeners();
            heartBeatsAnimator.removeAllListeners();
            heartBeatsAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, results are kept in pendingIntent instead of opened.
        paused = true;
    }

    @Override
    public void onDestroy() {
        // The controller goes first, so its pending step callbacks are removed before the
        // animators and views are torn down.
        releaseController();
        releaseAnimators();
        super.onDestroy();
        if (heartBeatsView != null) {
            // The heartbeat view is released after super.onDestroy, and only if it was bound.
            heartBeatsView.release();
        }
    }

    private void releaseController() {
        if (mWifiSecurityTestController != null) {
            // release is the controller's teardown call: it unregisters the listener and clears
            // the handler.
            mWifiSecurityTestController.release();
            // Clearing the field also makes later back presses and Wi‑Fi changes skip the
            // controller.
            mWifiSecurityTestController = null;
        }
    }

    /***************************Security check end********************************/
    private void reportExitEvent(int entrace) {

        // Uploads an exit statistic with operate id f000_detect_ani_exit and the entrance as a
        // string.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_exit";
        bean.entrance = String.valueOf(entrace);
        StatsUploader.upload101(bean);
    }

}
