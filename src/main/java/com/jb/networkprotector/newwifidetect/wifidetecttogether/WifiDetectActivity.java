/*
 * Runs a three-stage Wi-Fi check screen (connection, security, then speed), where each stage opens
 * with a short animation and a scan controller then reports its sub-checks through
 * WifiScanCallback. Animator listeners do not change the stage themselves; they post numbered
 * messages to a main-looper StepHandler, and that handler sets views, starts the next animation or
 * asks the controller to init or advance. A stage's finish callback cancels that stage's
 * long-running ring animator, and the ring's end message moves the screen to the next stage. When
 * the speed is measured or the scan ends another way, the screen builds an intent for the result
 * activity, starts it and finishes, or keeps the intent for onResume while paused.
 */
package com.jb.networkprotector.newwifidetect.wifidetecttogether;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.newwifidetect.ScanService;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.contract.WifiScanCallback;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.contract.WifiScanController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AdManager2;
import unnamed.Logger;
import unnamed.SizeFormatter;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.ViewUtils;

/**
 * State is shared across three paths: the animator listeners, the StepHandler running on the main
 * looper, and the scan callbacks. Most fields are written by more than one of them.
 */
public class WifiDetectActivity extends BaseActivity implements WifiScanCallback {
	/**
	 * Stage on screen: 1 connection, 2 security, 3 speed. It stays 0 until the delayed start
	 * posted in onCreate runs, so exit reports and handler branches keyed on it do nothing before
	 * then.
	 */
	private int currentStep;
	/**
	 * Set while a stage's intro or ring animation runs (messages 1 and 7, beginWifiCheck,
	 * beginSecurityCheck) and cleared by message 4. The finish callbacks read it to choose between
	 * starting the next stage at once and cancelling the ring so that its end message does it.
	 */
	private boolean stepRunning;

	private StepHandler stateHandler;
	/**
	 * Counts ring-end messages under the activity lock; message 4 resets it to 0 whenever it acts.
	 */
	private int finishedCount;
	private ValueAnimator rotateAnimator;
	/**
	 * Each last* float holds the animator fraction last applied to a view. The update listeners
	 * skip frames that moved less than 0.05 from it, so a run touches the view at most about
	 * twenty times.
	 */
	private float lastRotation;
	private ValueAnimator middleScaleAnimator;
	private float lastMiddleScale;
	private ValueAnimator statusAnimator;
	private ValueAnimator heartBeatAnimator;
	private ValueAnimator pulseAnimator;
	private ValueAnimator secondaryAnimator;
	private ValueAnimator tertiaryAnimator;
	private ValueAnimator pointerDotAnimator;
	private float lastPointerDotScale;
	private ValueAnimator pointerAnimator;
	private float lastPointerScale;
	private ValueAnimator watchAnimator;
	private float lastWatchAlpha;
	private ValueAnimator extraAnimator;
	private ValueAnimator shineAnimator;
	private float lastShineAlpha;
	/**
	 * Rotates circle3Icon during the connection stage and repeats until cancelled; its end message
	 * 4 is what leaves stage 1 when the check finishes while the ring is running.
	 */
	private ValueAnimator circleRotateAnimator;

	private ImageView middleIcon;
	private ImageView signalIcon;
	private ImageView speedIcon;
	private HeartBeatsView heartBeatsView;
	private ImageView safeIcon;
	private ImageView circle3Icon;
	private ImageView circle4Icon;
	private ImageView speedWatch;
	private ImageView speedPointerDot;
	private ImageView speedPointer;
	private ImageView safeRing;

	private WifiScanController scanController;
	private TextView titleText;
	private TextView signalStatusText;
	private TextView safeStatusText;
	private TextView speedStatusText;

	private ScrollView connectScroll;
	private LinearLayout connectStepContainer;
	private ImageView wifiAvailableIcon;
	private TextView wifiAvailableDesc;
	private ImageView wifiPortalIcon;
	private TextView wifiPortalDesc;
	private ImageView internetIcon;
	private TextView internetDesc;

	private ScrollView securityScroll;
	private LinearLayout securityStepContainer;
	private ImageView dnsCheckIcon;
	private TextView dnsCheckDesc;
	private ImageView arpCheckIcon;
	private TextView arpCheckDesc;
	private ImageView sslCheckIcon;
	private TextView sslCheckDesc;
	private ImageView securityCheckIcon;
	private TextView securityCheckDesc;

	private FrameLayout animContainer;
	private LinearLayout rootLayout;

	/**
	 * Selects which check row's icon the rotate animator spins: 1 to 3 are the connection rows and
	 * 4 to 7 the security rows; 0 spins none.
	 */
	private int currentSubStep;
	private TextView speedValueText;
	private ArrayList<TextView> speedMarkViews;
	/**
	 * Parallel to speedMarkViews: entry i is the byte value parsed from label i's text, in the
	 * order the labels are added in initSpeedViews.
	 */
	private ArrayList<Long> speedMarkValues;
	private TextView speedWifiNameText;
	private TextView speedTestStateText;
	private BroadcastReceiver wifiStateReceiver;
	/**
	 * Dial angles waiting for the speed pointer, in arrival order; the head entry is the one
	 * animating and is removed when its animation ends.
	 */
	private ArrayList<Integer> pendingRotations;
	private boolean isPaused = false;
	/**
	 * Result intent built while the activity was paused; onResume starts it and finishes instead
	 * of launching from the background.
	 */
	private Intent pendingIntent;
	private long createTime;
	/**
	 * Read from the launch extra "wifiState"; it only decides whether the radial gradient
	 * background is applied.
	 */
	private boolean wifiEnabledAtStart;

	/**
	 * Set to true in onCreate just before its only check, so the first stage is always scheduled.
	 */
	private boolean autoStartEnabled;

	/**
	 * Setup order matters: the lists are created before initSpeedViews fills them, and every init
	 * method must run before the posted runnables touch the views they find.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_detect);
		createTime = System.currentTimeMillis();
		Intent intent = getIntent();
		wifiEnabledAtStart = intent.getBooleanExtra("wifiState", false);

		// The handler is bound to the main looper, so every message it handles, including all
		// stage transitions, runs on the UI thread.
		stateHandler = new StepHandler(getMainLooper(), this);
		autoStartEnabled = true;
		speedMarkViews = new ArrayList<TextView>();
		speedMarkValues = new ArrayList<Long>();
		pendingRotations = new ArrayList<Integer>();

		// Registered before scanController is assigned below, so a broadcast that arrives first
		// finds the controller null; the receiver checks for that.
		registerWifiReceiver();

		initToolbarViews();
		initSpeedViews();
		initStepViews();
		initStatusViews();

		// Posted to the root view so it runs after layout; before then the root has no width and
		// applyGradientBackground would return without drawing.
		rootLayout.post(new Runnable() {
			@Override public void run() {
				if (wifiEnabledAtStart) {
					int[] colors = new int[] {
						getResources().getColor(R.color.home2_bg_safe_start_color),
						getResources().getColor(R.color.home2_bg_safe_end_color)
					};
					applyGradientBackground(colors);
				}
			}
		});

		// Scheduled through the handler, so onDestroy's removeCallbacksAndMessages also drops it
		// when the screen closes within the first 300 ms.
		if (autoStartEnabled && stateHandler != null) {
			stateHandler.postDelayed(new Runnable() {
				@Override public void run() {
					startWifiStep();
				}
			}, 300L);
		}
		scanController = new WifiDetectPresenter();

		// Starts ScanService with ScanType 2; message 2 repeats this if the controller has been
		// released by the time stage 1 begins its check.
		Intent mServiceIntent = new Intent(this, ScanService.class);
		mServiceIntent.putExtra("ScanType", 2);
		startService(mServiceIntent);
	}

	/**
	 * Reports the stage being left with entrance 3 for the home key; the toolbar back button uses
	 * 1 and the hardware back key 2.
	 */
	@Override protected void onHomePressed() {
		super.onHomePressed();
		Logger.d("WifiDetectActivity", "mHomeKeyReceiver");
		switch (currentStep) {
			case 1:
				reportConnectStepExit(3);
				break;
			case 2:
				reportSecurityStepExit(3);
				break;
			case 3:
				reportSpeedStepExit(3);
				break;
		}
	}

	/**
	 * Paints a radial gradient centred on the animation container. For example, with container top
	 * 200, bottom 700 and root height 1800, the centre y is (200 + 700) / 2 = 450 by integer
	 * division, 450 / 1800 = 0.25, and the radius equals the root width.
	 */
	private void applyGradientBackground(int[] colors) {
		if (rootLayout == null || rootLayout.getWidth() < 1) {
			return;
		}
		int top = animContainer.getTop();
		int bottom = animContainer.getBottom();
		GradientDrawable gradientDrawable = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradientDrawable.setGradientCenter(0.5f,
			(float) ((top + bottom) / 2) / rootLayout.getHeight());
		gradientDrawable.setGradientRadius(rootLayout.getWidth());
		ViewUtils.setBackground(rootLayout, gradientDrawable);
	}

	/**
	 * Any network-state, RSSI or connectivity broadcast triggers a fresh read of the Wi-Fi state.
	 * Only the disabled and disabling states are forwarded to reportStage, and every other state
	 * is ignored.
	 */
	private void registerWifiReceiver() {
		wifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int wifiState =
					AppServices.getInstance().getSystemServices().getWifiManager()
						.getWifiState();
				if (wifiState == WifiManager.WIFI_STATE_DISABLED ||
					wifiState == WifiManager.WIFI_STATE_DISABLING) {
					if (scanController != null) {
						scanController.reportStage();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiStateReceiver, intentFilter);
	}

	/**
	 * A result that arrived while paused is launched here. The activity then finishes, so it never
	 * shows the resumed scan screen again.
	 */
	@Override public void onResume() {
		super.onResume();
		isPaused = false;
		if (pendingIntent != null) {
			startActivity(pendingIntent);
			finish();
		}
	}

	@Override public void onPause() {
		super.onPause();
		isPaused = true;
	}

	/**
	 * The handler is cleared and nulled before the animators are cancelled; the listeners check
	 * stateHandler for null, so the cancellations below post no stage messages.
	 */
	@Override protected void onDestroy() {
		if (stateHandler != null) {
			stateHandler.removeCallbacksAndMessages(null);
			stateHandler = null;
		}
		if (wifiStateReceiver != null) {
			unregisterReceiver(wifiStateReceiver);
		}
		if (scanController != null) {
			scanController.release();
			scanController = null;
		}
		cancelAllAnimations();
		logAnimationTime();
		super.onDestroy();
		if (heartBeatsView != null) {
			heartBeatsView.release();
		}
	}

	/**
	 * cancelAllAnimations also empties the handler queue, so no queued stage transition runs after
	 * the back press.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		cancelAllAnimations();
		finish();
	}

	private void initToolbarViews() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Released before finish so that the delayed result runnable posted by
					// onLatencyMeasured, which returns when scanController is null, opens nothing.
					if (scanController != null) {
						scanController.release();
						scanController = null;
					}
					finish();
					switch (currentStep) {
						case 1:
							reportConnectStepExit(1);
							break;
						case 2:
							reportSecurityStepExit(1);
							break;
						case 3:
							reportSpeedStepExit(1);
							break;
					}
				}
			});
		}
		titleText = (TextView) findViewById(R.id.tv_home_title);
		titleText.getPaint().setAntiAlias(true);
	}

	/**
	 * Every status icon and text starts disabled; each stage enables its own pair when it begins
	 * (message 2 for stages 1 and 2, message 7 for speed).
	 */
	private void initStatusViews() {
		signalIcon = (ImageView) findViewById(R.id.iv_wifi_detect_signal);
		signalIcon.setEnabled(false);

		safeIcon = (ImageView) findViewById(R.id.iv_wifi_detect_safe);
		safeIcon.setEnabled(false);

		speedIcon = (ImageView) findViewById(R.id.iv_wifi_detect_speed);
		speedIcon.setEnabled(false);

		signalStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_signal);
		signalStatusText.setEnabled(false);
		signalStatusText.getPaint().setAntiAlias(true);

		safeStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_safe);
		safeStatusText.setEnabled(false);
		safeStatusText.getPaint().setAntiAlias(true);

		speedStatusText = (TextView) findViewById(R.id.tv_wifi_detect_status_speed);
		speedStatusText.setEnabled(false);
		speedStatusText.getPaint().setAntiAlias(true);
	}

	/**
	 * Besides finding the dial views, this converts each label's text into a byte threshold that
	 * onLatencyProgress uses to place the pointer.
	 */
	private void initSpeedViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		middleIcon = (ImageView) findViewById(R.id.iv_wifi_detect_middle_icon);
		circle3Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle3);
		circle4Icon = (ImageView) findViewById(R.id.iv_wifi_detect_circle4);
		speedPointerDot = (ImageView) findViewById(R.id.iv_wifi_detect_speed_pointer_dot);
		speedPointer = (ImageView) findViewById(R.id.iv_wifi_detect_speed_pointer);
		speedWatch = (ImageView) findViewById(R.id.iv_speed_watch);
		heartBeatsView = (HeartBeatsView) findViewById(R.id.hbv_heart_beats);
		safeRing = (ImageView) findViewById(R.id.iv_safe_ring);
		speedWifiNameText = (TextView) findViewById(R.id.tv_wifi_detect_speed_wifi_name);
		speedTestStateText = (TextView) findViewById(R.id.tv_wifi_detect_speed_test_state);
		speedValueText = (TextView) findViewById(R.id.tv_wifi_detect_speed);
		speedValueText.getPaint().setAntiAlias(true);
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_0kb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_200kb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_400kb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_800kb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_1_6mb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_3_0mb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_6_0mb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_12_0mb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_25_0mb));
		speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_50_0mb));
		// The loop relies on the ten labels being added in ascending order, because
		// onLatencyProgress picks the first value not below the measured speed.
		int markCount = speedMarkViews.size();
		for (int i = 0; i < markCount; i++) {
			TextView markText = speedMarkViews.get(i);
			markText.getPaint().setAntiAlias(true);
			CharSequence text = markText.getText();
			String strText = text.toString().toLowerCase();
			long unit = 0L;
			// A "kb" suffix means 1024 bytes and "mb" means 1024 × 1024; any other suffix leaves
			// the unit at 0, so that label's value becomes 0.
			if (strText.endsWith("kb")) {
				unit = 1024L;
			} else if (strText.endsWith("mb")) {
				unit = 1024L * 1024L;
			}
			// The last two characters are cut off whatever they are, and the rest must parse as a
			// float or onCreate throws. For example, "1.6mb" gives 1.6 × 1048576 = 1677721.6,
			// stored as 1677721.
			Float value = Float.valueOf(strText.substring(0, strText.length() - 2));
			speedMarkValues.add((long) (unit * value));
		}
	}

	private void initStepViews() {
		connectScroll = (ScrollView) findViewById(R.id.sv_wifi_detect_connect_step_desc_container);
		connectStepContainer =
			(LinearLayout) findViewById(R.id.ll_wifi_detect_connect_step_desc_container);
		animContainer =
			(FrameLayout) findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
		wifiAvailableIcon =
			(ImageView) findViewById(R.id.iv_wifi_detect_wifi_available_check_status);

		wifiAvailableDesc = (TextView) findViewById(R.id.tv_wifi_detect_wifi_available_check_desc);
		wifiAvailableDesc.getPaint().setAntiAlias(true);

		wifiPortalIcon = (ImageView) findViewById(R.id.iv_wifi_detect_wifi_portal_check_status);

		wifiPortalDesc = (TextView) findViewById(R.id.tv_wifi_detect_wifi_portal_check_desc);
		wifiPortalDesc.getPaint().setAntiAlias(true);

		internetIcon = (ImageView) findViewById(R.id.iv_wifi_detect_internet_available_check_status);

		internetDesc = (TextView) findViewById(R.id.tv_wifi_detect_internet_available_check_desc);
		internetDesc.getPaint().setAntiAlias(true);

		securityScroll = (ScrollView) findViewById(R.id.sv_wifi_detect_security_step_desc_container);
		securityStepContainer =
			(LinearLayout) findViewById(R.id.ll_wifi_detect_security_step_desc_container);
		dnsCheckIcon = (ImageView) findViewById(R.id.iv_wifi_detect_dns_check_status);
		dnsCheckDesc = (TextView) findViewById(R.id.tv_wifi_detect_dns_check_desc);
		dnsCheckDesc.getPaint().setAntiAlias(true);
		arpCheckIcon = (ImageView) findViewById(R.id.iv_wifi_detect_arp_check_status);
		arpCheckDesc = (TextView) findViewById(R.id.tv_wifi_detect_arp_check_desc);
		arpCheckDesc.getPaint().setAntiAlias(true);
		sslCheckIcon = (ImageView) findViewById(R.id.iv_wifi_detect_ssl_check_status);
		sslCheckDesc = (TextView) findViewById(R.id.tv_wifi_detect_ssl_check_desc);
		sslCheckDesc.getPaint().setAntiAlias(true);
		securityCheckIcon =
			(ImageView) findViewById(R.id.iv_wifi_detect_wifi_security_check_status);
		securityCheckDesc =
			(TextView) findViewById(R.id.tv_wifi_detect_wifi_security_check_desc);
		securityCheckDesc.getPaint().setAntiAlias(true);
	}

	/**
	 * Each stage starter sets currentStep before starting its animation, because the start and end
	 * messages branch on it.
	 */
	private void startWifiStep() {
		currentStep = 1;
		startMiddleScale();
	}

	private void startSecurityStep() {
		currentStep = 2;
		startStatusFade();
	}

	private void startSpeedStep() {
		currentStep = 3;
		prepareSpeedStep();
	}

	/**
	 * Animators are created lazily, because cancelAllAnimations nulls them and the next start must
	 * build a fresh one with listeners.
	 */
	private void startMiddleScale() {
		if (middleScaleAnimator == null) {
			createMiddleScaleAnimator();
		}
		middleScaleAnimator.start();
	}

	private void startStatusFade() {
		if (statusAnimator == null) {
			createStatusAnimator();
		}
		statusAnimator.start();
	}

	/**
	 * stepRunning is set before the ring starts, so a finish callback arriving during the ring
	 * cancels it instead of starting the next stage directly.
	 */
	private void beginWifiCheck() {
		stepRunning = true;
		startWifiRingRotation();
	}

	private void beginSecurityCheck() {
		stepRunning = true;
		startSecurityRingRotation();
	}

	/**
	 * Returns without starting anything when a ring view is missing. An existing animator is
	 * cancelled first, and that cancel also posts its end message 4.
	 */
	private void startWifiRingRotation() {
		if (heartBeatsView == null || safeRing == null || circle3Icon == null ||
			circle4Icon == null) {
			return;
		}
		if (circleRotateAnimator == null) {
			createCircleRotateAnimator();
		} else {
			circleRotateAnimator.cancel();
		}
		circleRotateAnimator.start();
		reportConnectStepAnimation();
	}

	/**
	 * The security stage uses the heart-beat animator as its ring; its start message 3 sets
	 * pendingFinish and its end message 4 can start the speed stage.
	 */
	private void startSecurityRingRotation() {
		if (heartBeatsView == null || safeRing == null || circle3Icon == null ||
			circle4Icon == null) {
			return;
		}
		if (heartBeatAnimator == null) {
			createHeartBeatAnimator();
		} else {
			heartBeatAnimator.cancel();
		}
		heartBeatAnimator.start();
		reportWifiStepAnimation();
	}

	/**
	 * Clears every running animation and queued message, hides the connection and security
	 * visuals, then starts the pointer chain: dot (messages 7 and 8), pointer (9 and 10), then
	 * labels and watch.
	 */
	private void prepareSpeedStep() {
		cancelAllAnimations();
		securityStepContainer.setVisibility(View.GONE);
		middleIcon.setVisibility(View.INVISIBLE);
		heartBeatsView.setVisibility(View.INVISIBLE);
		safeRing.setVisibility(View.INVISIBLE);
		circle3Icon.setVisibility(View.INVISIBLE);
		circle4Icon.setVisibility(View.INVISIBLE);
		startPointerDotAnimation();
		reportSecurityStepAnimation();
	}

	private void startPointerDotAnimation() {
		if (pointerDotAnimator == null) {
			createPointerDotAnimator();
		}
		pointerDotAnimator.start();
	}

	private void startPointerAnimation() {
		if (pointerAnimator == null) {
			createPointerAnimator();
		}
		pointerAnimator.start();
	}

	private void startWatchAnimation() {
		if (watchAnimator == null) {
			createWatchAnimator();
		}
		watchAnimator.start();
	}

	/**
	 * Starts the label sequence at index 0; placeSpeedMark posts itself for each following index.
	 */
	private void animateSpeedMarks() {
		final float radius =
			getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius_small);
		placeSpeedMark(radius, 0);
	}

	/**
	 * Angles above 270 are capped. The pointer chain is started only when this entry is the sole
	 * one in the queue; otherwise the running chain reaches it later.
	 */
	private void queuePointerRotation(int targetRotation) {
		if (targetRotation > 270) {
			targetRotation = 270;
		}
		pendingRotations.add(targetRotation);
		if (pendingRotations.size() == 1) {
			showWifiName();
			runNextRotation();
		}
	}

	/**
	 * Shows the connected network's SSID with the speed test state; it runs only when a rotation
	 * enters an empty queue.
	 */
	private void showWifiName() {
		WifiManager wifiManager =
			AppServices.getInstance().getSystemServices().getWifiManager();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		speedWifiNameText.setVisibility(View.VISIBLE);
		speedWifiNameText.setText(wifiInfo.getSSID());
		speedTestStateText.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates the pointer's rotation property to the queued angle plus 216 degrees over 200 ms.
	 * When that ends it removes the head and recurses, so queued angles play one after another
	 * without overlapping.
	 */
	private void runNextRotation() {
		if (pendingRotations != null && pendingRotations.size() > 0) {
			int rotation = pendingRotations.get(0);
			ObjectAnimator animator =
				ObjectAnimator.ofFloat(speedPointer, "rotation", rotation + 216);
			animator.setDuration(200L);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					pendingRotations.remove(0);
					runNextRotation();
				}
			});
			animator.start();
		}
	}

	// Shows the dial labels one after another; once all are placed the speed test starts.
	private synchronized void placeSpeedMark(final float radius, final int index) {
		// Indices 0 to 9 place one label each and then schedule the next after 100 ms; index 10
		// falls into the else branch, which begins the speed test.
		if (speedMarkViews != null && index >= 0 && index < speedMarkViews.size()) {
			final TextView speedMarkText = speedMarkViews.get(index);
			if (speedMarkText != null) {
				// Angles fall by 31 degrees per label, from 414 at index 0 to 135 at index 9.
				// Index 0 gives sin(414°) ≈ 0.809 and cos ≈ 0.588, so the label moves by (-0.588r,
				// 0.809r); index 9 moves by (0.707r, 0.707r).
				int baseAngle = 414;
				int angle = baseAngle - index * 31;
				double radian = Math.toRadians(angle);
				double sin = Math.sin(radian) * radius;
				double cos = Math.cos(radian) * radius;
				speedMarkText.setTranslationX((float) -cos);
				speedMarkText.setTranslationY((float) sin);
				speedMarkText.setVisibility(View.VISIBLE);
			}
			if (stateHandler != null) {
				stateHandler.postDelayed(new Runnable() {
					@Override public void run() {
						placeSpeedMark(radius, index + 1);
					}
				}, 100L);
			}
		} else {
			// Reached once every label is placed. It asks the controller to advance, reveals the
			// speed text and starts the speed icon's shine.
			if (scanController != null) {
				scanController.advance();
			}
			speedValueText.setVisibility(View.VISIBLE);
			if (shineAnimator == null) {
				createShineAnimator();
			}
			shineAnimator.start();
		}
	}

	/**
	 * Cancelling runs each animator's cancel and end listeners at once, so any messages they post
	 * arrive after the clear at the top and are still handled while stateHandler is set. The
	 * listeners are then removed and the field is nulled, so the next start builds a new animator.
	 */
	private void cancelAllAnimations() {
		if (stateHandler != null) {
			stateHandler.removeCallbacksAndMessages(null);
		}
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator.removeAllUpdateListeners();
			rotateAnimator.removeAllListeners();
			rotateAnimator = null;
		}
		if (middleScaleAnimator != null) {
			middleScaleAnimator.cancel();
			middleScaleAnimator.removeAllUpdateListeners();
			middleScaleAnimator.removeAllListeners();
			middleScaleAnimator = null;
		}
		if (statusAnimator != null) {
			statusAnimator.cancel();
			statusAnimator.removeAllUpdateListeners();
			statusAnimator.removeAllListeners();
			statusAnimator = null;
		}
		if (heartBeatAnimator != null) {
			heartBeatAnimator.cancel();
			heartBeatAnimator.removeAllUpdateListeners();
			heartBeatAnimator.removeAllListeners();
			heartBeatAnimator = null;
		}
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
			pulseAnimator.removeAllUpdateListeners();
			pulseAnimator.removeAllListeners();
			pulseAnimator = null;
		}
		if (secondaryAnimator != null) {
			secondaryAnimator.cancel();
			secondaryAnimator.removeAllUpdateListeners();
			secondaryAnimator.removeAllListeners();
			secondaryAnimator = null;
		}
		if (tertiaryAnimator != null) {
			tertiaryAnimator.cancel();
			tertiaryAnimator.removeAllUpdateListeners();
			tertiaryAnimator.removeAllListeners();
			tertiaryAnimator = null;
		}
		if (pointerDotAnimator != null) {
			pointerDotAnimator.cancel();
			pointerDotAnimator.removeAllUpdateListeners();
			pointerDotAnimator.removeAllListeners();
			pointerDotAnimator = null;
		}
		if (pointerAnimator != null) {
			pointerAnimator.cancel();
			pointerAnimator.removeAllUpdateListeners();
			pointerAnimator.removeAllListeners();
			pointerAnimator = null;
		}
		if (watchAnimator != null) {
			watchAnimator.cancel();
			watchAnimator.removeAllUpdateListeners();
			watchAnimator.removeAllListeners();
			watchAnimator = null;
		}
		if (extraAnimator != null) {
			extraAnimator.cancel();
			extraAnimator.removeAllUpdateListeners();
			extraAnimator.removeAllListeners();
			extraAnimator = null;
		}
		if (shineAnimator != null) {
			shineAnimator.cancel();
			shineAnimator.removeAllUpdateListeners();
			shineAnimator.removeAllListeners();
			shineAnimator = null;
		}
		if (circleRotateAnimator != null) {
			circleRotateAnimator.cancel();
			circleRotateAnimator.removeAllUpdateListeners();
			circleRotateAnimator.removeAllListeners();
			circleRotateAnimator = null;
		}
	}

	/**
	 * Spins the current row's check icon once every 600 ms without end; each sub-check callback
	 * cancels it and starts it again for the next row.
	 */
	private void createRotateAnimator() {
		rotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				float rotation = 360.0f * fraction;
				// The throttle compares fractions, not degrees; when a cycle wraps from near 1
				// back to 0 the difference is large, so the first frame of every cycle is applied.
				if (Math.abs(lastRotation - fraction) < 0.05) {
					return;
				}
				lastRotation = fraction;
				if (currentStep == 1) {
					if (currentSubStep == 1) {
						wifiAvailableIcon.setRotation(rotation);
					} else if (currentSubStep == 2) {
						wifiPortalIcon.setRotation(rotation);
					} else if (currentSubStep == 3) {
						internetIcon.setRotation(rotation);
					}
				} else if (currentStep == 2) {
					if (currentSubStep == 4) {
						dnsCheckIcon.setRotation(rotation);
					} else if (currentSubStep == 5) {
						arpCheckIcon.setRotation(rotation);
					} else if (currentSubStep == 6) {
						sslCheckIcon.setRotation(rotation);
					} else if (currentSubStep == 7) {
						securityCheckIcon.setRotation(rotation);
					}
				}
			}
		});
		// Both start (17) and end or cancel (18) post messages that reset every row icon's
		// rotation to 0. A row left mid-spin therefore shows upright with its result image.
		rotateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(17);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(18);
				}
			}

			@Override public void onAnimationCancel(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(18);
				}
			}
		});
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setDuration(600L);
	}

	/**
	 * Grows the middle icon from half to full size over 200 ms; for example, fraction 0.4 gives
	 * scale 0.5 + 0.2 = 0.7.
	 */
	private void createMiddleScaleAnimator() {
		middleScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		middleScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				float scale = 0.5f + fraction * 0.5f;
				if (Math.abs(lastMiddleScale - fraction) < 0.05) {
					return;
				}
				lastMiddleScale = fraction;
				middleIcon.setScaleX(scale);
				middleIcon.setScaleY(scale);
			}
		});
		middleScaleAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				// Hidden here and shown again by message 1 at scale 0.5, so the icon never appears
				// at its previous size for a frame.
				middleIcon.setVisibility(View.INVISIBLE);
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(1);
				}
			}

			// Both a normal end and a cancel post message 2, so the stage still begins its check
			// when cancelAllAnimations interrupts the intro.
			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(2);
				}
			}

			@Override public void onAnimationCancel(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(2);
				}
			}
		});
		middleScaleAnimator.setInterpolator(new LinearInterpolator());
		middleScaleAnimator.setDuration(200L);
	}

	/**
	 * Has no update listener: it is a 400 ms timer between message 1, which swaps in the security
	 * list, and message 2, which starts the security check.
	 */
	private void createStatusAnimator() {
		statusAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		statusAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(1);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(2);
				}
			}

			@Override public void onAnimationCancel(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(2);
				}
			}
		});
		statusAnimator.setInterpolator(new LinearInterpolator());
		statusAnimator.setDuration(400L);
	}

	/**
	 * Runs once for five minutes with no update listener, so it only times the security ring.
	 * onSecurityCheckFinished cancels it, which still calls onAnimationEnd and posts message 4. If
	 * the full five minutes pass first, message 4 arrives with pendingFinish still set from
	 * message 3, and the stage does not advance from it.
	 */
	private void createHeartBeatAnimator() {
		heartBeatAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		heartBeatAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(3);
					circle3Icon.setVisibility(View.INVISIBLE);
					circle4Icon.setVisibility(View.INVISIBLE);
					middleIcon.setVisibility(View.INVISIBLE);
					heartBeatsView.setVisibility(View.VISIBLE);
					safeRing.setVisibility(View.VISIBLE);
					heartBeatsView.startBeating();
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(4);
					heartBeatsView.setVisibility(View.INVISIBLE);
					heartBeatsView.stopBeating();
					middleIcon.setVisibility(View.GONE);
					safeRing.setVisibility(View.INVISIBLE);
					Logger.d("onAnimationEnd", "======" + circleAngle);
				}
			}
		});
		heartBeatAnimator.setInterpolator(new LinearInterpolator());
		heartBeatAnimator.setDuration(5L * 60L * 1000L);
	}

	private float circleAngle;

	/**
	 * Turns circle3Icon 720 degrees per 3-second cycle, repeating without end; only a cancel ends
	 * it and sends message 4. circleAngle is read only by the heart-beat end log.
	 */
	private void createCircleRotateAnimator() {
		circleRotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		circleRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				circleAngle = 720.0f * fraction;
				circle3Icon.setRotation(circleAngle);
			}
		});
		circleRotateAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					circleAngle = 0F;
					stateHandler.sendEmptyMessage(3);
					middleIcon.setVisibility(View.VISIBLE);
					circle3Icon.setVisibility(View.VISIBLE);
					circle4Icon.setVisibility(View.VISIBLE);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(4);
					middleIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		circleRotateAnimator.setInterpolator(new LinearInterpolator());
		circleRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		circleRotateAnimator.setDuration(3L * 1000L);
	}

	/**
	 * Scales the pointer dot from 0 to 1 over 200 ms; message 8 at its end starts the pointer
	 * animator.
	 */
	private void createPointerDotAnimator() {
		pointerDotAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		pointerDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				if (Math.abs(lastPointerDotScale - fraction) < 0.05) {
					return;
				}
				lastPointerDotScale = fraction;
				speedPointerDot.setScaleX(fraction);
				speedPointerDot.setScaleY(fraction);
			}
		});
		pointerDotAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(7);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(8);
				}
			}
		});
		pointerDotAnimator.setInterpolator(new AccelerateInterpolator());
		pointerDotAnimator.setDuration(200L);
	}

	/**
	 * Same pattern for the pointer itself; its end message 10 starts the label sequence and the
	 * watch fade together.
	 */
	private void createPointerAnimator() {
		pointerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				if (Math.abs(lastPointerScale - fraction) < 0.05) {
					return;
				}
				lastPointerScale = fraction;
				speedPointer.setScaleX(fraction);
				speedPointer.setScaleY(fraction);
			}
		});
		pointerAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(9);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(10);
				}
			}
		});
		pointerAnimator.setInterpolator(new AccelerateInterpolator());
		pointerAnimator.setDuration(200L);
	}

	/**
	 * Fades the dial face in over 300 ms. Its start message 11 has no case in the handler and is
	 * ignored; message 12 only resets the throttle.
	 */
	private void createWatchAnimator() {
		watchAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		watchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();
				if (Math.abs(lastWatchAlpha - fraction) < 0.05) {
					return;
				}
				lastWatchAlpha = fraction;
				speedWatch.setAlpha(fraction);
			}
		});
		watchAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationStart(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(11);
				}
			}

			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(12);
				}
			}
		});
		watchAnimator.setInterpolator(new LinearInterpolator());
		watchAnimator.setDuration(300L);
	}

	/**
	 * Blinks the current stage's status icon, and in stages 1 and 2 also the middle icon: alpha
	 * goes 0 to 1 and back every 300 ms, repeating until cancelled. Message 16 then restores full
	 * alpha.
	 */
	private void createShineAnimator() {
		shineAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		shineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				if (Math.abs(lastShineAlpha - value) < 0.05) {
					return;
				}
				lastShineAlpha = value;
				if (currentStep == 1) {
					signalIcon.setAlpha(value);
					Logger.d("createStatusShinningAnimator", "" + value);
					middleIcon.setAlpha(value);
				} else if (currentStep == 2) {
					safeIcon.setAlpha(value);
					middleIcon.setAlpha(value);
				} else if (currentStep == 3) {
					speedIcon.setAlpha(value);
				}
			}
		});
		shineAnimator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(16);
				}
			}

			@Override public void onAnimationCancel(Animator animator) {
				if (stateHandler != null) {
					stateHandler.sendEmptyMessage(16);
				}
			}
		});
		shineAnimator.setInterpolator(new LinearInterpolator());
		shineAnimator.setDuration(300L);
		shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
		shineAnimator.setRepeatMode(ValueAnimator.REVERSE);
	}

	/**
	 * Finishes connection row 1: the spinner stops, the row gets its result image and row 2's icon
	 * appears. currentSubStep moves to 2 before the spinner restarts, so the next frames rotate
	 * row 2.
	 */
	@Override public void onConnectChecked(boolean available) {
		Logger.i("WifiDetectActivity", "updateScanWifiAvailable");
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			wifiAvailableIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			wifiAvailableIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		wifiPortalIcon.setVisibility(View.VISIBLE);
		currentSubStep = 2;
		if (rotateAnimator == null) {
			createRotateAnimator();
		}
		rotateAnimator.start();
		final int disableColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
		final int normalColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
		// On API 21 and above the finished row's text fades to the disabled colour and the next
		// row's to normal over 300 ms; older versions set both colours at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator desc1ColorAnimator =
				ObjectAnimator.ofArgb(wifiAvailableDesc, "textColor",
					normalColor, disableColor);
			desc1ColorAnimator.setDuration(300L);
			desc1ColorAnimator.start();
			ObjectAnimator desc2ColorAnimator =
				ObjectAnimator.ofArgb(wifiPortalDesc, "textColor",
					disableColor, normalColor);
			desc2ColorAnimator.setDuration(300L);
			desc2ColorAnimator.start();
		} else {
			wifiAvailableDesc.setTextColor(disableColor);
			wifiPortalDesc.setTextColor(normalColor);
		}
		// Moves from the container's current translation, not an absolute position, so each row
		// callback shifts the list up by one more step; after two calls it sits two steps up.
		final float stepOffset = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		final float fromTranslationY = connectStepContainer.getTranslationY();
		ObjectAnimator descAnimator = ObjectAnimator
			.ofFloat(connectStepContainer, "translationY", fromTranslationY - stepOffset);
		descAnimator.setDuration(300L);
		descAnimator.start();
	}

	/**
	 * Same transition from connection row 2 to row 3.
	 */
	@Override public void onPortalChecked(boolean available) {
		Logger.i("WifiDetectActivity", "updateScanWifiPortal");
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			wifiPortalIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			wifiPortalIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		internetIcon.setVisibility(View.VISIBLE);
		currentSubStep = 3;
		if (rotateAnimator == null) {
			createRotateAnimator();
		}
		rotateAnimator.start();
		final int disableColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
		final int normalColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator desc1ColorAnimator =
				ObjectAnimator.ofArgb(wifiPortalDesc, "textColor",
					normalColor, disableColor);
			desc1ColorAnimator.setDuration(300L);
			desc1ColorAnimator.start();
			ObjectAnimator desc2ColorAnimator =
				ObjectAnimator.ofArgb(internetDesc, "textColor",
					disableColor, normalColor);
			desc2ColorAnimator.setDuration(300L);
			desc2ColorAnimator.start();
		} else {
			wifiPortalDesc.setTextColor(disableColor);
			internetDesc.setTextColor(normalColor);
		}
		final float stepOffset = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		final float fromTranslationY = connectStepContainer.getTranslationY();
		ObjectAnimator descAnimator = ObjectAnimator
			.ofFloat(connectStepContainer, "translationY", fromTranslationY - stepOffset);
		descAnimator.setDuration(300L);
		descAnimator.start();
	}

	/**
	 * Last connection row: the spinner is stopped and not restarted, and no next row is revealed.
	 */
	@Override public void onAuthChecked(boolean available) {
		Logger.i("WifiDetectActivity", "updateScanInternetAvailable");
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			internetIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			internetIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
	}

	/**
	 * Stops the blinking, sets the connection result text, then leaves stage 1 directly or through
	 * the ring's end message.
	 */
	@Override public void onBasicCheckFinished(boolean available) {
		if (shineAnimator != null) {
			shineAnimator.cancel();
		}
		if (available) {
			signalStatusText.setText(R.string.wifi_detect_wifi_connected_success);
		} else {
			signalStatusText.setText(R.string.wifi_detect_wifi_connected_failed);
		}
		if (!stepRunning) {
			startSecurityStep();
		} else {
			if (circleRotateAnimator != null) {
				// cancel posts message 4 to the queue instead of handling it now, so the
				// pendingFinish = false below is already in place when the handler sees it and
				// moves on to startSecurityStep.
				circleRotateAnimator.cancel();
				circleRotateAnimator = null;
			}
			if (secondaryAnimator != null) {
				secondaryAnimator.cancel();
				secondaryAnimator = null;
			}
		}
		// Cleared after a finish so that the next ring-end message advances the stage rather than
		// stopping.
		pendingFinish = false;
	}

	/**
	 * Only logs; the level is not shown.
	 */
	@Override public void onSecurityLevelChecked(int level) {
		Logger.i("WifiDetectActivity", "updateScanWifiSecurity");
	}

	/**
	 * Same pattern as onBasicCheckFinished for the security stage: the cancelled heart-beat
	 * animator posts message 4, which starts the speed stage once pendingFinish is false.
	 */
	@Override public void onSecurityCheckFinished(boolean difference) {
		if (shineAnimator != null) {
			shineAnimator.cancel();
		}
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (difference) {
			safeStatusText.setText(R.string.wifi_detect_wifi_security_success);
		} else {
			safeStatusText.setText(R.string.wifi_detect_wifi_security_failed);
		}
		if (!stepRunning) {
			startSpeedStep();
		} else if (heartBeatAnimator != null) {
			heartBeatAnimator.cancel();
			heartBeatAnimator = null;
		}
		pendingFinish = false;
	}

	/**
	 * Security rows follow the connection-row pattern: DNS finishes row 4, reveals the ARP row and
	 * moves the spinner to sub-step 5.
	 */
	@Override public void onDnsChecked(boolean available) {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			dnsCheckIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			dnsCheckIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		arpCheckIcon.setVisibility(View.VISIBLE);
		currentSubStep = 5;
		if (rotateAnimator == null) {
			createRotateAnimator();
		}
		rotateAnimator.start();
		final int disableColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
		final int normalColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator desc1ColorAnimator =
				ObjectAnimator.ofArgb(dnsCheckDesc, "textColor",
					normalColor, disableColor);
			desc1ColorAnimator.setDuration(300L);
			desc1ColorAnimator.start();
			ObjectAnimator desc2ColorAnimator =
				ObjectAnimator.ofArgb(arpCheckDesc, "textColor",
					disableColor, normalColor);
			desc2ColorAnimator.setDuration(300L);
			desc2ColorAnimator.start();
		} else {
			dnsCheckDesc.setTextColor(disableColor);
			arpCheckDesc.setTextColor(normalColor);
		}
		final float stepOffset = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		final float fromTranslationY = securityStepContainer.getTranslationY();
		ObjectAnimator descAnimator = ObjectAnimator
			.ofFloat(securityStepContainer, "translationY", fromTranslationY - stepOffset);
		descAnimator.setDuration(300L);
		descAnimator.start();
	}

	/**
	 * ARP finishes row 5, reveals the SSL row and moves the spinner to sub-step 6.
	 */
	@Override public void onArpChecked(boolean available) {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			arpCheckIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			arpCheckIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		sslCheckIcon.setVisibility(View.VISIBLE);
		currentSubStep = 6;
		if (rotateAnimator == null) {
			createRotateAnimator();
		}
		rotateAnimator.start();
		final int disableColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
		final int normalColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator desc1ColorAnimator =
				ObjectAnimator.ofArgb(arpCheckDesc, "textColor",
					normalColor, disableColor);
			desc1ColorAnimator.setDuration(300L);
			desc1ColorAnimator.start();
			ObjectAnimator desc2ColorAnimator =
				ObjectAnimator.ofArgb(sslCheckDesc, "textColor",
					disableColor, normalColor);
			desc2ColorAnimator.setDuration(300L);
			desc2ColorAnimator.start();
		} else {
			arpCheckDesc.setTextColor(disableColor);
			sslCheckDesc.setTextColor(normalColor);
		}
		final float stepOffset = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		final float fromTranslationY = securityStepContainer.getTranslationY();
		ObjectAnimator descAnimator = ObjectAnimator
			.ofFloat(securityStepContainer, "translationY", fromTranslationY - stepOffset);
		descAnimator.setDuration(300L);
		descAnimator.start();
	}

	/**
	 * SSL finishes row 6, reveals the last security row and moves the spinner to sub-step 7.
	 */
	@Override public void onSslChecked(boolean available) {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			sslCheckIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			sslCheckIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		securityCheckIcon.setVisibility(View.VISIBLE);
		currentSubStep = 7;
		if (rotateAnimator == null) {
			createRotateAnimator();
		}
		rotateAnimator.start();
		final int disableColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
		final int normalColor = ViewUtils
			.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ObjectAnimator desc1ColorAnimator =
				ObjectAnimator.ofArgb(sslCheckDesc, "textColor",
					normalColor, disableColor);
			desc1ColorAnimator.setDuration(300L);
			desc1ColorAnimator.start();
			ObjectAnimator desc2ColorAnimator =
				ObjectAnimator.ofArgb(securityCheckDesc, "textColor",
					disableColor, normalColor);
			desc2ColorAnimator.setDuration(300L);
			desc2ColorAnimator.start();
		} else {
			securityCheckDesc.setTextColor(normalColor);
			sslCheckDesc.setTextColor(disableColor);
		}
		final float stepOffset = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
		final float fromTranslationY = securityStepContainer.getTranslationY();
		ObjectAnimator descAnimator = ObjectAnimator
			.ofFloat(securityStepContainer, "translationY", fromTranslationY - stepOffset);
		descAnimator.setDuration(300L);
		descAnimator.start();
	}

	/**
	 * Last security row: the spinner is stopped, and the icon's rotation is reset here as well as
	 * by message 18.
	 */
	@Override public void onEncryptionChecked(boolean available) {
		Logger.i("WifiDetectActivity", "updateScanSecurityAvailable");
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		if (available) {
			securityCheckIcon.setImageResource(R.drawable.wifi_detect_check_success);
		} else {
			securityCheckIcon.setImageResource(R.drawable.wifi_detect_check_failed);
		}
		securityCheckIcon.setRotation(0.0f);
	}

	/**
	 * Maps a speed to a dial angle. The value is multiplied by 8 and capped at the last label's
	 * value; the first label whose value is not below it is found; then the angle is interpolated
	 * within that 31-degree gap. For example, if labels 1 and 2 read 200kb and 400kb (204800 and
	 * 409600), a scaled speed of 300000 picks index 2: (300000 − 204800) / 204800 ≈ 0.465, × 31 =
	 * 14 after truncation, plus 31 gives 45, and the pointer turns to 261.
	 */
	@Override public void onLatencyProgress(long speed) {
		Logger.i("WifiDetectActivity", "updateScanWifiSpeed");
		long scaledSpeed = speed * 8L;
		int markCount = speedMarkValues.size();
		Long maxValue = speedMarkValues.get(speedMarkValues.size() - 1);
		if (scaledSpeed > maxValue) {
			scaledSpeed = maxValue;
		}
		int targetMarkIndex = -1;
		for (int i = 0; i < markCount; i++) {
			long markValue = speedMarkValues.get(i);
			if (scaledSpeed > markValue) {
				continue;
			}
			targetMarkIndex = i;
			break;
		}
		int targetRotation = 0;
		// A match at index 0 keeps the angle at 0; thanks to the cap, some label always matches as
		// long as the values ascend.
		if (targetMarkIndex != -1) {
			if (targetMarkIndex != 0) {
				Long previousMarkValue = speedMarkValues.get(targetMarkIndex - 1);
				Long markValue = speedMarkValues.get(targetMarkIndex);
				float anglePrevious = (targetMarkIndex - 1) * 31;
				float offsetPercent = (float) (scaledSpeed - previousMarkValue) /
					(markValue - previousMarkValue);
				targetRotation = (int) (offsetPercent * 31) + (int) anglePrevious;
			}
			queuePointerRotation(targetRotation);
		}
		// The text before the first space is drawn at 20 dip in bold and the rest at 12 dip.
		String strSpeed = SizeFormatter.formatSpeed(speed);
		SpannableString ss = new SpannableString(strSpeed);
		int index = strSpeed.indexOf(" ");
		ss.setSpan(new AbsoluteSizeSpan(20, true), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(12, true), index, strSpeed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		speedValueText.setText(ss);
	}

	/**
	 * Set by message 3 when a ring starts and cleared by the finish callbacks; while it is set,
	 * message 4 does not advance the stage.
	 */
	private boolean pendingFinish;

	/**
	 * Shows the final speed on the dial and in the status text, then opens the result after 400 ms
	 * when an ad for 102 is cached, or 1600 ms otherwise. A nonzero speed sends the built result
	 * bean with type 13; a zero speed goes to openZeroSpeedResult.
	 */
	@Override public void onLatencyMeasured(final long speed) {
		if (shineAnimator != null) {
			shineAnimator.cancel();
		}
		onLatencyProgress(speed);
		String strSpeed = SizeFormatter.format(speed);
		speedStatusText.setText(getString(R.string.common_speed_style, strSpeed));
		if (stateHandler != null) {
			stateHandler.postDelayed(new Runnable() {
				@Override public void run() {
					// The controller is null after the toolbar back button or onDestroy released
					// it, and then no result is opened.
					if (scanController == null) {
						return;
					}
					if (speed != 0) {
						WiFiScanResultBean bean =
							scanController.buildScanResult();
						Intent intent = new Intent(TheApplication.getAppContext(),
							WiFiScanResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("result_bean", bean);
						bundle.putInt("type", 13);
						intent.putExtra("result", bundle);
						reportResultSuccess();
						if (!isPaused) {
							startActivity(intent);
							finish();
						} else {
							pendingIntent = intent;
						}
					} else {
						openZeroSpeedResult();
					}
				}
			}, AdManager2.getInstance().hasAdInCache(102) ? 400L : 1600L);
		}
	}

	/**
	 * Opens the result activity with type 11 and no bean, launching now or deferring to onResume
	 * in the same way as the other result paths.
	 */
	private void openZeroSpeedResult() {
		Intent intent =
			new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 11);
		intent.putExtra("result", bundle);
		if (!isPaused) {
			startActivity(intent);
			finish();
		} else {
			pendingIntent = intent;
		}
	}

	/**
	 * Each terminal callback differs only in the type code it sends (4 here, 2, 11 and 12 below);
	 * the paused check defers the launch to onResume.
	 */
	@Override public void onScanRisky() {
		Intent intent2Result =
			new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		intent2Result.putExtra("result", bundle);
		if (!isPaused) {
			startActivity(intent2Result);
			finish();
		} else {
			pendingIntent = intent2Result;
		}
	}

	@Override public void onScanInterrupted() {
		Intent intent2Result =
			new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		intent2Result.putExtra("result", bundle);
		if (!isPaused) {
			startActivity(intent2Result);
			finish();
		} else {
			pendingIntent = intent2Result;
		}
	}

	@Override public void onScanCompleted() {
		Intent intent2Result =
			new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 11);
		intent2Result.putExtra("result", bundle);
		if (!isPaused) {
			startActivity(intent2Result);
			finish();
		} else {
			pendingIntent = intent2Result;
		}
	}

	@Override public void onScanFailed() {
		Intent intent2Result =
			new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 12);
		intent2Result.putExtra("result", bundle);
		if (!isPaused) {
			startActivity(intent2Result);
			finish();
		} else {
			pendingIntent = intent2Result;
		}
	}

	/**
	 * Holds its looper and activity only through weak references; handleMessage drops any message
	 * once either is unset or has been cleared.
	 */
	private class StepHandler extends Handler {
		private WeakReference<Looper> looperRef;
		private WeakReference<WifiDetectActivity> activityRef;

		public StepHandler(Looper looper, WifiDetectActivity activity) {
			super(looper);
			if (looper != null) {
				looperRef = new WeakReference<Looper>(looper);
			}
			if (activity != null) {
				activityRef = new WeakReference<WifiDetectActivity>(activity);
			}
		}

		@Override public void handleMessage(Message msg) {
			if (activityRef == null || looperRef == null ||
				activityRef.get() == null || looperRef.get() == null) {
				return;
			}
			switch (msg.what) {
				default: {
					break;
				}
				// Message 1 is shared by the stage 1 middle-scale intro and the stage 2 status
				// timer, so the branch on currentStep decides which views change.
				case 1: { // middle scale / status animation start
					if (currentStep == 1) {
						stepRunning = true;
						middleIcon.setVisibility(View.VISIBLE);
						middleIcon.setImageResource(R.drawable.wifi_detect_middle_connect2);
					} else if (currentStep == 2) {
						stepRunning = true;
						middleIcon.setVisibility(View.INVISIBLE);
						securityScroll.setVisibility(View.VISIBLE);
						connectScroll.setVisibility(View.GONE);
					}
					if (currentStep == 1) {
						middleIcon.setScaleX(0.5f);
						middleIcon.setScaleY(0.5f);
					}
					break;
				}
				// Message 2 ends both intros. Stage 1 starts the ring and inits the controller,
				// and stage 2 starts the heart-beat ring and asks the controller to advance. In
				// both stages a false result leaves the ring running but skips the titles, status
				// and spinners.
				case 2: { // middle scale / status animation end
					lastMiddleScale = 0.0f;
					middleIcon.setScaleX(1.0f);
					middleIcon.setScaleY(1.0f);
					if (currentStep == 1) {
						beginWifiCheck();
						if (scanController == null) {
							scanController = new WifiDetectPresenter();
							Intent mServiceIntent =
								new Intent(WifiDetectActivity.this,
									ScanService.class);
							mServiceIntent
								.putExtra("ScanType", 2);
							startService(mServiceIntent);
						}
						// Init is given a new WifiDetectDataProvider on every stage 1 start; a
						// false return stops the setup here.
						boolean inited = scanController.init(WifiDetectActivity.this,
							new WifiDetectDataProvider());
						if (!inited) {
							break;
						}
						titleText.setText(R.string.wifi_detect_title_connection_test);
						signalIcon.setEnabled(true);
						signalStatusText.setEnabled(true);
						signalStatusText.setText(R.string.wifi_detect_wifi_connected_checking);
						currentSubStep = 1;
						if (rotateAnimator == null) {
							createRotateAnimator();
						}
						rotateAnimator.start();
						if (shineAnimator == null) {
							createShineAnimator();
						}
						shineAnimator.start();
					} else if (currentStep == 2) {
						beginSecurityCheck();
						if (scanController == null ||
							!scanController.advance()) {
							break;
						}
						titleText.setText(R.string.wifi_detect_title_security_test);
						connectStepContainer.setVisibility(View.GONE);
						securityStepContainer.setVisibility(View.VISIBLE);
						safeIcon.setEnabled(true);
						safeStatusText.setEnabled(true);
						safeStatusText.setText(R.string.wifi_detect_wifi_security_checking);
						currentSubStep = 4;
						if (rotateAnimator == null) {
							createRotateAnimator();
						}
						rotateAnimator.start();
						if (shineAnimator == null) {
							createShineAnimator();
						}
						shineAnimator.start();
					}
					break;
				}
				case 3: { // ring animation start
					pendingFinish = true;
					break;
				}
				// With the count reset to 0 each time, every message 4 passes this check. A set
				// pendingFinish means a ring ended with no finish callback since it started, and
				// the stage stays where it is.
				case 4: { // ring animation end
					synchronized (WifiDetectActivity.this) {
						finishedCount += 1;
						if (finishedCount >= 1) {
							stepRunning = false;
							if (pendingFinish) {
								if (stateHandler != null) {
									stateHandler.postAtTime(new Runnable() {
										@Override public void run() {
										}
									}, WifiDetectActivity.this, SystemClock.uptimeMillis() + 0L);
								}
							} else if (currentStep == 1) {
								startSecurityStep();
							} else if (currentStep == 2) {
								startSpeedStep();
							}
							finishedCount = 0;
						}
						break;
					}
				}
				// Shows the dot at scale 0 before its grow animation, enables the speed status
				// pair and marks the stage as running.
				case 7: { // pointerDot animation start
					speedPointerDot.setVisibility(View.VISIBLE);
					speedPointerDot.setScaleX(0.0f);
					speedPointerDot.setScaleY(0.0f);
					titleText.setText(R.string.wifi_detect_title_speed_test);
					stepRunning = true;
					speedIcon.setEnabled(true);
					speedStatusText.setEnabled(true);
					speedStatusText.setText(R.string.wifi_detect_wifi_speed_checking);
					break;
				}
				case 8: { // pointerDot animation end
					lastPointerDotScale = 0.0f;
					speedPointerDot.setScaleX(1.0f);
					speedPointerDot.setScaleY(1.0f);
					startPointerAnimation();
					break;
				}
				case 9: { // pointer animation start
					speedPointer.setScaleX(0.0f);
					speedPointer.setScaleY(0.0f);
					speedPointer.setVisibility(View.VISIBLE);
					break;
				}
				case 10: { // pointer animation end
					lastPointerScale = 0.0f;
					speedPointer.setScaleX(1.0f);
					speedPointer.setScaleY(1.0f);
					animateSpeedMarks();
					startWatchAnimation();
					break;
				}
				// Only resets the throttle so a later fade would start from 0.
				case 12: { // watch animation end
					lastWatchAlpha = 0.0f;
					break;
				}
				// Full alpha is restored on the icons the shine touched for the current stage, so
				// a blink stopped mid-fade does not leave them dim.
				case 16: { // shine animation end
					lastShineAlpha = 0.0f;
					if (currentStep == 1) {
						signalIcon.setAlpha(1.0f);
						middleIcon.setAlpha(1.0f);
					} else if (currentStep == 2) {
						safeIcon.setAlpha(1.0f);
						middleIcon.setAlpha(1.0f);
					} else if (currentStep == 3) {
						speedIcon.setAlpha(1.0f);
					}
					break;
				}
				// Both reset every row icon to upright whatever the sub-step, so stray rotation
				// from a cancelled spin cannot remain on any row.
				case 17: {
					wifiAvailableIcon.setRotation(0.0f);
					wifiPortalIcon.setRotation(0.0f);
					internetIcon.setRotation(0.0f);
					dnsCheckIcon.setRotation(0.0f);
					arpCheckIcon.setRotation(0.0f);
					sslCheckIcon.setRotation(0.0f);
					securityCheckIcon.setRotation(0.0f);
					break;
				}
				case 18: {
					wifiAvailableIcon.setRotation(0.0f);
					wifiPortalIcon.setRotation(0.0f);
					internetIcon.setRotation(0.0f);
					dnsCheckIcon.setRotation(0.0f);
					arpCheckIcon.setRotation(0.0f);
					sslCheckIcon.setRotation(0.0f);
					securityCheckIcon.setRotation(0.0f);
					break;
				}
			}
		}
	}

	/**
	 * Only reports the exit, with entrance 2, and returns the superclass result, so back handling
	 * itself is unchanged.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentStep) {
				case 1:
					reportConnectStepExit(2);
					break;
				case 2:
					reportSecurityStepExit(2);
					break;
				case 3:
					reportSpeedStepExit(2);
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each report method builds a Statistics101Bean, sets an operation id and, where given, an
	 * entrance value, then uploads it; the animation reports always send entrance 1.
	 */
	private void reportWifiStepAnimation() {
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_an";
		bean.entrance = String.valueOf(1);
		StatsUploader.upload101(bean);
	}

	/**
	 * entrance carries the exit source: 1 toolbar back, 2 back key, 3 home key.
	 */
	private void reportConnectStepExit(int from) {
		Logger.d("WifiDetectActivity", "---" + from + "---" + "连接动画退出");
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_ani_qui";
		bean.entrance = String.valueOf(from);
		StatsUploader.upload101(bean);
	}

	private void reportConnectStepAnimation() {
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_ani";
		bean.entrance = String.valueOf(1);
		StatsUploader.upload101(bean);
	}

	private void reportSecurityStepExit(int from) {
		Logger.d("WifiDetectActivity", "---" + from + "---" + "安全动画退出");
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_ani_exit";
		bean.entrance = String.valueOf(from);
		StatsUploader.upload101(bean);
	}

	private void reportSecurityStepAnimation() {
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_animat";
		bean.entrance = String.valueOf(1);
		StatsUploader.upload101(bean);
	}

	private void reportSpeedStepExit(int from) {
		Logger.d("WifiDetectActivity", "---" + from + "---" + "测速动画退出");
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_ani_quit";
		bean.entrance = String.valueOf(from);
		StatsUploader.upload101(bean);
	}

	/**
	 * Sent once, just before a nonzero-speed result opens; unlike the others it sets no entrance.
	 */
	private void reportResultSuccess() {
		Statistics101Bean bean = Statistics101Bean.create();
		bean.operateId = "f000_detect_net";
		StatsUploader.upload101(bean);
		Logger.e("ronan", "WIFI_RESULT_TOGETHER_SUCCESS ");
	}

	/**
	 * Logs the milliseconds since onCreate when the activity is destroyed.
	 */
	private void logAnimationTime() {
		long t = System.currentTimeMillis() - createTime;
		Logger.d("WifiDetectActivity:calculateAnimationTime", "[]:" + t);
	}
}
