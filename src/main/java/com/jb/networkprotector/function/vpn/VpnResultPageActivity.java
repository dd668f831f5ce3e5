/*
 * Displays the results of a finished VPN session (connection time, speed and data flow, passed as
 * intent extras by start()) and fills an ad slot beneath them. onCreate finds the views, copies
 * the extras into the result texts and asks AdManager2 to load placement adPlacementId with a
 * MoPub native renderer. On the first window focus, requestAdIfNeeded registers adLoadListener on
 * the default EventBus and pulls any cached ad. A matching AdLoadEvent builds vpnAd and passes it
 * to showAd, which inflates or adds a view for the ad's kind, binds it, sets its click area and
 * reveals it; for the kinds that use the ad container, it also runs createTextAnimatorSet, which
 * floats copies of the result texts up under the title bar. onDestroy releases the ad, unregisters
 * both listeners and cancels the running text animation.
 */
package com.jb.networkprotector.function.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ContentFrameLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.ReportEvent;
import unnamed.AppUtils2;
import unnamed.DensityUtil;
import unnamed.ViewFinder;
import unnamed.AdManager2;
import unnamed.AdManager;
import unnamed.AdFactory;
import unnamed.AdInfo;
import unnamed.NativeAdItem;
import unnamed.AdViewBinder;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.RemoteConfigManager;
import unnamed.ClickAreaConfig;
import unnamed.EventSubscriber;

/**
 * The result views come from initViews. The ad* view fields are reassigned by whichever native
 * branch of showAd runs, and the reveal animation moves those same views.
 */
public class VpnResultPageActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private TextView connectionTimeResultView, speedResultView, flowResultView;
    private TextView connectionTimeTitleView, speedTitleView, flowTitleView;
    private View titleLayout;
    private View resultTextLayout;
    private View tipView;
    private View middleTipView;
    /**
     * Holds the text animation most recently started by showAdContainer or startRevealAnimation,
     * so onDestroy can cancel it.
     */
    private AnimatorSet currentAnimatorSet;

    /**
     * Duration in milliseconds of the text slide when the ad is revealed with animation;
     * showAdContainer runs the same set with duration 0 instead.
     */
    private final long slideDuration = 850;
    private final long initialDelay = 0;

    private FrameLayout adContainer;
    private ImageView adCoverView;
    private ImageView adIconView;
    private TextView adDescView;
    private TextView adTitleView;
    private TextView adDownloadButton;

    private View adInnerContainer;
    private View adRootView;
    /**
     * Ad built from the first module of the matching AdLoadEvent; it stays null until then and is
     * cleared again in onDestroy after AdViewBinder.destroyAd. adClickListener compares click
     * events against its source.
     */
    private AdInfo vpnAd;
    /**
     * Makes onWindowFocusChanged call requestAdIfNeeded once, so regaining focus later (for
     * example after returning from another screen) does not request again.
     */
    private boolean windowFocusHandled = false;
    /**
     * Module id used for loading, for cache checks and removal, and for filtering AdLoadEvents in
     * adLoadListener.
     */
    private final int adPlacementId = 111;

    /**
     * Views must be found before populateStats writes into them. The load starts here, but its
     * listener is registered only on the first focus in onWindowFocusChanged; requestAdIfNeeded
     * then takes any ad already cached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_result);
        initViews();
        populateStats();
        loadAd(adPlacementId);
    }

    /**
     * By the first focus gain the views have normally been laid out, and createTextAnimatorSet,
     * reached later through showAd, reads their positions and sizes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !windowFocusHandled) {
            windowFocusHandled = true;
            requestAdIfNeeded();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the caller is not an Activity, because Android refuses
     * to start an activity from such a context without it. The three strings are stored unchanged
     * and shown as-is by populateStats.
     */
    public static void start(Context context, String connectionTime, String connectionSpeed, String flow) {
        Intent intent = new Intent(context, VpnResultPageActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_connection_time", connectionTime);
        intent.putExtra("extra_connection_speed", connectionSpeed);
        intent.putExtra("extra_flow", flow);
        context.startActivity(intent);
    }


    /**
     * Tapping either the title text or the back arrow closes the page.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.vpn_home_title);
        flowResultView = (TextView) findViewById(R.id.activity_vpn_result_flow_result_txt);
        speedResultView = (TextView) findViewById(R.id.activity_vpn_result_speed_result_txt);
        connectionTimeResultView = (TextView) findViewById(R.id.activity_vpn_result_connection_time_result_txt);
        connectionTimeTitleView = (TextView) findViewById(R.id.activity_vpn_result_connection_time_result_title);
        speedTitleView = (TextView) findViewById(R.id.activity_vpn_result_speed_result_title);
        flowTitleView = (TextView) findViewById(R.id.activity_vpn_result_flow_result_title);
        titleLayout = findViewById(R.id.activity_vpn_result_title_layout);
        resultTextLayout = findViewById(R.id.activity_vpn_result_txt_layout);
        tipView = findViewById(R.id.activity_vpn_result_tip);
        adContainer = (FrameLayout) findViewById(R.id.fl_vpn_result_ad_container);
        middleTipView = findViewById(R.id.activity_vpn_result_middle_tip);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void populateStats() {
        // 将传过来的参数放到对应的文本框中
        Intent intent = getIntent();
        // A missing extra comes back as null, which a TextView shows as empty text. These texts
        // must be set before createTextAnimatorSet runs, since its copies take their text from
        // these views.
        String connectionTime = intent.getStringExtra("extra_connection_time");
        String connectionSpeed = intent.getStringExtra("extra_connection_speed");
        String flow = intent.getStringExtra("extra_flow");
        connectionTimeResultView.setText(connectionTime);
        speedResultView.setText(connectionSpeed);
        flowResultView.setText(flow);
    }

    /**
     * Each listener is checked before unregistering because neither is sure to be registered:
     * adLoadListener unregisters itself after the first matching event, and adClickListener is
     * registered only once an ad has arrived.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vpnAd != null) {
            AdViewBinder.destroyAd(vpnAd);
            vpnAd = null;
        }
        if (EventBus.getDefault().isRegistered(adLoadListener)) {
            EventBus.getDefault().unregister(adLoadListener);
        }
        if(EventBus.getDefault().isRegistered(adClickListener)) {
            EventBus.getDefault().unregister(adClickListener);
        }
        if (currentAnimatorSet != null) {
            currentAnimatorSet.cancel();
            currentAnimatorSet = null;
        }
    }

    /**
     * Chooses a view per ad kind. Native kinds inflate a layout and assign the shared ad* fields.
     * The isState7 and isState10 kinds add a ready-made view. isState6, isState8 and isState12
     * show full-screen on their own. The binder calls after the branches run for every kind; where
     * a branch assigns no fields, they receive whatever the fields already hold, which is null on
     * a first call. Returns at once for a null ad or a missing container.
     */
    public void showAd(AdInfo adInfo, boolean shouldAnimate) {
        if (adInfo == null) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        // The layout is inflated with no parent and then added to adContainer. Its close button
        // sets the container INVISIBLE, so the ad disappears but its space is kept. Asset views
        // are assigned before setNativeAd is called, which is the order the native ad view
        // expects.
        if (adInfo.isState4()) {//AdMob app安装类
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app_4, null);
            adRootView = adView.findViewById(R.id.nca_ad_root);
            ImageView iconChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (iconChoice != null) {
                iconChoice.setVisibility(View.GONE);
            }
            View iconClose = adView.findViewById(R.id.iv_ad_close);
            if (iconClose != null) {
                iconClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
            adInnerContainer = adView.findViewById(R.id.ad_container);
            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adView.setHeadlineView(adTitleView);
            adView.setImageView(adCoverView);
            adView.setBodyView(adDescView);
            adView.setCallToActionView(adDownloadButton);
            adView.setIconView(adIconView);
            adView.setNativeAd(adInfo.getNativeAppInstallAd());
            adContainer.addView(adView);

        } else if (adInfo.isState5()) {//AdMob 内容类
            // Same steps as the branch above, except that the icon is registered as the logo view
            // and the content-ad object is attached.
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content_4, null);
            adRootView = adView.findViewById(R.id.nca_ad_root);
            ImageView iconChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (iconChoice != null) {
                iconChoice.setVisibility(View.GONE);
            }
            View iconClose = adView.findViewById(R.id.iv_ad_close);
            if (iconClose != null) {
                iconClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
            adInnerContainer = adView.findViewById(R.id.ad_container);
            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adView.setHeadlineView(adTitleView);
            adView.setImageView(adCoverView);
            adView.setBodyView(adDescView);
            adView.setCallToActionView(adDownloadButton);
            adView.setLogoView(adIconView);
            adView.setNativeAd(adInfo.getNativeContentAd());
            adContainer.addView(adView);
        } else if (adInfo.isState9()) { //mopub native ad
            NativeAd nativeAd = adInfo.getMoPubNativeAd();
            View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
            nativeAd.renderAdView(adView);
            View adClose = adView.findViewById(R.id.iv_ad_close);
            if (adClose != null) {
                adClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);
            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            nativeAd.prepare(adView);
            adContainer.addView(adView);
        } else if (adInfo.isState7()) { //mopub 广告
            MoPubView adView = adInfo.getMoPubView();
            adContainer.addView(adView);
        } else if (adInfo.isState10()) {//admob横幅广告
            AdView view = adInfo.getAdView();
            adContainer.addView(view);
        } else if (adInfo.isState1()) { // facebook native ad
            FrameLayout adView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_4, null);
            ImageView choice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (choice != null) {
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = "https://m.facebook.com/ads/ad_choices";
                        AppUtils2.openUrl(VpnResultPageActivity.this, url);
                    }
                });
            }
            View iconClose = adView.findViewById(R.id.iv_ad_close);
            if (iconClose != null) {
                iconClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);
            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adContainer.addView(adView);
        } else if (adInfo.isState6()) {
            showRewardAd(adInfo);
        } else if (adInfo.isState8()) {
            showSplashAd(adInfo);
        } else if (adInfo.isState12()) {
            showInterstitialAd(adInfo);
        } else {
            FrameLayout adView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_4, null);
            ImageView iconChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
            if (iconChoice != null) {
                iconChoice.setVisibility(View.GONE);
            }
            View subscript = adView.findViewById(R.id.ad_layout_subscript);
            if (subscript != null) {
                subscript.setVisibility(View.GONE);
            }
            View iconClose = adView.findViewById(R.id.iv_ad_close);
            if (iconClose != null) {
                iconClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
            adRootView = adView.findViewById(R.id.fl_ad_root);
            adInnerContainer = adView.findViewById(R.id.ad_container);
            adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
            adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adContainer.addView(adView);
        }

        Context context = TheApplication.getAppContext();

        // Fills the title, body, call-to-action, icon and cover from the ad, then marks the ad as
        // shown.
        AdViewBinder.bindTitle(adInfo, adTitleView);
        AdViewBinder.setContent(adInfo, adDescView);
        AdViewBinder.bindAction(adInfo, adDownloadButton);
        AdViewBinder.loadIcon(context, adInfo, adIconView);
        AdViewBinder.bindCover(context, adInfo, adCoverView);
        AdViewBinder.markShown(adInfo);

        // 1: only the ad's parts are clickable, 2: the whole ad root is clickable too
        int clickArea = 1;
        // Defaults to 1 when no remote click-area config is present. The switch is looked up by
        // vpnAd's position, and a value other than 1 or 2 registers no click views at all.
        ClickAreaConfig clickAreaConfig = RemoteConfigManager.getInstance().getClickAreaConfig();
        if (clickAreaConfig != null) {
            clickArea = clickAreaConfig.getSwitch(vpnAd.getAdPosition());
        }

        if (clickArea == 2) {
            AdViewBinder.registerClickViews(context, adInfo, adInfo.getAdPosition(), adInnerContainer, adCoverView, adIconView, adDescView, adTitleView, adDownloadButton, adRootView);
        } else if (clickArea == 1) {
            AdViewBinder.registerClickViews(context, adInfo, adInfo.getAdPosition(), adInnerContainer, adCoverView, adIconView, adDescView, adTitleView, adDownloadButton);
        }
        // Callers pass true only for native kinds, which then run the slide-in reveal. Full-screen
        // kinds only make the container visible. Banner kinds go through showAdContainer, which
        // moves the texts instantly.
        if (shouldAnimate) {
            startRevealAnimation();
        } else {
            if (adInfo.isState8() || adInfo.isState6() || adInfo.isState12()) {
                adContainer.setVisibility(View.VISIBLE);
            } else {
                showAdContainer();
            }
        }
    }

    /**
     * Full-screen ads report their own display here. adLoadListener reports the other ad types.
     */
    private void showInterstitialAd(AdInfo adInfo) {
        adInfo.getMoPubInterstitial().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), adInfo);
    }

    private void showRewardAd(AdInfo adInfo) {
        // Shows the ad's interstitial object and records the show with the binder.
        adInfo.getAdmobInterstitial().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), adInfo);
    }

    private void showSplashAd(AdInfo adInfo) {
        adInfo.getInterstitialAd().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), adInfo);
    }

    /**
     * Duration 0 makes the text copies jump straight to their end positions, sizes and colors
     * instead of sliding.
     */
    private void showAdContainer() {
        adContainer.setVisibility(View.VISIBLE);
        currentAnimatorSet = createTextAnimatorSet();
        currentAnimatorSet.setDuration(0);
        currentAnimatorSet.start();
    }

    /**
     * The reveal animator is built once and reused. The last* fields hold the value at each
     * listener's previous update, so a listener can skip frames whose change is below its
     * threshold.
     */
    private ValueAnimator revealAnimator;
    private float lastRevealValue;
    private float lastTitleSizeValue;
    private float lastResultSizeValue;
    private float lastColorValue;

    /**
     * The reveal value runs linearly from 0 to 1.6 over 1600 ms after a 500 ms delay, so it rises
     * 0.001 per millisecond; progress 0.2 is reached 200 ms after the delay. The text set starts
     * immediately with no delay, and runs for slideDuration.
     */
    private void startRevealAnimation() {
        if (revealAnimator == null) {
            revealAnimator = ValueAnimator.ofFloat(0f, 1.60f);
            revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips updates until the value has grown by at least 0.003, about every 3 ms
                    // at this rate, to limit property changes.
                    float f = (float) animation.getAnimatedValue();
                    //减少属性更新次数 仅仅根据百分比进行操作
                    if ((f - lastRevealValue) >= 0.003f) {
                        animateAdViews(f);
                        animateDownloadButton(f);
                        lastRevealValue = f;
                    }
                }
            });
            revealAnimator.addListener(new Animator.AnimatorListener() {
                // Makes the container visible and pushes the ad views down by their bottom plus
                // height. For a cover with bottom 300 and height 200 that offset is 500 px. The
                // cover, icon, title and body all use the cover's offset, so they move as one
                // block.
                @Override
                public void onAnimationStart(Animator animation) {
                    adContainer.setVisibility(View.VISIBLE);
                    if (adDownloadButton != null) {
                        float translationY = adDownloadButton.getBottom() + adDownloadButton.getHeight();
                        adDownloadButton.setTranslationY(translationY);
                    }
                    if (adCoverView != null && adIconView != null && adTitleView != null && adDescView != null) {
                        float translationY = adCoverView.getBottom() + adCoverView.getHeight();

                        adCoverView.setTranslationY(translationY);
                        adIconView.setTranslationY(translationY);
                        adTitleView.setTranslationY(translationY);
                        adDescView.setTranslationY(translationY);
                    }
                }

                // Sets the exact resting values, because the 0.003 threshold and the range checks
                // in the two animate methods can skip the last frames.
                @Override
                public void onAnimationEnd(Animator animation) {
                    adCoverView.setTranslationY(0);
                    adIconView.setTranslationY(0);
                    adTitleView.setTranslationY(0);
                    adDescView.setTranslationY(0);
                    adDownloadButton.setTranslationY(0);
                    adDownloadButton.setScaleX(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            revealAnimator.setInterpolator(new LinearInterpolator());
            revealAnimator.setDuration(1600);
            revealAnimator.setStartDelay(500);
        }
        currentAnimatorSet = createTextAnimatorSet();
        currentAnimatorSet.setDuration(slideDuration);
        currentAnimatorSet.start();
        revealAnimator.start();
    }

    /**
     * Between progress 0.2 and 0.8 the offset falls linearly from start to 0. For start 500 at
     * progress 0.5: 500 − (0.3 / 0.6) × 500 = 250. Outside that range the views are left as they
     * are.
     */
    private void animateAdViews(float progress) {
        if (progress >= 0.2f && progress <= 0.8f) {
            float startPosition = adCoverView.getBottom() + adCoverView.getHeight();
            float currentPosition = startPosition - (progress - 0.2f) / 0.6f * startPosition;
            adCoverView.setTranslationY(currentPosition);
            adIconView.setTranslationY(currentPosition);
            adTitleView.setTranslationY(currentPosition);
            adDescView.setTranslationY(currentPosition);
        }
    }

    // slide the button in, then shrink it slightly and grow it back
    private void animateDownloadButton(float progress) {
        // Slides in between 0.4 and 1.0; at 0.7 the button is halfway.
        if (progress >= 0.4f && progress < 1f) {
            float startPosition = adDownloadButton.getBottom() + adDownloadButton.getHeight();
            float currentPosition = startPosition - (progress - 0.4f) / 0.6f * startPosition;
            adDownloadButton.setTranslationY(currentPosition);
        } else if (progress >= 1f && progress < 1.4f) {
            // Shrinks scaleX from 1 to 0.95 between 1.0 and 1.4; at 1.2: 1 − 0.2 × 0.05 / 0.4 =
            // 0.975.
            adDownloadButton.setScaleX(1 - ((progress - 1f) * (1 - 0.95f) / (1.4f - 1f)));
        } else if (progress >= 1.4f && progress < 1.6f) {
            // Grows scaleX back between 1.4 and 1.6; at 1.5: 0.95 + 0.1 × 0.05 / 0.2 = 0.975. The
            // final value 1.6 falls outside this range, so scale 1 is restored in onAnimationEnd.
            adDownloadButton.setScaleX(0.95f + ((progress - 1.4f) * (1 - 0.95f) / (1.6f - 1.4f)));
        }
    }

    /**
     * Maps the MoPub native fields to view ids in ad_twitter_layout_4, and the isState9 branch of
     * showAd looks up those same ids. The config with this renderer goes to AdManager2 with this
     * activity and the placement id. The result arrives later through adLoadListener.
     */
    private void loadAd(int adModuleName) {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_twitter_layout_4)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_privacy)
                .build();
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubNativeConfig nativeConfig = new MoPubNativeConfig(renderer, null);
        MoPubAdConfig moPubAdConfig = new MoPubAdConfig().moPubNativeConfig(nativeConfig);
        AdManager2.getInstance().loadAd(this, adModuleName, 1, moPubAdConfig, true);
    }


    /**
     * Registered in adLoadListener when an ad is built. Click events from another ad source are
     * ignored; a matching click is tracked through the binder and then reported.
     */
    private final EventSubscriber<AdClickEvent> adClickListener = new EventSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (vpnAd != null && vpnAd.getAdSource() == event.getAdSource()) {
                AdViewBinder.trackClick(TheApplication.getAppContext(), vpnAd);
                reportAdClick();
            }
        }
    };

    /**
     * Uploads a click event whose entrance is the ad position written as a decimal string.
     */
    private void reportAdClick() {
        if (vpnAd != null) {
            ReportEvent adClickReportEvent = ReportEvent.create();
            adClickReportEvent.operateId = "c000_adv_click"; //广告点击
            adClickReportEvent.entrance = String.valueOf(vpnAd.getAdPosition());
            Analytics.upload101(adClickReportEvent);
        }
    }


    /**
     * Handles only events for adPlacementId and unregisters itself first, so one matching event is
     * consumed. The placement's ad is then removed from the cache. Only the first module is used.
     * With a null or empty module list nothing is shown, but onAdModuleUsed is still called.
     */
    private final EventSubscriber<AdLoadEvent> adLoadListener = new EventSubscriber<AdLoadEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int adModuleName = event.getType();
            if (adModuleName != adPlacementId) {
                return;
            }
            if (EventBus.getDefault().isRegistered(adLoadListener)) {
                EventBus.getDefault().unregister(adLoadListener);
            }
            ArrayList<NativeAdItem> modules = event.getModules();
            AdModuleInfoBean adModuleInfoBean = event.getAdModuleInfo();
            AdManager2.getInstance().removeAdFromCache(adModuleName);
            if (modules != null && modules.size() > 0) {
                EventBus.getDefault().register(adClickListener);
                vpnAd = AdFactory.create(adModuleName, modules.get(0), adModuleInfoBean);
                // True for the native kinds, which get the animated reveal; the banner and
                // full-screen kinds are shown without it.
                boolean isOperationAd = !vpnAd.isState7()
                        && !vpnAd.isState10()
                        && !vpnAd.isState6()
                        && !vpnAd.isState8()
                        && !vpnAd.isState12();
                showAd(vpnAd, isOperationAd);
                // Full-screen kinds are excluded because their show methods already call
                // trackShow.
                if (!vpnAd.isState6() && !vpnAd.isState8() && !vpnAd.isState12()) {
                    AdViewBinder.trackShow(TheApplication.getAppContext(), vpnAd);
                }
                reportAdDisplay();
            }
            AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);

        }
    };

    /**
     * Uploads a display event with the ad position as the entrance, after the ad has been handed
     * to showAd.
     */
    private void reportAdDisplay() {
        if (vpnAd != null) {
            ReportEvent adDisplayReportEvent = ReportEvent.create();
            adDisplayReportEvent.operateId = "f000_adv_display";
            adDisplayReportEvent.entrance = String.valueOf(vpnAd.getAdPosition());
            Analytics.upload101(adDisplayReportEvent);
        }
    }

    /**
     * The listener is registered before the cache is read, so it is in place when a cached ad is
     * fetched. getAdFromCache's return value is not used here; ads reach this class only through
     * adLoadListener. With nothing cached, the listener waits for the load started in onCreate.
     */
    public void requestAdIfNeeded() {
        // event bus监听广告
        if (!EventBus.getDefault().isRegistered(adLoadListener)) {
            EventBus.getDefault().register(adLoadListener);
        }
        AdManager2 adManager = AdManager2.getInstance();
        boolean hasAdInCache = adManager.hasAdInCache(adPlacementId);
        if (hasAdInCache) {
            adManager.getAdFromCache(adPlacementId);
        }
    }

    /**
     * Builds six TextView copies in the content frame at the originals' places, then animates them
     * into two rows under the toolbar while shrinking them to 14 sp and changing their colors. Row
     * one holds connection time and speed; row two holds flow. When the set starts, the copies
     * appear and the originals are hidden. The caller sets the duration and starts the set.
     */
    private AnimatorSet createTextAnimatorSet() {
        final ContentFrameLayout contentView = (ContentFrameLayout) findViewById(android.R.id.content);
        final View toolbar = ViewFinder.findView(this, R.id.activity_vpn_result_title);
        final int toolbarY = toolbar.getTop();
        int[] location = new int[2];
        titleView.getLocationOnScreen(location);

        // Uses the width of the first non-null compound drawable of the title, or 0 if it has
        // none.
        int drawableWidth = 0;
        Drawable[] drawables = titleView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawableWidth = drawable.getIntrinsicWidth();
                break;
            }
        }
        // Gaps of 10 dp and 3 dp converted to pixels; at a density of 3 these are 30 and 9.
        int WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        int MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // X where row text starts, to the right of the title's drawable. For example, drawable 24
        // + (screen x 16 + drawable padding 8 + left 16 + left padding 0) = 64.
        int left = drawableWidth + (location[0] + titleView.getCompoundDrawablePadding() + titleView.getLeft() + titleView.getPaddingLeft());

        // The copies sit in the content frame, so their start positions add these parent offsets
        // to each original's own x and y.
        float lockTipViewX = tipView.getX();
        float lockTipLayoutX = titleLayout.getX();
        float connectionResultLayoutX = resultTextLayout.getX();
        float lockTipViewY = tipView.getY();
        float lockTipLayoutY = titleLayout.getY();
        float connectionResultLayoutY = resultTextLayout.getY();

        // Copies of the result texts that move up next to the title bar
        //展示的动画时在布局的坐标的基础上进行改变的
        final TextView connectionTimeTitleCopyView = new TextView(this);

        // Stays GONE until the set's onAnimationStart, so the copy does not show next to its
        // original beforehand.
        connectionTimeTitleCopyView.setText(connectionTimeTitleView.getText());
        connectionTimeTitleCopyView.setTextSize(14);
        // Measuring at 14 sp with unspecified specs gives the natural width and height at the end
        // size; these drive the end positions. The copy is then reset to the original's pixel size
        // to start from.
        connectionTimeTitleCopyView.measure(0, 0);
        int textWidth = connectionTimeTitleCopyView.getMeasuredWidth();
        int textHeight = connectionTimeTitleCopyView.getMeasuredHeight();
        connectionTimeTitleCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectionTimeTitleView.getTextSize());
        connectionTimeTitleCopyView.setTextColor(connectionTimeTitleView.getTextColors());
        connectionTimeTitleCopyView.setX(lockTipViewX + lockTipLayoutX + connectionTimeTitleView.getX() - DensityUtil.dip2px(30));
        connectionTimeTitleCopyView.setY(lockTipViewY + lockTipLayoutY + connectionTimeTitleView.getY());
        connectionTimeTitleCopyView.setVisibility(View.GONE);
        contentView.addView(connectionTimeTitleCopyView);

        final TextView connectionTimeResultCopyView = new TextView(this);
        connectionTimeResultCopyView.setText(connectionTimeResultView.getText());
        connectionTimeResultCopyView.setTextSize(14);
        connectionTimeResultCopyView.measure(0, 0);
        int textWidth0 = connectionTimeResultCopyView.getMeasuredWidth();
        connectionTimeResultCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectionTimeResultView.getTextSize());
        connectionTimeResultCopyView.setTextColor(connectionTimeResultView.getTextColors());
        connectionTimeResultCopyView.setX(lockTipViewX + connectionResultLayoutX + connectionTimeResultView.getX() - DensityUtil.dip2px(30));
        connectionTimeResultCopyView.setY(lockTipViewY + connectionResultLayoutY + connectionTimeResultView.getY());
        connectionTimeResultCopyView.setVisibility(View.GONE);
        contentView.addView(connectionTimeResultCopyView);

        final TextView averageSpeedTitleCopyView = new TextView(this);

        averageSpeedTitleCopyView.setText(speedTitleView.getText());
        averageSpeedTitleCopyView.setTextSize(14);
        averageSpeedTitleCopyView.measure(0, 0);
        int textWidth1 = averageSpeedTitleCopyView.getMeasuredWidth();
        averageSpeedTitleCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, speedTitleView.getTextSize());
        averageSpeedTitleCopyView.setTextColor(speedTitleView.getTextColors());
        averageSpeedTitleCopyView.setX(lockTipViewX + lockTipLayoutX + speedTitleView.getX() - DensityUtil.dip2px(30));
        averageSpeedTitleCopyView.setY(lockTipViewY + lockTipLayoutY + speedTitleView.getY());
        averageSpeedTitleCopyView.setVisibility(View.GONE);
        contentView.addView(averageSpeedTitleCopyView);

        final TextView averageSpeedResultCopyView = new TextView(this);
        averageSpeedResultCopyView.setText(speedResultView.getText());
        averageSpeedResultCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, speedResultView.getTextSize());
        averageSpeedResultCopyView.setTextColor(speedResultView.getTextColors());
        averageSpeedResultCopyView.setX(lockTipViewX + connectionResultLayoutX + speedResultView.getX() - DensityUtil.dip2px(30));
        averageSpeedResultCopyView.setY(lockTipViewY + connectionResultLayoutY + speedResultView.getY());
        averageSpeedResultCopyView.setVisibility(View.GONE);
        contentView.addView(averageSpeedResultCopyView);

        final TextView flowTitleCopyView = new TextView(this);
        flowTitleCopyView.setText(flowTitleView.getText());
        flowTitleCopyView.setTextSize(14);
        flowTitleCopyView.measure(0, 0);
        int textWidth3 = flowTitleCopyView.getMeasuredWidth();
        flowTitleCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, flowTitleView.getTextSize());
        flowTitleCopyView.setTextColor(flowTitleView.getTextColors());
        flowTitleCopyView.setX(lockTipLayoutX + lockTipViewX + flowTitleView.getX() - DensityUtil.dip2px(30));
        flowTitleCopyView.setY(lockTipViewY + lockTipLayoutY + flowTitleView.getY());
        flowTitleCopyView.setVisibility(View.GONE);
        contentView.addView(flowTitleCopyView);

        final TextView flowResultCopyView = new TextView(this);
        flowResultCopyView.setText(flowResultView.getText());
        flowResultCopyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, flowResultView.getTextSize());
        flowResultCopyView.setTextColor(flowResultView.getTextColors());
        flowResultCopyView.measure(0, 0);
        flowResultCopyView.setX(lockTipViewX + connectionResultLayoutX + flowResultView.getX() - DensityUtil.dip2px(30));
        flowResultCopyView.setY(lockTipViewY + connectionResultLayoutY + flowResultView.getY());
        flowResultCopyView.setVisibility(View.GONE);
        contentView.addView(flowResultCopyView);


        // 颜色动画执行器
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        // Every child plays together under one AccelerateDecelerateInterpolator, and the duration
        // the caller sets applies to each child.
        final AnimatorSet textAnimators = new AnimatorSet();
        // Row one ends at the toolbar's bottom edge, and row two one measured text height lower.
        ObjectAnimator connectionTimeTitleY = ObjectAnimator.ofFloat(connectionTimeTitleCopyView, TextView.Y, toolbarY + toolbar.getHeight());
        ObjectAnimator connectionTimeTitleX = ObjectAnimator.ofFloat(connectionTimeTitleCopyView, TextView.X, left);
        ObjectAnimator connectionTimeTextY = ObjectAnimator.ofFloat(connectionTimeResultCopyView, TextView.Y, toolbarY + toolbar.getHeight());
        // Each value copy is placed one MARGIN after its title copy. Worked with left 64, MARGIN
        // 9, WIDTH 30 and widths 150, 120, 140: time value at 223, speed title at 64+30+9+150+120
        // = 373, speed value at 373+9+140 = 522.
        ObjectAnimator connectionTimeTextX = ObjectAnimator.ofFloat(connectionTimeResultCopyView, TextView.X, left + MARGIN + textWidth);

        ObjectAnimator averageSpeedTitleY = ObjectAnimator.ofFloat(averageSpeedTitleCopyView, TextView.Y, toolbarY + toolbar.getHeight());
        ObjectAnimator averageSpeedTitleX = ObjectAnimator.ofFloat(averageSpeedTitleCopyView, TextView.X, left + WIDTH + MARGIN + textWidth + textWidth0);
        ObjectAnimator averageSpeedTextY = ObjectAnimator.ofFloat(averageSpeedResultCopyView, TextView.Y, toolbarY + toolbar.getHeight());
        ObjectAnimator averageSpeedTextX = ObjectAnimator.ofFloat(averageSpeedResultCopyView, TextView.X, left + WIDTH + MARGIN + MARGIN + textWidth + textWidth0 + textWidth1);

        ObjectAnimator flowTitleY = ObjectAnimator.ofFloat(flowTitleCopyView, TextView.Y, toolbarY + toolbar.getHeight() + textHeight);
        ObjectAnimator flowTitleX = ObjectAnimator.ofFloat(flowTitleCopyView, TextView.X, left);
        ObjectAnimator flowTextY = ObjectAnimator.ofFloat(flowResultCopyView, TextView.Y, toolbarY + toolbar.getHeight() + textHeight);
        ObjectAnimator flowTextX = ObjectAnimator.ofFloat(flowResultCopyView, TextView.X, left + MARGIN + textWidth3);


        // Shrinks the three value copies from 20 to 14 sp, skipping changes under 0.002.
        ValueAnimator textSizeOneAnimator = ValueAnimator.ofFloat(20, 14);
        textSizeOneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float differ = Math.abs(value - lastTitleSizeValue);
                if (differ >= 0.002f) {
                    connectionTimeResultCopyView.setTextSize(value);
                    averageSpeedResultCopyView.setTextSize(value);
                    flowResultCopyView.setTextSize(value);
                    lastTitleSizeValue = value;
                }
            }
        });

        // Shrinks the three title copies from 16 to 14 sp with the same threshold.
        ValueAnimator textSizeTwoAnimator = ValueAnimator.ofFloat(16, 14);
        textSizeTwoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float differ = Math.abs(value - lastResultSizeValue);
                if (differ >= 0.002f) {
                    flowTitleCopyView.setTextSize(value);
                    averageSpeedTitleCopyView.setTextSize(value);
                    connectionTimeTitleCopyView.setTextSize(value);
                    lastResultSizeValue = value;
                }
            }
        });

        // Fades middleTipView out as the value goes from 0 to 1. The value copies and the title
        // copies blend from different start colors toward the same end color.
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float differ = Math.abs(value - lastColorValue);
                if (differ >= 0.002f) {
                    middleTipView.setAlpha((1 - value));
                    int connectionColor = (int) argbEvaluator.evaluate(value, -7168, -1711276033);
                    int speedColor = (int) argbEvaluator.evaluate(value, -1, -1711276033);

                    flowResultCopyView.setTextColor(connectionColor);
                    averageSpeedResultCopyView.setTextColor(connectionColor);
                    connectionTimeResultCopyView.setTextColor(connectionColor);

                    flowTitleCopyView.setTextColor(speedColor);
                    averageSpeedTitleCopyView.setTextColor(speedColor);
                    connectionTimeTitleCopyView.setTextColor(speedColor);
                    lastColorValue = value;
                }
            }
        });

        textAnimators.setInterpolator(new AccelerateDecelerateInterpolator());
        textAnimators.play(connectionTimeTitleY).with(connectionTimeTitleX).with(connectionTimeTextY).with(connectionTimeTextX)
                .with(averageSpeedTitleY).with(averageSpeedTitleX).with(averageSpeedTextY).with(averageSpeedTextX)
                .with(flowTitleY).with(flowTitleX).with(flowTextY).with(flowTextX)
                .with(colorAnimator).with(textSizeOneAnimator).with(textSizeTwoAnimator);

        // This fires even at duration 0, so showAdContainer also swaps the originals for the
        // copies.
        textAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                connectionTimeTitleCopyView.setVisibility(View.VISIBLE);
                connectionTimeResultCopyView.setVisibility(View.VISIBLE);
                averageSpeedTitleCopyView.setVisibility(View.VISIBLE);
                averageSpeedResultCopyView.setVisibility(View.VISIBLE);
                flowTitleCopyView.setVisibility(View.VISIBLE);
                flowResultCopyView.setVisibility(View.VISIBLE);
                connectionTimeResultView.setVisibility(View.GONE);
                speedResultView.setVisibility(View.GONE);
                flowResultView.setVisibility(View.GONE);
                connectionTimeTitleView.setVisibility(View.GONE);
                speedTitleView.setVisibility(View.GONE);
                flowTitleView.setVisibility(View.GONE);
            }
        });

        return textAnimators;
    }
}
