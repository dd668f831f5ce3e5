/*
 * Runs the VPN home screen as the view half of a presenter contract. onCreate builds the
 * presenter, and lifecycle callbacks, clicks and activity results are passed on to it. The
 * presenter calls back the show*, open* and dialog methods, which switch the screen between the
 * unavailable, no-network, disconnected, connecting, connected, connect-failed and no-data states.
 * Each state method sets the same group of views and starts or stops its own animation: a spinning
 * indicator, three staggered pulsing rings, or a once-per-second uptime clock. Idle animations run
 * between onResume and onPause, a countdown singleton gates the free-data button, and ad slots are
 * rendered into a home container, a disconnect dialog and a day-check container.
 */
package com.jb.networkprotector.function.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ClickFilter;
import unnamed.AdManager2;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.AppUtils;
import unnamed.BuyChannelManager;
import unnamed.DailyCheckinBean;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.FullWidthDialog;
import unnamed.Logger;
import unnamed.ScanCountdown;
import unnamed.SizeFormatter;
import unnamed.ViewUtils;
import unnamed.VpnManager;

/**
 * Handles its own view clicks through a single onClick that switches on the view id. It also
 * implements every VpnView callback the presenter uses to drive the screen.
 */
public class VpnActivity extends BaseActivity implements View.OnClickListener, VpnContract.VpnView {

    /**
     * Created in onCreate and set to null in onDestroy. Most call sites null-check it, so clicks
     * or dialog confirmations that arrive after destruction are dropped instead of reaching a
     * destroyed presenter.
     */
    private VpnContract.VpnPresenter presenter;
    /**
     * Handed to the presenter's constructor and not used directly by this class after that.
     */
    private VpnContract.VpnEnvironment connectionHelper;
    private LinearLayout serverLocationLayout;
    private LinearLayout dataLayout;
    private LinearLayout getFreeDataLayout;
    private TextView unusedDataText;
    private TextView locationText;
    private TextView getDataText;
    private TextView freeDataTipText;
    private ImageView stateSpinner;
    private ImageView getDataProgressIcon;
    private ImageView addDataIcon;

    /**
     * Receives the home ad in showHomeAd. Its layout height is rewritten per ad type by
     * resizeAdHolder.
     */
    private FrameLayout homeAdContainer;
    /**
     * Null until showDayCheckAd first runs; after that it is replaced with a freshly inflated
     * container on every call. onClick passes the current value to the presenter, so a day-check
     * tap before any ad arrives passes null.
     */
    private FrameLayout dayCheckAdContainer;
    private AdSlot currentHomeAd;
    /**
     * Placeholder view that updateAdPlaceholderVisibility shows only next to 50dp ads, and that
     * showAdPlaceholder reveals when a home ad's close button is tapped.
     */
    private View blankView;
    /**
     * Created lazily by startConnectingAnimation. stopConnectingAnimation discards it completely,
     * so every connecting phase gets a fresh animator and fresh listeners.
     */
    private ValueAnimator connectingAnimator;
    /**
     * Created once and then reused: stopFreeDataSpinner only ends it. It is cancelled and released
     * only in onDestroy.
     */
    private ValueAnimator freeDataSpinner;
    private ValueAnimator coinBounceAnimator;
    private ValueAnimator firstRingAnimator;
    private ValueAnimator secondRingAnimator;
    private ValueAnimator thirdRingAnimator;
    private ValueAnimator hookAnimator;
    /**
     * Created in onCreate. Only the coin-bounce restart posts to it, and startIdleAnimations and
     * stopIdleAnimations clear all its pending posts. Those two methods would fail if called
     * before onCreate has assigned it.
     */
    private Handler uiHandler;
    /**
     * Decides whether the hook wobble reschedules itself after each run. The wobble's
     * onAnimationEnd and its delayed restart both re-check it.
     */
    private boolean hookAnimating;
    /**
     * Recomputed in every onResume and cleared in stopIdleAnimations. The bounce end listener and
     * the delayed restart both read it, so clearing it ends the loop.
     */
    private boolean coinBounceEnabled;
    /**
     * Plays the three ring animators together. Because startShieldPulse only builds and starts it
     * while it is null, repeated disconnected-state calls do not restart the pulse.
     */
    private AnimatorSet ringPulseSet;

    private ImageView shieldIcon;
    private ImageView shieldLine1;
    private ImageView shieldLine2;
    private ImageView shieldLine3;
    private TextView operatorText;
    private TextView stateText;
    private TextView signInText;
    private ImageView titleCoin;

    private FrameLayout dayCheckContainer;
    private ImageView dayCheckCalendar;
    private ImageView dayCheckHook;
    /**
     * Last scale applied to the first ring. Its update listener skips frames that advance less
     * than 0.02 past this value, and onAnimationRepeat and the release method reset it to 0.
     */
    private float firstRingProgress;
    private float secondRingProgress;
    private float thirdRingProgress;

    private LinearLayout homeRoot;
    private ViewStub guideStub;
    private TextView noCountInfoText;
    private LinearLayout itemContainer;
    /**
     * True while the first-open guide overlay is on screen. onBackPressed ignores back presses
     * while it is set; the guide's coin area clears it.
     */
    private boolean guideShowing = false;
    /**
     * Makes showFirstOpenTip a one-shot per activity instance, even when the presenter asks for it
     * again.
     */
    private boolean guideShown = false;
    private boolean connected;
    private int userIntegral;
    /**
     * Read once in onCreate, before initViews, from BuyChannelManager. It decides whether the
     * coin, day-check, free-data and add-data views exist on screen, and whether a data-row tap
     * reaches the presenter.
     */
    private boolean featureEnabled;
    private LinearLayout titleBar;

    /**
     * The order of steps matters here. featureEnabled must be read before initViews, which hides
     * views and shrinks the item container from it. uiHandler must exist before onResume starts
     * the idle animations. The presenter is built last and handleIntent runs after the free-data
     * tip is drawn, so any state callback it fires finds every view already looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);
        featureEnabled = BuyChannelManager.getInstance().isBuyUser();
        initViews();
        bindClickListeners();
        uiHandler = new Handler();

        // ScanCountdown is a singleton, so each onCreate replaces the listener with one bound to
        // this instance's views. onTick keeps the free-data button disabled for as long as the
        // countdown runs.
        ScanCountdown.getInstance().setListener(new ScanCountdown.CountdownListener() {
            @Override
            public void onTick(long tick) {
                Logger.debug("onTick", "    >>>" + tick);
                getFreeDataLayout.setEnabled(false);
                getDataText.setTextColor(AppUtils.getColor(R.color.white_50));
                freeDataTipText.setTextColor(AppUtils.getColor(R.color.get_free_data_count_down_timer));
                // The tick value is shown as-is with an "s" suffix; a tick of 42 displays "42s".
                freeDataTipText.setText(tick + "s");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled and both texts go back to
                // white. updateFreeDataTip then replaces the "42s"-style text that onTick left
                // behind.
                getFreeDataLayout.setEnabled(true);
                getDataText.setTextColor(Color.WHITE);
                freeDataTipText.setTextColor(Color.WHITE);
                updateFreeDataTip();
            }
        });

        connectionHelper = new VpnEnvironmentImpl();
        presenter = new VpnPresenterImpl(this, connectionHelper);

        updateFreeDataTip();
        // Runs last, so the intent that opened the page can drive the first state callback with
        // the presenter and views fully set up.
        presenter.handleIntent(getIntent());
    }

    /**
     * Formats the tip resource with the fixed arguments "3M" and "?". It then colours and enlarges
     * the range from index "3M".length() + 1 = 3 up to one character before the end. For a
     * 20-character result the spans cover indexes 3 to 18 (end-exclusive 19). The formatted text
     * must be at least 4 characters, or the span range is invalid.
     */
    private void updateFreeDataTip() {
        String freeDataExchangeCountTipStr = getString(R.string.vpn_tap_get_free_data_number, "3M", "?");
        SpannableString ss = new SpannableString(freeDataExchangeCountTipStr);
        ss.setSpan(new ForegroundColorSpan(0xFFFFDC00), "3M".length() + 1, freeDataExchangeCountTipStr.length
                () - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The enlarged size is 21dp converted to pixels, applied as an absolute size over the same
        // range as the colour span.
        ss.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(21f)), "3M".length() + 1, freeDataExchangeCountTipStr
                .length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freeDataTipText.setText(ss);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bouncing is enabled only once the "key_vpn_first_open" flag has been stored as false.
        // Because the default is true, the coin stays still until something records that flag.
        // This must be set before startIdleAnimations, which reads it.
        coinBounceEnabled = !ConfigStore.getInstance(TheApplication.getAppContext())
                .getBoolean("key_vpn_first_open", true);
        if (presenter != null) {
            presenter.onResume();
        }
        // Asks VpnManager to reload the integral on every resume. The presenter is resumed first
        // so it can push a state before the idle animations start.
        VpnManager.getInstance().loadIntegral();
        startIdleAnimations();
    }

    @Override
    protected void onPause() {
        // Everything animated or self-rescheduling is stopped before the presenter pauses.
        // stopUptimeClock ends the clock's repost loop, and the ring and connecting animators are
        // discarded so the next state callback rebuilds them.
        stopIdleAnimations();
        stopConnectingAnimation();
        stopUptimeClock();
        stopShieldPulse();
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and set to null first, so late clicks and dialog
        // confirmations see null and do nothing.
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        super.onDestroy();
        // freeDataSpinner is reused across taps, so this is the only place it is cancelled and its
        // listeners dropped.
        if (freeDataSpinner != null) {
            freeDataSpinner.cancel();
            freeDataSpinner.removeAllUpdateListeners();
            freeDataSpinner.removeAllListeners();
            freeDataSpinner = null;
        }

        // Clearing uiHandler drops any pending coin-bounce restart. Setting it to null makes the
        // bounce end listener's null check skip scheduling new ones.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    protected void onHomePressed() {
        if (presenter != null) {
            presenter.onHomePressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the guide overlay is showing. Otherwise the presenter decides
        // what happens; the page actually closes only through closePage. Passing true marks a
        // hardware back, while the title tap in onClick passes false.
        if (!guideShowing && presenter != null) {
            presenter.onBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the server-select page (request code 100, started by openServerSelect) come
        // back through here to the presenter.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        homeRoot = (LinearLayout) findViewById(R.id.ll_vpn_home_root);
        guideStub = (ViewStub) findViewById(R.id.vs_vpn_guide);

        titleBar = (LinearLayout) findViewById(R.id.ll_title);

        dayCheckContainer = (FrameLayout) findViewById(R.id.fl_day_check_container);
        dayCheckCalendar = (ImageView) findViewById(R.id.iv_day_check_calendar);
        dayCheckHook = (ImageView) findViewById(R.id.iv_day_check_hook);
        titleCoin = (ImageView) findViewById(R.id.iv_vpn_title_coin);

        // The title belongs to a shared action bar, so it is null-checked. Tapping it is routed
        // through onClick as a non-hardware back.
        final TextView titleTip = (TextView) findViewById(R.id.tv_common_action_bar_title);
        if (null != titleTip) {
            titleTip.setOnClickListener(this);
            titleTip.getPaint().setAntiAlias(true);
            titleTip.setText(R.string.vpn_home_title);
        }

        shieldLine1 = (ImageView) findViewById(R.id.iv_shield_line);
        shieldLine2 = (ImageView) findViewById(R.id.iv_shield_line_2);
        shieldLine3 = (ImageView) findViewById(R.id.iv_shield_line_3);
        shieldIcon = (ImageView) findViewById(R.id.iv_shield);

        operatorText = (TextView) findViewById(R.id.tv_vpn_operator);
        stateText = (TextView) findViewById(R.id.tv_vpn_state);

        stateSpinner = (ImageView) findViewById(R.id.apb_vpn_state);

        noCountInfoText = (TextView) findViewById(R.id.tv_vpn_no_count_info);
        signInText = (TextView) findViewById(R.id.tv_sign_in);

        itemContainer = (LinearLayout) findViewById(R.id.ll_vpn_item_container);
        serverLocationLayout = (LinearLayout) findViewById(R.id.ll_vpn_server_location);
        locationText = (TextView) findViewById(R.id.tv_location);

        dataLayout = (LinearLayout) findViewById(R.id.ll_vpn_data);
        unusedDataText = (TextView) findViewById(R.id.tv_vpn_unused_data);
        addDataIcon = (ImageView) findViewById(R.id.iv_add_data_enter);
        getFreeDataLayout = (LinearLayout) findViewById(R.id.ll_vpn_get_free_data);
        getDataText = (TextView) findViewById(R.id.tv_vpn_get_data);
        freeDataTipText = (TextView) findViewById(R.id.tv_get_free_data_tip);

        blankView = findViewById(R.id.v_blank_1);
        getDataProgressIcon = (ImageView) findViewById(R.id.iv_get_data_progress);
        homeAdContainer = (FrameLayout) findViewById(R.id.fl_vpn_ad_container);

        // The coin, day-check, free-data and add-data views are all shown or all hidden together,
        // based on featureEnabled.
        if (featureEnabled) {
            dayCheckContainer.setVisibility(View.VISIBLE);
            titleCoin.setVisibility(View.VISIBLE);
            getFreeDataLayout.setVisibility(View.VISIBLE);
            addDataIcon.setVisibility(View.VISIBLE);
        } else {
            addDataIcon.setVisibility(View.GONE);
            dayCheckContainer.setVisibility(View.GONE);
            titleCoin.setVisibility(View.GONE);
            getFreeDataLayout.setVisibility(View.GONE);

            // With the free-data row gone, the item container loses one location-item height plus
            // 6dp. This runs in onCreate before the first layout pass, so changing the existing
            // LayoutParams object in place takes effect without calling setLayoutParams.
            ViewGroup.LayoutParams lp = itemContainer.getLayoutParams();
            lp.height -= (getResources().getDimensionPixelOffset(R.dimen.vpn_location_item_height) + DensityUtils
                    .dip2px(6f));
        }
    }

    /**
     * Points every interactive view at onClick, where ClickFilter debounces them and the view id
     * chooses the action.
     */
    private void bindClickListeners() {
        if (operatorText != null) {
            operatorText.getPaint().setAntiAlias(true);
            operatorText.setOnClickListener(this);
        }

        // The null check is on the data text, but the listener goes on the whole data row, so a
        // tap anywhere in the row counts. onClick acts on it only when featureEnabled is true.
        if (unusedDataText != null) {
            unusedDataText.getPaint().setAntiAlias(true);
            dataLayout.setOnClickListener(this);
        }

        if (serverLocationLayout != null) {
            serverLocationLayout.setOnClickListener(this);
        }

        if (getFreeDataLayout != null) {
            getFreeDataLayout.setOnClickListener(this);
        }

        // Unlike the views above, these four are not null-checked, so activity_vpn must contain
        // them.
        dayCheckContainer.setOnClickListener(this);
        titleCoin.setOnClickListener(this);
        signInText.setOnClickListener(this);

        shieldIcon.setOnClickListener(this);
    }



    // ---------------- Idle animations ----------------------------

    private void startCoinBounce() {
        // Plays one squash-and-hop of the title coin and, when it ends, schedules the next one 4.2
        // seconds later through uiHandler, for as long as coinBounceEnabled stays true. The
        // animator is built once and reused until stopCoinBounce discards it.
        if (null == titleCoin) {
            return;
        }

        if (coinBounceEnabled) {
            // The pivot moves to the bottom centre only once the coin has been measured. On an
            // early resume the measured size can still be 0, and the default centre pivot is kept.
            int height = titleCoin.getMeasuredHeight();
            int width = titleCoin.getMeasuredWidth();
            if (height * width > 0) {
                titleCoin.setPivotY(height);
                titleCoin.setPivotX(width / 2);
            }

            if (null == coinBounceAnimator) {
                // The hop height is -10dp in pixels; negative means upward. It is multiplied by
                // the animated value, so the coin rises the full 10dp at value 1.
                final int bounce = -DensityUtils.dip2px(10f);
                // Keyframes 0, -0.2, 0, 1: a short squash below zero, then a rise. With REVERSE
                // and a repeat count of 1 the sequence plays forward and then backward, about 1.2
                // seconds in total.
                coinBounceAnimator = ValueAnimator.ofFloat(0f, -0.2f, 0f, 1f);
                coinBounceAnimator.addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // Above 0.8 the coin narrows as it rises: at 1.0, scaleX is 0.9 - 0.4 *
                        // 0.2 = 0.82 and it is raised the full 10dp.
                        if (value > 0.8f) {
                            titleCoin.setScaleX(0.9f - 0.4f * (value - 0.8f));
                            titleCoin.setScaleY(1.0f);
                            titleCoin.setTranslationY(value * bounce);
                        } else if (value < 0f) {
                            titleCoin.setScaleX(1.0f + 1.0f * Math.abs(value));
                            titleCoin.setScaleY(1.0f - 1.5f * Math.abs(value));
                        } else {
                            titleCoin.setScaleX(0.9f);
                            titleCoin.setScaleY(1.0f);
                            titleCoin.setTranslationY(value * bounce);
                        }
                    }
                });
                coinBounceAnimator.setDuration(600);
                coinBounceAnimator.setInterpolator(new DecelerateInterpolator());
                coinBounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coinBounceAnimator.setRepeatCount(1);
                coinBounceAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Each run begins with the coin at the raised offset and normal scale; the
                        // first update frame then replaces both values.
                        titleCoin.setTranslationY(bounce);
                        titleCoin.setScaleX(1.0f);
                        titleCoin.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        titleCoin.setScaleX(1.0f);
                        titleCoin.setScaleY(1.0f);

                        // Clearing uiHandler before posting keeps at most one pending restart. The
                        // enabled flag is checked both here and when the restart fires, so a pause
                        // during the 4.2-second wait stops the loop.
                        if (coinBounceEnabled && null != uiHandler) {
                            uiHandler.removeCallbacksAndMessages(null);
                            uiHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (coinBounceEnabled) {
                                        startCoinBounce();
                                    }
                                }
                            }, 4200L);
                        }
                    }
                });
            }
            coinBounceAnimator.start();
        }
    }

    /**
     * cancel() triggers onAnimationEnd, so the bounce flag must already be false
     * (stopIdleAnimations clears it first). Otherwise the end listener would schedule another
     * bounce.
     */
    private void stopCoinBounce() {
        if (null != coinBounceAnimator) {
            coinBounceAnimator.cancel();
            coinBounceAnimator = null;
        }
    }

    /**
     * Rocks the day-check hook through +15, 0, -15 and back to 0 degrees once per second. REVERSE
     * with a repeat count of 4 gives five passes, about 5 seconds. The first run starts whatever
     * hookAnimating says; the flag only decides whether the wobble comes back 2 seconds after it
     * ends.
     */
    private void startHookWobble() {
        if (null == dayCheckHook) {
            return;
        }

        if (null == hookAnimator) {
            hookAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, -1f, 0f);
            hookAnimator.setRepeatCount(4);
            hookAnimator.setRepeatMode(ValueAnimator.REVERSE);
            hookAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // The animated value runs from -1 to 1, so the rotation stays within ±15
                    // degrees.
                    dayCheckHook.setRotation(15f * value);
                }
            });
            hookAnimator.setDuration(1000L);
            hookAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    dayCheckHook.setRotation(0f);
                    if (hookAnimating) {
                        // The restart goes through the application's main-thread poster, not
                        // uiHandler, so clearing uiHandler does not cancel it. The hookAnimating
                        // check inside run is what stops a restart after a pause.
                        TheApplication.postToMainDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (hookAnimating) {
                                    startHookWobble();
                                }
                            }
                        }, 2000L);
                    }
                }
            });
        }
        hookAnimator.start();
    }

    private void stopHookWobble() {
        if (null != hookAnimator) {
            hookAnimator.cancel();
            hookAnimator = null;
        }
    }

    private void startIdleAnimations() {
        // Any leftover coin restart is dropped before a new bounce is started, so two loops never
        // overlap.
        uiHandler.removeCallbacksAndMessages(null);
        // The hook keeps repeating only while the VPN is running and the feature is enabled.
        hookAnimating = VpnManager.getInstance().isVpnRunning() && featureEnabled;
        startCoinBounce();
        startHookWobble();
    }

    /**
     * Both loop flags are cleared before the animators are cancelled. cancel fires onAnimationEnd,
     * and the end listeners read these flags to decide whether to reschedule.
     */
    private void stopIdleAnimations() {
        uiHandler.removeCallbacksAndMessages(null);
        hookAnimating = false;
        coinBounceEnabled = false;
        stopCoinBounce();
        stopHookWobble();
    }

    // ------------------------------------------------------------------


    // ------------------- Connecting state stuff -----------------------

    private void startConnectingAnimation() {
        // Turns the state spinner once every 1.5 seconds at constant speed, forever. When the
        // animation starts, the shield ring lines are hidden.
        if (null == connectingAnimator) {
            connectingAnimator = ValueAnimator.ofInt(0, 360);
            connectingAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    stateSpinner.setRotation(value);
                }
            });
            connectingAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    shieldLine1.setVisibility(View.GONE);
                    shieldLine2.setVisibility(View.GONE);
                    shieldLine3.setVisibility(View.GONE);
                }
            });
            connectingAnimator.setInterpolator(new LinearInterpolator());
            connectingAnimator.setDuration(1500);
            connectingAnimator.setRepeatMode(ValueAnimator.RESTART);
            connectingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        // showConnecting can be called repeatedly while connecting. Skipping start on a running
        // animator stops the spinner jumping back to 0 degrees.
        if (!connectingAnimator.isRunning()) {
            connectingAnimator.start();
        }
    }

    /**
     * Removing the listeners and discarding the animator means the next connecting phase builds a
     * new one.
     */
    private void stopConnectingAnimation() {
        if (null != connectingAnimator) {
            connectingAnimator.cancel();
            connectingAnimator.removeAllUpdateListeners();
            connectingAnimator.removeAllListeners();
            connectingAnimator = null;
        }
    }

    /**
     * Pulses three rings outward from the shield. All three use the same 3-second animation; the
     * second and third begin 350ms and 700ms after the first. The set is built and started only
     * when none exists, so repeated calls keep the running pulse.
     */
    private void startShieldPulse() {
        initFirstRingAnimator();
        initSecondRingAnimator();
        initThirdRingAnimator();
        if (null == ringPulseSet) {
            ringPulseSet = new AnimatorSet();
            ringPulseSet.playTogether(firstRingAnimator, secondRingAnimator, thirdRingAnimator);
            ringPulseSet.start();
        }
    }

    /**
     * Hides the ring lines first, so they disappear immediately even if no pulse is running. Then
     * it cancels the set and releases each ring animator, which also resets its throttle progress.
     */
    private void stopShieldPulse() {
        shieldLine1.setVisibility(View.GONE);
        shieldLine2.setVisibility(View.GONE);
        shieldLine3.setVisibility(View.GONE);

        if (null != ringPulseSet) {
            ringPulseSet.cancel();
            ringPulseSet.removeAllListeners();
            ringPulseSet = null;
        }
        releaseFirstRingAnimator();
        releaseSecondRingAnimator();
        releaseThirdRingAnimator();
    }

    private void initFirstRingAnimator() {
        if (null == firstRingAnimator) {
            // Scale runs linearly from 0.8 to 3 over 3 seconds, but only up to 1.7 is visible:
            // (1.7 - 0.8) / 2.2 * 3000 is about 1.23 seconds of each cycle. After that the alpha
            // stays 0.
            firstRingAnimator = ValueAnimator.ofFloat(0.8f, 3f);
            firstRingAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // Past 1.7 the ring is made fully transparent. Below it, alpha is 2 * (1 -
                    // value / 1.7), so value 1.275 gives 0.5 and 1.7 gives 0.
                    if (value > 1.7f) {
                        shieldLine1.setAlpha(0f);
                    } else if (value - firstRingProgress > 0.02f) {
                        shieldLine1.setScaleX(value);
                        shieldLine1.setScaleY(value);
                        shieldLine1.setAlpha(2.0f * (1.0f - value / 1.7f));

                        firstRingProgress = value;
                    }
                }
            });
            firstRingAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    shieldLine1.setScaleX(0.8f);
                    shieldLine1.setScaleY(0.8f);
                    shieldLine1.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // The progress is reset on each repeat so the restarted value of 0.8 passes
                    // the 0.02 throttle straight away.
                    firstRingProgress = 0f;
                    shieldLine1.setScaleX(1f);
                    shieldLine1.setScaleY(0.8f);
                    shieldLine1.setAlpha(1f);
                }
            });
            firstRingAnimator.setInterpolator(new LinearInterpolator());
            firstRingAnimator.setDuration(3000);
            firstRingAnimator.setRepeatMode(ValueAnimator.RESTART);
            firstRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    /**
     * Resetting the progress here lets a rebuilt animator draw its first frame immediately.
     */
    private void releaseFirstRingAnimator() {
        if (null != firstRingAnimator) {
            firstRingAnimator.cancel();
            firstRingAnimator.removeAllUpdateListeners();
            firstRingAnimator.removeAllListeners();
            firstRingAnimator = null;

            firstRingProgress = 0f;
        }
    }

    private void initSecondRingAnimator() {
        if (null == secondRingAnimator) {
            secondRingAnimator = ValueAnimator.ofFloat(0.8f, 3f);
            secondRingAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (value > 1.7f) {
                        shieldLine2.setAlpha(0f);
                    } else if (value - secondRingProgress > 0.02f) {
                        shieldLine2.setScaleX(value);
                        shieldLine2.setScaleY(value);
                        shieldLine2.setAlpha(2.0f * (1.0f - value / 1.7f));
                        secondRingProgress = value;
                    }
                }
            });
            secondRingAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    shieldLine2.setScaleX(0.8f);
                    shieldLine2.setScaleY(0.8f);
                    shieldLine2.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    secondRingProgress = 0f;
                    shieldLine2.setScaleX(1f);
                    shieldLine2.setScaleY(1f);
                    shieldLine2.setAlpha(1f);
                }
            });
            secondRingAnimator.setInterpolator(new LinearInterpolator());
            secondRingAnimator.setDuration(3000);
            secondRingAnimator.setRepeatMode(ValueAnimator.RESTART);
            secondRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // A start delay applies only before the first cycle. The 350ms lag therefore becomes a
            // fixed phase offset from the first ring for every later repeat.
            secondRingAnimator.setStartDelay(350);
        }
    }

    private void releaseSecondRingAnimator() {
        if (null != secondRingAnimator) {
            secondRingAnimator.cancel();
            secondRingAnimator.removeAllUpdateListeners();
            secondRingAnimator.removeAllListeners();
            secondRingAnimator = null;

            secondRingProgress = 0f;
        }
    }

    private void initThirdRingAnimator() {
        if (null == thirdRingAnimator) {
            thirdRingAnimator = ValueAnimator.ofFloat(0.8f, 3f);
            thirdRingAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (value > 1.7f) {
                        shieldLine3.setAlpha(0f);
                    } else if (value - thirdRingProgress > 0.02f) {
                        shieldLine3.setScaleX(value);
                        shieldLine3.setScaleY(value);
                        shieldLine3.setAlpha(2.0f * (1.0f - value / 1.7f));
                        thirdRingProgress = value;
                    }
                }
            });
            thirdRingAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    shieldLine3.setScaleX(0.8f);
                    shieldLine3.setScaleY(0.8f);
                    shieldLine3.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    thirdRingProgress = 0f;
                    shieldLine3.setScaleX(1f);
                    shieldLine3.setScaleY(1f);
                    shieldLine3.setAlpha(1f);
                }
            });
            thirdRingAnimator.setInterpolator(new LinearInterpolator());
            thirdRingAnimator.setDuration(3000);
            thirdRingAnimator.setRepeatMode(ValueAnimator.RESTART);
            thirdRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // A 700ms delay puts the third ring twice as far behind the first as the second ring
            // is.
            thirdRingAnimator.setStartDelay(700);
        }
    }

    private void releaseThirdRingAnimator() {
        if (null != thirdRingAnimator) {
            thirdRingAnimator.cancel();
            thirdRingAnimator.removeAllUpdateListeners();
            thirdRingAnimator.removeAllListeners();
            thirdRingAnimator = null;

            thirdRingProgress = 0f;
        }
    }

    // ---------------------------------------------------------------------


    // ----------------------- Up-time clock stuff ---------------------------

    private boolean clockRunning;
    /**
     * Start of the connection in epoch milliseconds, as passed by showConnectedState. The clock
     * shows how long has passed since this moment.
     */
    private long startTimeMillis;

    /**
     * Sets the start time and draws the first value right away, instead of waiting one second for
     * the first repost.
     */
    private void startUptimeClock(long startTime) {
        clockRunning = true;
        startTimeMillis = startTime;
        refreshUptimeClock();
    }

    /**
     * Only clears the flag. The next scheduled refresh sees it false and stops reposting.
     */
    private void stopUptimeClock() {
        clockRunning = false;
        startTimeMillis = 0;
    }

    /**
     * While the clock is running, writes the elapsed time into the state text and schedules itself
     * again in 1 second. The text is skipped if the state view is missing, but the loop continues.
     */
    private void refreshUptimeClock() {
        if (clockRunning) {
            if (null != stateText) {
                long time = System.currentTimeMillis() - startTimeMillis;
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // The formatter is pinned to UTC so that formatting the elapsed millis as an
                // instant adds no zone offset; 3,725,000 ms reads 01:02:05.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeText = DateUtils.format(time, format);
                stateText.setText(timeText);
            }

            // Each tick posts a new Runnable through the application's main-thread poster. The
            // flag is checked again when it fires, so a stop during the 1-second wait ends the
            // loop.
            TheApplication.postToMainDelayed(new Runnable() {

                @Override
                public void run() {
                    if (clockRunning) {
                        refreshUptimeClock();
                    }
                }
            }, 1000L);
        }
    }

    // -----------------------------------------------------------------------


    @Override
    public void onClick(View v) {

        // ClickFilter throttles rapid repeat taps on the same view id before any action runs.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            // The shield icon and the operator text act as the same connect or disconnect control.
            case R.id.iv_shield:
            case R.id.tv_vpn_operator:
                if (null != presenter) {
                    presenter.onShieldClick();
                }
                break;

            // Tapping the title asks the presenter to go back, marked as not a hardware back
            // (false).
            case R.id.tv_common_action_bar_title:
                if (null != presenter) {
                    presenter.onBack(false);
                }
                break;
            case R.id.ll_vpn_server_location:
                if (null != presenter) {
                    presenter.onServerLocationClick();
                }
                break;
            case R.id.ll_vpn_data:
                // The data row does nothing unless featureEnabled is true.
                if (featureEnabled) {
                    if (null != presenter) {
                        presenter.onDataClick();
                    }
                }
                break;
            case R.id.ll_vpn_get_free_data:
                // Only acts while the countdown is idle. It preloads a native ad for slot 116, the
                // same value openFreeDataResult passes to the result page. It then disables the
                // button and shows the spinner before asking the presenter for data. The presenter
                // answers through openFreeDataResult or showFreeDataError.
                if (ScanCountdown.getInstance().isIdle()) {

                    ViewBinder viewBinder = new ViewBinder.Builder(R.layout
                            .ad_twitter_layout_for_vpn_get_data_result)
                            .iconImageId(R.id.iv_ad_icon)
                            .mainImageId(R.id.iv_ad_cover)
                            .titleId(R.id.tv_ad_title)
                            .textId(R.id.tv_ad_desc)
                            .callToActionId(R.id.btn_ad_download)
                            .privacyInformationIconImageId(R.id.iv_ad_logo).build();
                    MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
                    MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(renderer,
                            null));

                    // The ad request is made before the presenter call, giving the ad time to load
                    // while free data is being fetched.
                    AdManager2.getInstance().loadAd(this, 116, 1, adConfig, true);

                    getFreeDataLayout.setEnabled(false);
                    setFreeDataLoading(true);

                    presenter.onGetFreeDataClick();
                }
                break;

            case R.id.iv_common_action_bar_more:
                if (null != presenter) {
                    presenter.onCoinClick();
                }
                break;

            case R.id.tv_sign_in:
                // Opens the system add-account settings directly, without the presenter.
                openAddAccountSettings();
                break;

            case R.id.fl_day_check_container:
                // Passes whatever day-check container showDayCheckAd last inflated; it can be null
                // if no day-check ad has arrived yet.
                presenter.onDayCheckClick(this, dayCheckAdContainer);
                break;

            case R.id.iv_vpn_title_coin:
                presenter.onCoinClick();
                break;

            case R.id.tv_title_coin:
                if (null != presenter) {
                    presenter.onCoinClick();
                }
                break;
        }
    }

    @Override
    public void setFreeDataLoading(boolean start) {
        if (start) {
            startFreeDataSpinner();
            freeDataTipText.setVisibility(View.GONE);
            getDataProgressIcon.setVisibility(View.VISIBLE);
        } else {
            stopFreeDataSpinner();
            freeDataTipText.setVisibility(View.VISIBLE);
            getDataProgressIcon.setVisibility(View.GONE);
        }
    }

    /**
     * end() jumps the spinner to its final value and stops it. The animator is kept, so the next
     * start reuses it.
     */
    private void stopFreeDataSpinner() {
        if (null != freeDataSpinner) {
            freeDataSpinner.end();
        }
    }

    /**
     * Turns the progress icon once per second, repeating until stopFreeDataSpinner ends it.
     */
    private void startFreeDataSpinner() {
        if (null == freeDataSpinner) {
            freeDataSpinner = ValueAnimator.ofInt(0, 360);
            freeDataSpinner.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    getDataProgressIcon.setRotation(value);
                }
            });
            freeDataSpinner.setDuration(1000L);
            freeDataSpinner.setRepeatMode(ValueAnimator.RESTART);
            freeDataSpinner.setRepeatCount(ValueAnimator.INFINITE);
        }
        freeDataSpinner.start();
    }

    /**
     * Shows the no-account state. It hides the coin and day-check views whatever featureEnabled
     * is, stops every state animation, and shows the sign-in prompt. The data and location rows
     * become INVISIBLE rather than GONE, so they keep their space in the layout.
     */
    @Override
    public void showUnavailableState() {
        // No account

        if (null != titleCoin) {
            titleCoin.setVisibility(View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }
        stopConnectingAnimation();

        stopUptimeClock();
        stopShieldPulse();
        if (null != stateText) {
            stateText.setVisibility(View.GONE);
        }

        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_gray));
            operatorText.setText(R.string.vpn_operator_not_connected);
        }

        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }

        noCountInfoText.setVisibility(View.VISIBLE);
        signInText.setVisibility(View.VISIBLE);

        connectedTo(true);

        if (null != dataLayout) {
            dataLayout.setVisibility(View.INVISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void connectedTo(boolean connected) {
        this.connected = connected;
    }

    /**
     * Shows the no-network state. The coin and day-check visibility is worked out again from
     * featureEnabled, because the unavailable state may have hidden them. The rings, spinner and
     * clock are stopped, and the operator text turns red.
     */
    @Override
    public void showNoNetworkState() {
        // No network

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }

        stopConnectingAnimation();

        stopUptimeClock();
        stopShieldPulse();
        if (null != stateText) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_home_status_text_color_other));
            stateText.setText(R.string.vpn_status_desc_no_network);
        }

        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_red));
            operatorText.setText(R.string.vpn_operator_no_network);
            operatorText.setSelected(true);
        }

        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }
        noCountInfoText.setVisibility(View.GONE);
        signInText.setVisibility(View.GONE);
        connectedTo(false);
        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the disconnected state: the ring lines are made visible and the pulse is started. The
     * clock and spinner are stopped and the status text is hidden.
     */
    @Override
    public void showDisconnected() {
        // Not connected

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.VISIBLE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.VISIBLE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.VISIBLE);
        }
        // The pulse is started after the lines have been made visible. If a pulse is already
        // running, startShieldPulse leaves it alone.
        startShieldPulse();
        stopUptimeClock();
        stopConnectingAnimation();
        if (null != stateText) {
            stateText.setVisibility(View.GONE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_home_status_text_color_other));
        }
        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }

        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_blue));
            operatorText.setText(R.string.vpn_operator_not_connected);
            operatorText.setSelected(false);
        }
        noCountInfoText.setVisibility(View.GONE);
        signInText.setVisibility(View.GONE);
        connectedTo(false);
        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the connecting state: the ring lines are hidden, the spinner and connecting status
     * text are shown, and the rings and clock are stopped. showStatusMessage may later replace the
     * status text with finer progress steps.
     */
    @Override
    public void showConnecting() {
        // Connecting

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }

        // Started before stopShieldPulse; that order does no harm, because stopShieldPulse hides
        // the same lines the spinner's start listener hides.
        startConnectingAnimation();

        stopUptimeClock();
        stopShieldPulse();
        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.VISIBLE);
        }

        if (null != stateText) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_home_status_text_color_other));
            stateText.setText(R.string.vpn_status_desc_connecting);
        }

        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.VISIBLE);
        }
        signInText.setVisibility(View.GONE);
        noCountInfoText.setVisibility(View.GONE);
        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_blue));
            operatorText.setText(R.string.vpn_operator_connecting);
            operatorText.setSelected(false);
        }
        connectedTo(false);
        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the connected state. The status text turns yellow and becomes the uptime clock,
     * counting from startTime.
     */
    @Override
    public void showConnectedState(long startTime) {
        // Connected

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }

        if (null != stateText) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_page_common_yellow));
        }

        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }
        stopShieldPulse();
        stopConnectingAnimation();
        // The clock writes the elapsed time immediately, replacing any text the connecting state
        // left in the status view.
        startUptimeClock(startTime);
        signInText.setVisibility(View.GONE);
        noCountInfoText.setVisibility(View.GONE);
        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_blue));
            operatorText.setText(R.string.vpn_operator_connected);
            operatorText.setSelected(false);
        }
        connectedTo(false);
        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the connect-failed state: the animations stop, and the status and operator texts show
     * the failure with the operator text in red.
     */
    @Override
    public void showConnectFailedState() {
        // Connect failed

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }

        stopConnectingAnimation();

        stopUptimeClock();
        stopShieldPulse();
        if (null != stateText) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_home_status_text_color_other));
            stateText.setText(R.string.vpn_status_desc_connect_failed);
        }

        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }
        noCountInfoText.setVisibility(View.GONE);
        signInText.setVisibility(View.GONE);
        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_red));
            operatorText.setText(R.string.vpn_operator_connect_failed);
            operatorText.setSelected(false);
        }
        connectedTo(false);
        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }

        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the no-data state: the animations stop and red operator text reports that no data is
     * left.
     */
    @Override
    public void showNoTimeLeftState() {
        // No data

        if (null != titleCoin) {
            titleCoin.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != dayCheckContainer) {
            dayCheckContainer.setVisibility(featureEnabled ? View.VISIBLE : View.GONE);
        }

        if (null != shieldLine1) {
            shieldLine1.setVisibility(View.GONE);
        }

        if (null != shieldLine2) {
            shieldLine2.setVisibility(View.GONE);
        }

        if (null != shieldLine3) {
            shieldLine3.setVisibility(View.GONE);
        }

        stopConnectingAnimation();

        stopUptimeClock();
        stopShieldPulse();
        if (null != stateText) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setTextColor(ViewUtils.getColor(this, R.color.vpn_home_status_text_color_other));
            stateText.setText(R.string.vpn_status_desc_no_data);
        }
        if (null != stateSpinner) {
            stateSpinner.setVisibility(View.GONE);
        }
        noCountInfoText.setVisibility(View.GONE);
        signInText.setVisibility(View.GONE);
        if (null != operatorText) {
            operatorText.setTextColor(AppUtils.getColor(R.color.connected_text_color_red));
            operatorText.setText(R.string.vpn_operator_no_data);
            operatorText.setSelected(true);
        }

        connectedTo(false);

        if (null != dataLayout) {
            dataLayout.setVisibility(View.VISIBLE);
        }
        if (null != serverLocationLayout) {
            serverLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the disconnect-confirmation dialog. When an ad slot is given, the dialog's ad
     * container is filled by testing the slot's state flags in a fixed order, one branch per ad
     * view type. The shared AdTracker calls then bind the ad's text, icon, cover and click
     * targets. Confirming dismisses the dialog and tells the presenter to disconnect.
     */
    @Override
    public void showRewardAd(AdSlot adSlot) {
        View dialogView = View.inflate(this, R.layout.dialog_vpn_disconnect, null);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_vpn_disconnect_cancel);
        TextView confirmTv = (TextView) dialogView.findViewById(R.id.tv_vpn_disconnect_confirm);

        final FrameLayout dialogAdContainer = (FrameLayout) dialogView.findViewById(R.id.fl_vpn_ad_container);
        // With a null slot or a missing container, the dialog is shown without an ad and the
        // container keeps its layout-defined visibility.
        if (null != dialogAdContainer && null != adSlot) {
            View adItemView = null;
            ImageView adIconView = null;
            ImageView adCoverImageView = null;

            TextView adTitleView = null;
            TextView adDescView = null;
            TextView adCtaButton = null;

            // When isState4() holds, the slot provides a NativeAppInstallAd, drawn through a
            // NativeAppInstallAdView. The call-to-action view is not null-checked in this branch,
            // so the layout must contain it.
            if (adSlot.isState4()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout
                        .ad_mob_app_2, null);
                adItemView = adView.findViewById(R.id.ad_container);
                adCoverImageView = (ImageView) adView.findViewById(R.id.iv_ad_cover);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                // The asset views are registered with the native ad view before setNativeAd, so
                // the ad view knows which children show the headline, image, body, action and
                // icon.
                adView.setHeadlineView(adTitleView);
                adView.setImageView(adCoverImageView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setIconView(adIconView);

                NativeAppInstallAd ad = adSlot.getNativeAppInstallAd();
                adView.setNativeAd(ad);
                dialogAdContainer.addView(adView);

            } else if (adSlot.isState5()) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout
                        .ad_mob_content_2, null);
                adItemView = adView.findViewById(R.id.ad_container);
                adCoverImageView = (ImageView) adView.findViewById(R.id.iv_ad_cover);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adCoverImageView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setLogoView(adIconView);

                NativeContentAd ad = adSlot.getNativeContentAd();
                adView.setNativeAd(ad);
                dialogAdContainer.addView(adView);

            } else if (adSlot.isState9()) {

                NativeAd moPubNativeAd = adSlot.getMoPubNativeAd();

                View mopubAdLayout = moPubNativeAd.createAdView(TheApplication.getInstance(), null);
                moPubNativeAd.renderAdView(mopubAdLayout);

                // This lookup is not null-checked, so the layout built by the MoPub renderer must
                // contain the tip layout id.
                mopubAdLayout.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);

                adItemView = mopubAdLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) mopubAdLayout.findViewById(R.id.iv_ad_icon);
                adCoverImageView = (ImageView) mopubAdLayout.findViewById(R.id.iv_ad_cover);

                adTitleView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) mopubAdLayout.findViewById(R.id.btn_ad_download);

                View closeAdView = mopubAdLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                View adFlat = mopubAdLayout.findViewById(R.id.iv_ad_flat);
                if (null != adFlat) {
                    adFlat.setVisibility(View.GONE);
                }

                View adChoice = mopubAdLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoice) {
                    adChoice.setVisibility(View.GONE);
                }

                moPubNativeAd.prepare(mopubAdLayout);

                dialogAdContainer.addView(mopubAdLayout);

            } else if (adSlot.isState7()) {
                MoPubView moPubView = adSlot.getMoPubView();
                ViewGroup parent = (ViewGroup) moPubView.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
                dialogAdContainer.addView(moPubView);

            } else if (adSlot.isState10()) {
                AdView adView = adSlot.getAdView();
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
                dialogAdContainer.addView(adView);

            } else if (adSlot.isState1()) {
                FrameLayout fbNativeAdLayout = (FrameLayout) getLayoutInflater().inflate(R.layout
                        .layout_permission_alarm_ad_new, null);

                View adChoiceView = fbNativeAdLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoiceView) {
                    adChoiceView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AppUtils.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adItemView = fbNativeAdLayout.findViewById(R.id.ad_container);
                adCoverImageView = (ImageView) fbNativeAdLayout.findViewById(R.id.ad_head);
                adIconView = (ImageView) fbNativeAdLayout.findViewById(R.id.ad_icon);

                adTitleView = (TextView) fbNativeAdLayout.findViewById(R.id.ad_info_title);
                adDescView = (TextView) fbNativeAdLayout.findViewById(R.id.ad_info_detail);
                adCtaButton = (TextView) fbNativeAdLayout.findViewById(R.id.ad_action);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }

                View closeAdView = fbNativeAdLayout.findViewById(R.id.iv_wifi_state_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogAdContainer.setVisibility(View.GONE);
                        }
                    });
                }
                ViewGroup parent = (ViewGroup) fbNativeAdLayout.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
                dialogAdContainer.addView(fbNativeAdLayout);

            } else {
                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_2, null);
                View adChoice = adLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoice) {
                    adChoice.setVisibility(View.GONE);
                }

                adItemView = adLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) adLayout.findViewById(R.id.iv_ad_icon);
                adCoverImageView = (ImageView) adLayout.findViewById(R.id.iv_ad_cover);

                adTitleView = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adLayout.findViewById(R.id.btn_ad_download);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }

                View closeAdView = adLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialogAdContainer.setVisibility(View.GONE);
                        }
                    });
                }
                dialogAdContainer.addView(adLayout);
            }

            // Binding is shared by all branches. In the two banner branches every view variable is
            // still null when these calls run.
            Context context = TheApplication.getAppContext();
            AdTracker.bindTitle(adSlot, adTitleView);
            AdTracker.setContent(adSlot, adDescView);
            AdTracker.bindAction(adSlot, adCtaButton);
            AdTracker.loadIcon(context, adSlot, adIconView);
            AdTracker.bindCover(context, adSlot, adCoverImageView);
            AdTracker.markShown(adSlot);
            AdTracker.registerClickViews(context, adSlot, adSlot.getAdPosition(), adItemView, adCoverImageView, adIconView,
                    adDescView, adTitleView, adCtaButton);
            dialogAdContainer.setVisibility(View.VISIBLE);
        }
        // The dialog is built only after the ad content is in place. Cancel only dismisses it;
        // confirm dismisses it before notifying the presenter.
        final FullWidthDialog dialog = new FullWidthDialog(this, dialogView, true);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (null != presenter) {
                    presenter.onDisconnectConfirmed();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void showNoNetworkDialog() {
        // Same dialog pattern as the disconnect dialog, without an ad: confirming dismisses it,
        // then forwards to the presenter's no-network handler.
        View dialogView = View.inflate(this, R.layout.dialog_vpn_no_network, null);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_vpn_no_network_cancel);
        TextView confirmTv = (TextView) dialogView.findViewById(R.id.tv_vpn_no_network_confirm);
        final FullWidthDialog dialog = new FullWidthDialog(this, dialogView, true);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (null != presenter) {
                    presenter.onNoNetworkConfirmed();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showConnectFailedDialog() {
        // Same cancel-or-confirm pattern; confirming lets the presenter react to the failed
        // connection.
        View dialogView = View.inflate(this, R.layout.dialog_vpn_connect_failed, null);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_vpn_connect_failed_cancel);
        TextView confirmTv = (TextView) dialogView.findViewById(R.id.tv_vpn_connect_failed_confirm);
        final FullWidthDialog dialog = new FullWidthDialog(this, dialogView, true);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (null != presenter) {
                    presenter.onConnectFailedConfirmed();
                }
            }
        });
        dialog.show();
    }

    /**
     * Inflates the first-open guide overlay at most once. It returns early if the stub is missing,
     * already inflated (an inflated ViewStub no longer has a parent), or already shown.
     */
    @Override
    public void showFirstOpenTip() {
        if (null == guideStub || null == guideStub.getParent() || guideShown) {
            return;
        }

        // Both flags are set before inflating. From here on, back presses are ignored until the
        // guide's coin area is tapped.
        guideShowing = true;
        guideShown = true;

        View guideRoot = guideStub.inflate();
        final View rootView = guideRoot.findViewById(R.id.rl_root);
        ImageView guideIcon = (ImageView) guideRoot.findViewById(R.id.ic_vpn_guide_pic);

        Configuration config = activity.getResources().getConfiguration();
        String country = config.locale.getCountry();
        // The device locale's country picks the guide image: CN, TW and HK get a dedicated
        // drawable; every other country, US included, gets the default one.
        switch (country) {
            case "CN":
            case "TW":
            case "HK":
                guideIcon.setImageResource(R.drawable.vpn_guide_pic_for_cn);
                break;
            case "US":
                guideIcon.setImageResource(R.drawable.vpn_guide_pic);
                break;
            default:
                guideIcon.setImageResource(R.drawable.vpn_guide_pic);
                break;
        }

        View container = guideRoot.findViewById(R.id.rl_vpn_coin_container_cover);
        // The only way out of the guide: it opens the coin page, hides the overlay and lets back
        // presses through again.
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.onCoinClick();
                rootView.setVisibility(View.GONE);
                guideShowing = false;

            }
        });

        // An empty listener on the overlay root consumes taps, so views underneath cannot be
        // clicked while the guide is visible.
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // consume clicks so they don't reach the views below
            }
        });
    }

    /**
     * Shows the remaining data using the size formatter. When the amount is exactly 0, the last
     * unusedDataNum.length() characters are coloured red. For a 12-character text with a
     * 2-character size, the span covers indexes 10 to 12. This assumes the resource string ends
     * with the size.
     */
    @Override
    public void showUnusedData(long unusedBytes) {
        if (null != unusedDataText) {
            String unusedDataNum = SizeFormatter.formatSize(unusedBytes);
            String unusedDataStr = String.format(getString(R.string.vpn_unused_data), unusedDataNum);
            if (unusedBytes == 0) {
                SpannableString ss = new SpannableString(unusedDataStr);
                ss.setSpan(new ForegroundColorSpan(Color.RED), unusedDataStr.length() - unusedDataNum.length(),
                        unusedDataStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                unusedDataText.setText(ss);
            } else {
                unusedDataText.setText(unusedDataStr);
            }
        }
    }

    /**
     * Writes a presenter-supplied text unchanged, with no size formatting or colouring.
     */
    @Override
    public void showUnusedDataText(String text) {
        if (null != unusedDataText) {
            unusedDataText.setText(text);
        }
    }

    /**
     * Turns known connection-stage codes into localized text; unknown codes are shown as received.
     * statusDesc must not be null, because a switch on a null String throws NullPointerException.
     * An empty result leaves the current status text unchanged.
     */
    @Override
    public void showStatusMessage(String statusDesc) {
        String parsedStatusDesc = statusDesc;
        switch (statusDesc) {
            case "VPN_GENERATE_CONFIG":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_generate_config);
                break;

            case "WAIT":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_wait);
                break;

            case "AUTH":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_auth);
                break;

            case "GET_CONFIG":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_get_config);
                break;

            case "ASSIGN_IP":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_assign_ip);
                break;

            case "ADD_ROUTES":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_add_routes);
                break;

            case "CONNECTED":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_connected);
                break;

            case "RECONNECTING":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_reconnect);
                break;

            case "CONNECTRETRY":
                parsedStatusDesc = getString(R.string.vpn_connecting_status_connect_retry);
                break;

            default:
                break;
        }

        if (null != stateText && !TextUtils.isEmpty(parsedStatusDesc)) {
            stateText.setText(parsedStatusDesc);
        }
    }

    /**
     * Renders the home ad by the same state-flag dispatch as the dialog, but every branch also
     * sizes the container: 95dp for native layouts, 50dp for the two banner types. A null slot or
     * a missing container leaves the screen as it is.
     */
    @Override
    public void showHomeAd(AdSlot homeAd) {
        if (null != homeAd && null != homeAdContainer) {
            Logger.debug("VpnPresenter", "mHomeAd load >>>> " + homeAd.toString());

            View adItemView = null;
            ImageView adIconView = null;

            TextView adTitleView = null;
            TextView adDescView = null;
            TextView adCtaButton = null;

            // The 95dp default is what updateAdPlaceholderVisibility receives unless a banner
            // branch lowers it to 50.
            int height = 95;
            currentHomeAd = homeAd;

            if (homeAd.isState4()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout
                        .ad_mob_app_3, null);
                adItemView = adView.findViewById(R.id.ad_container);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            homeAdContainer.setVisibility(View.GONE);
                            // Closing a home ad hides the container and reveals the blank
                            // placeholder in its place.
                            showAdPlaceholder();
                        }
                    });
                }
                adView.setHeadlineView(adTitleView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setIconView(adIconView);
                NativeAppInstallAd ad = homeAd.getNativeAppInstallAd();
                adView.setNativeAd(ad);
                height = 95;
                resizeAdHolder(height);
                Logger.debug("VpnActivity", "isAdmobNativeInsallAd >>>" + height);
                homeAdContainer.addView(adView);

            } else if (homeAd.isState5()) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout
                        .ad_mob_content_3, null);
                adItemView = adView.findViewById(R.id.ad_container);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            homeAdContainer.setVisibility(View.GONE);
                            showAdPlaceholder();
                        }
                    });
                }

                adView.setHeadlineView(adTitleView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setLogoView(adIconView);
                NativeContentAd ad = homeAd.getNativeContentAd();
                adView.setNativeAd(ad);
                height = 95;
                resizeAdHolder(height);
                homeAdContainer.addView(adView);
                Logger.debug("VpnActivity", "isAdmobNativeContentAd >>>" + height);

            } else if (homeAd.isState9()) {
                NativeAd moPubNativeAd = homeAd.getMoPubNativeAd();
                View mopubAdLayout = moPubNativeAd.createAdView(TheApplication.getInstance(), null);
                moPubNativeAd.renderAdView(mopubAdLayout);
                mopubAdLayout.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);

                adItemView = mopubAdLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) mopubAdLayout.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) mopubAdLayout.findViewById(R.id.btn_ad_download);

                View closeAdView = mopubAdLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            homeAdContainer.setVisibility(View.GONE);
                            showAdPlaceholder();
                        }
                    });
                }

                moPubNativeAd.prepare(mopubAdLayout);
                height = 95;
                resizeAdHolder(height);
                homeAdContainer.addView(mopubAdLayout);
                Logger.debug("VpnActivity", "isMoPubNative >>>" + height);

            } else if (homeAd.isState7()) {
                // The banner height is fixed at 50dp. The ad's own reported height is only written
                // to the log.
                MoPubView moPubView = homeAd.getMoPubView();
                height = 50;
                resizeAdHolder(height);
                homeAdContainer.addView(moPubView);
                Logger.debug("VpnActivity", "mopub banner height >>" + moPubView.getAdHeight());

            } else if (homeAd.isState10()) {
                AdView adView = homeAd.getAdView();
                height = 50;
                resizeAdHolder(height);
                homeAdContainer.addView(adView);
                Logger.debug("VpnActivity", "isAdmobBannerAd >>>" + height);

            } else if (homeAd.isState1()) {
                FrameLayout fbNativeAdLayout = (FrameLayout) getLayoutInflater().inflate(R.layout
                        .ad_layout_3, null);
                View adChoiceView = fbNativeAdLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoiceView) {
                    adChoiceView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AppUtils.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }
                adItemView = fbNativeAdLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) fbNativeAdLayout.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) fbNativeAdLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) fbNativeAdLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) fbNativeAdLayout.findViewById(R.id.btn_ad_download);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }
                View closeAdView = fbNativeAdLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            homeAdContainer.setVisibility(View.GONE);
                            showAdPlaceholder();
                        }
                    });
                }
                height = 95;
                resizeAdHolder(height);
                Logger.debug("VpnActivity", "isFbNativeAd >>>" + height);
                homeAdContainer.addView(fbNativeAdLayout);

            } else {
                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_3, null);
                View adChoice = adLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoice) {
                    adChoice.setVisibility(View.GONE);
                }

                adItemView = adLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) adLayout.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adLayout.findViewById(R.id.btn_ad_download);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }
                View closeAdView = adLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            homeAdContainer.setVisibility(View.GONE);
                            showAdPlaceholder();
                        }
                    });
                }
                height = 95;
                resizeAdHolder(height);
                homeAdContainer.addView(adLayout);
            }

            // Unlike the dialog, no cover image is bound here. As in the dialog, the banner
            // branches pass null views.
            AdTracker.bindTitle(homeAd, adTitleView);
            AdTracker.setContent(homeAd, adDescView);
            AdTracker.bindAction(homeAd, adCtaButton);
            AdTracker.loadIcon(TheApplication.getAppContext(), homeAd, adIconView);
            AdTracker.markShown(homeAd);
            AdTracker.registerClickViews(TheApplication.getAppContext(), homeAd, homeAd.getAdPosition(),
                    adItemView, adIconView, adDescView, adTitleView, adCtaButton);

            // The container is first set INVISIBLE; updateAdPlaceholderVisibility then makes it
            // VISIBLE after the placeholder has been set for the chosen height.
            homeAdContainer.setVisibility(View.INVISIBLE);

            updateAdPlaceholderVisibility(height);
        }
    }

    /**
     * Converts the dp height with DensityUtils.dip2px and writes it back through setLayoutParams,
     * because the container may already have been laid out.
     */
    private void resizeAdHolder(int height) {
        Logger.debug("VpnActivity", "handleAdHolderHeight >>>" + height);
        ViewGroup.LayoutParams lp = homeAdContainer.getLayoutParams();
        lp.height = DensityUtils.dip2px(height);
        homeAdContainer.setLayoutParams(lp);
    }

    private void showAdPlaceholder() {
        blankView.setVisibility(View.VISIBLE);
    }

    /**
     * A height of exactly 50 (the banner branches) shows the blank placeholder; any other height
     * hides it. In both cases the ad container ends up VISIBLE.
     */
    private void updateAdPlaceholderVisibility(int adHeight) {
        if (adHeight == 50) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
        homeAdContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void openServerSelect(String operatorInitial, String carrierId, String chooseId) {
        // Request code 100 sends the selection back through onActivityResult to the presenter.
        // userIntegral is passed along as it currently stands.
        Intent intent = new Intent(this, VPNServerSelectActivity.class);
        intent.putExtra("line_name", operatorInitial);
        intent.putExtra("vpn_id", carrierId);
        intent.putExtra("line_id", chooseId);
        intent.putExtra("user_integral", userIntegral);
        startActivityForResult(intent, 100);
    }

    @Override
    public void openIntegralWall() {
        // The ad id comes from an integer resource. The two flags and the value 8 are passed to
        // VpnManager unchanged.
        VpnManager.getInstance().openIntegralWall(this, true, true, getResources().getInteger
                (R.integer.cfg_tokencoin_app_download_ad_id), 8);
    }

    @Override
    public void showTrafficStats(long connectTime, String downloadSpeed, String usedData, String savedData, String ip) {
        // Only the connect time, used data and download speed reach the result page. savedData and
        // ip are accepted but not used.
        VpnResultPageActivity.start(this, DateUtils.formatElapsedTime(connectTime), usedData, downloadSpeed);
    }

    @Override
    public void openWifiSettings() {
        // go to wifi list page
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Opens the system Wi-Fi list; nothing is expected back.
        startActivity(intent);
    }

    @Override
    public void openAddAccountSettings() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        startActivity(intent);
    }

    @Override
    public void closePage() {
        // Calls the superclass back handling directly, because this class's onBackPressed would
        // send the request back to the presenter instead of closing the page.
        super.onBackPressed();
    }


    @Override
    public void showIntegral(int integral) {
    }

    @Override
    public void openIntegralStore() {
        // Same parameters as openIntegralWall, but asks VpnManager for the store view type.
        VpnManager.getInstance().openIntegralWallByType(this, AwardViewType.STORE, true, true,
                getResources().getInteger(R.integer.cfg_tokencoin_app_download_ad_id), 8);
    }

    @Override
    public void openFreeDataResult(float freeData, String freeDataUnit, long nextExchangeTime) {
        // Starting the countdown with the next exchange time drives onTick, which keeps the
        // free-data button disabled until onFinish.
        ScanCountdown.getInstance().startCountdown(nextExchangeTime);

        Intent intent = new Intent(this, VpnGetDataResultActivity.class);
        intent.putExtra("free_data_number", freeData);
        intent.putExtra("free_data_unit", freeDataUnit);
        // The entrance "time_check" and ad slot 116 match the ad preloaded when the free-data
        // button was tapped.
        intent.putExtra("free_data_entrance", "time_check");
        intent.putExtra("free_data_ad_entrance", 116);

        startActivity(intent);

        overridePendingTransition(R.anim.in, R.anim.out);
    }

    @Override
    public void showFreeDataError(String errorMessage) {
        // errorMessage is ignored and a fixed toast is shown. The countdown then gets 60000L, in
        // the same parameter that openFreeDataResult fills from nextExchangeTime.
        Toast.makeText(this, R.string.time_check_wrong, Toast.LENGTH_SHORT).show();
        ScanCountdown.getInstance().startCountdown(60000L);
    }

    @Override
    public void refreshFreeDataTip(String nextGetFreeDataTip) {
        // The argument is ignored; the tip is rebuilt from the fixed "3M" and "?" values.
        updateFreeDataTip();
    }

    /**
     * Inflates a new day-check container on every call and stores it in the field before the null
     * check, so the previous container is dropped even when the ad is null. The container is not
     * attached here; onClick hands it to the presenter when the day-check view is tapped.
     */
    @Override
    public void showDayCheckAd(AdSlot dayCheckAd) {
        dayCheckAdContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.vpn_day_check_ad_container, null);

        if (null != dayCheckAd && null != dayCheckAdContainer) {
            // Clears whatever the template layout contains, so the container ends up holding only
            // the ad view added below.
            dayCheckAdContainer.removeAllViews();

            View adItemView = null;
            ImageView adIconView = null;

            TextView adTitleView = null;
            TextView adDescView = null;
            TextView adCtaButton = null;

            // Same state-flag dispatch as the other ad methods, using the day-check layouts. Close
            // buttons hide only this container.
            if (dayCheckAd.isState4()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout
                        .vpn_day_check_admob_install_ad_layout, null);
                adItemView = adView.findViewById(R.id.ad_container);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dayCheckAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                adView.setHeadlineView(adTitleView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setIconView(adIconView);

                NativeAppInstallAd ad = dayCheckAd.getNativeAppInstallAd();
                adView.setNativeAd(ad);
                dayCheckAdContainer.addView(adView);

            } else if (dayCheckAd.isState5()) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout
                        .vpn_day_check_admob_content_ad_layout, null);
                adItemView = adView.findViewById(R.id.ad_container);

                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adCtaButton.setText(getResources().getString(R.string.ad_install_now));

                View closeAdView = adView.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dayCheckAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                adView.setHeadlineView(adTitleView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adCtaButton);
                adView.setLogoView(adIconView);

                NativeContentAd ad = dayCheckAd.getNativeContentAd();
                adView.setNativeAd(ad);
                dayCheckAdContainer.addView(adView);

            } else if (dayCheckAd.isState9()) {

                NativeAd moPubNativeAd = dayCheckAd.getMoPubNativeAd();
                View mopubAdLayout = moPubNativeAd.createAdView(TheApplication.getInstance(), null);
                moPubNativeAd.renderAdView(mopubAdLayout);

                adItemView = mopubAdLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) mopubAdLayout.findViewById(R.id.iv_ad_icon);

                adTitleView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) mopubAdLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) mopubAdLayout.findViewById(R.id.btn_ad_download);

                View closeAdView = mopubAdLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dayCheckAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                View adFlat = mopubAdLayout.findViewById(R.id.iv_ad_flat);
                if (null != adFlat) {
                    adFlat.setVisibility(View.GONE);
                }

                View adChoice = mopubAdLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoice) {
                    adChoice.setVisibility(View.GONE);
                }

                moPubNativeAd.prepare(mopubAdLayout);

                dayCheckAdContainer.addView(mopubAdLayout);

            } else if (dayCheckAd.isState7()) {
                // The banner view is taken from any earlier parent before being added, as in the
                // dialog.
                MoPubView moPubView = dayCheckAd.getMoPubView();
                ViewGroup parent = (ViewGroup) moPubView.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
                dayCheckAdContainer.addView(moPubView);

            } else if (dayCheckAd.isState10()) {
                AdView adView = dayCheckAd.getAdView();
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
                dayCheckAdContainer.addView(adView);

            } else if (dayCheckAd.isState1()) {
                FrameLayout fbNativeAdLayout = (FrameLayout) getLayoutInflater().inflate(R.layout
                        .vpn_day_check_ad_layout, null);
                View adChoiceView = fbNativeAdLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoiceView) {
                    adChoiceView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AppUtils.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adItemView = fbNativeAdLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) fbNativeAdLayout.findViewById(R.id.iv_ad_icon);

                adTitleView = (TextView) fbNativeAdLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) fbNativeAdLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) fbNativeAdLayout.findViewById(R.id.btn_ad_download);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }

                View closeAdView = fbNativeAdLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dayCheckAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                dayCheckAdContainer.addView(fbNativeAdLayout);

            } else {
                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.vpn_day_check_ad_layout,
                        null);
                View adChoice = adLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoice) {
                    adChoice.setVisibility(View.GONE);
                }

                adItemView = adLayout.findViewById(R.id.ad_container);
                adIconView = (ImageView) adLayout.findViewById(R.id.iv_ad_icon);

                adTitleView = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                adCtaButton = (TextView) adLayout.findViewById(R.id.btn_ad_download);
                if (null != adCtaButton) {
                    adCtaButton.setText(TheApplication.getAppContext().getResources().getString(R.string
                            .ad_install_now));
                }

                View closeAdView = adLayout.findViewById(R.id.iv_ad_close);
                if (null != closeAdView) {
                    closeAdView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dayCheckAdContainer.setVisibility(View.GONE);
                        }
                    });
                }

                dayCheckAdContainer.addView(adLayout);
            }

            // Binds title, description, action, icon and click targets; no cover is bound. The
            // banner branches leave every view variable null.
            Context context = TheApplication.getAppContext();
            AdTracker.bindTitle(dayCheckAd, adTitleView);
            AdTracker.setContent(dayCheckAd, adDescView);
            AdTracker.bindAction(dayCheckAd, adCtaButton);
            AdTracker.loadIcon(context, dayCheckAd, adIconView);
            AdTracker.markShown(dayCheckAd);
            AdTracker.registerClickViews(context, dayCheckAd, dayCheckAd.getAdPosition(), adItemView,
                    adIconView, adDescView, adTitleView, adCtaButton);
        }
    }

    /**
     * Preloads an ad for slot 117 and opens the same result page used for free data, marked with
     * the "day_check" entrance. The reward is the check-in delta scaled by 1024 and split by
     * SizeFormatter into a number and a unit.
     */
    @Override
    public void showCheckinResult(DailyCheckinBean freeData) {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout
                .ad_twitter_layout_for_vpn_get_data_result)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_logo).build();
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(renderer, null));

        AdManager2.getInstance().loadAd(this, 117, 1, adConfig, true);

        Intent intent = new Intent(this, VpnGetDataResultActivity.class);

        String[] freeDataUnitDesc = SizeFormatter.splitSize((double) (freeData.getDeltaFlow() * 1024L));
        // The number part is parsed with Float.valueOf, so SizeFormatter.splitSize must return a
        // plain decimal string first; otherwise a NumberFormatException is thrown.
        intent.putExtra("free_data_number", Float.valueOf(freeDataUnitDesc[0]));
        intent.putExtra("free_data_unit", freeDataUnitDesc[1]);
        intent.putExtra("free_data_entrance", "day_check");
        intent.putExtra("free_data_ad_entrance", 117);

        startActivity(intent);

        overridePendingTransition(R.anim.in, R.anim.out);
    }

}
