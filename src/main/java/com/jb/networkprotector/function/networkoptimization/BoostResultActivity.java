/*
 * Shows the result of a network boost as a percentage with a short summary, then replaces that
 * header with a single ad once the entrance animation has finished. onCreate records the boost
 * time, broadcasts that a result exists, fills the texts from intent extras and starts a
 * one-second fade-in. When the fade-in ends, adLoadSubscriber is registered and the ad cache is
 * asked for position 101, or for 105 when 101 holds nothing. The load event wraps the first ad,
 * and renderResultAd either places it in adPlaceholder for binding and animation or shows it as an
 * interstitial. Statistics and the click subscriber are set up only when the boost value is not
 * 100, and onDestroy cancels animators, unregisters subscribers and destroys the ad.
 */
package com.jb.networkprotector.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.news.NewsSDK;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdManager2;
import unnamed.AdClickEvent;
import unnamed.AdFactory;
import unnamed.AdInfo;
import unnamed.AdLoadEvent;
import unnamed.AdManager;
import unnamed.AdSwitch;
import unnamed.AdViewBinder;
import unnamed.Analytics;
import unnamed.AppUtils2;
import unnamed.BezierInterpolator;
import unnamed.ClickAreaConfig;
import unnamed.ColorUtils;
import unnamed.DensityUtil;
import unnamed.EventSubscriber;
import unnamed.NativeAdItem;
import unnamed.RemoteConfigManager;
import unnamed.ReportEvent;

public class BoostResultActivity extends BaseActivity {

    private TextView boostValueText;
    private TextView boostPercentDescText;
    private TextView resultContentText;
    /**
     * Slides up 40dp to its resting place during the entrance, then moves up by 189dp when the ad
     * takes over the screen.
     */
    private View tipLayout;
    /**
     * Header area that fades in during the entrance and is set to GONE once the ad is shown.
     */
    private RelativeLayout animationContainer;
    private ValueAnimator entranceAnimator;
    /**
     * One animator set per ad view, created in animateResultViews; it stays null until then and is
     * set back to null after onDestroy cancels the sets.
     */
    private AnimatorSet[] itemAnimators;
    /**
     * The ad currently shown, built from the first item of the load event; onDestroy destroys it
     * through AdViewBinder and clears it.
     */
    private AdInfo resultItem;
    /**
     * This field and the ad view fields below are filled by the native-layout branches of
     * renderResultAd and read by bindAndShowAd and animateResultViews; the banner and interstitial
     * branches leave them unchanged.
     */
    private View adRootView;
    private View adContainerView;
    private ImageView adCoverImage;
    private ImageView adIconImage;
    private TextView adTitleText;
    private TextView adDescText;
    private TextView adDownloadButton;
    /**
     * Holds the rendered ad; it is made visible only when the header slide-out ends, and an ad's
     * close button empties and hides it again.
     */
    private FrameLayout adPlaceholder;
    private ImageView adCloseButton;

    /**
     * Comes from the "entrance" extra; only the values 2 and 3 produce statistics in the report
     * methods.
     */
    private int entranceType = 0;
    /**
     * Boost percentage from the intent; the value 100 selects the best-result text and skips all
     * statistics.
     */
    private int boostValue;
    private int killedAppCount;
    private boolean clearSysCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves the current epoch time in milliseconds under key_last_network_boost_time in
        // ConfigStore.
        ConfigStore.getInstance(TheApplication.getAppContext()).putLong("key_last_network_boost_time",
                System.currentTimeMillis());
        // Announces the result with a broadcast whose extra boostResult is true; it is sent before
        // the layout is set, so it goes out as soon as the activity is created.
        Intent boostResult = new Intent("com.jb.networkprotector.boostresult");
        boostResult.putExtra("boostResult", true);
        sendBroadcast(boostResult);
        setContentView(R.layout.activity_boost_result);
        // Must follow setContentView, because the root view is looked up in the layout that call
        // inflates.
        applyGradientBackground(findViewById(R.id.boost_result_root));
        // Runs before the extras are applied, since the text fields stay null until bindViews
        // assigns them.
        bindViews();
        Intent intent = getIntent();
        // Missing extras default to 0 and false, so an intent without extras shows "0%" and, with
        // no cache cleared and no apps killed, hides the content text.
        entranceType = intent.getIntExtra("entrance", 0);
        boostValue = intent.getIntExtra("boost_value", 0);
        killedAppCount = intent.getIntExtra("killed_app_count", 0);
        clearSysCache = intent.getBooleanExtra("clear_sys_cache", false);
        // The doubled percent sign prints a literal "%", so a value of 37 shows "37%".
        boostValueText.setText(String.format(Locale.getDefault(), "%d%%", boostValue));
        // On this path no entrance statistics are sent and the click subscriber is not registered,
        // which is why the back, home and back-button handlers also check for a value other than
        // 100.
        if (boostValue == 100) {
            boostPercentDescText.setText(getResources().getString(R.string.optimize_result_boost_best));
            resultContentText.setVisibility(View.INVISIBLE);
        } else {
            final String optimizeResultContent =
                    getResources().getString(R.string.optimize_boost_result_boost_content);
            // Both actions happened, so the whole string is used with the count inserted, for
            // example killedAppCount 3 fills its placeholder with 3.
            if (clearSysCache && killedAppCount > 0) {
                resultContentText.setText(String.format(optimizeResultContent, killedAppCount));
            } else if (!clearSysCache && killedAppCount <= 0) {
                resultContentText.setVisibility(View.INVISIBLE);
            } else {
                final String[] tips = optimizeResultContent.split(",");
                if (tips.length > 0 && clearSysCache) {
                    resultContentText.setText(tips[0]);
                } else if (tips.length > 1 && killedAppCount > 0) {
                    resultContentText.setText(String.format(tips[1], killedAppCount));
                }
            }
            // Entrance statistics and the click subscriber exist only for results other than 100;
            // onDestroy unregisters the subscriber again.
            sendEntranceStats();
            EventBus.getDefault().register(processEventSubscriber);
        }
        // Runs on both paths, so the ad request at the end of the entrance is made even for a
        // result of 100.
        startEntranceAnimation();
    }

    /**
     * Builds a radial gradient centred at half the width and 30% of the height, with a radius
     * equal to the screen width in pixels, going from the start color to the end color. The
     * orientation given to the constructor only affects linear gradients, so here only the colors
     * and the radial settings matter.
     */
    private void applyGradientBackground(final View view) {
        final int[] bgColors = new int[]{
                ColorUtils.getColor(getApplicationContext(), R.color.firewall_on_bg_start_color),
                ColorUtils.getColor(getApplicationContext(), R.color.firewall_on_bg_end_color)
        };
        GradientDrawable radialGradientDrawable =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
        radialGradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        radialGradientDrawable.setGradientCenter(0.5f, 0.3f);
        radialGradientDrawable.setGradientRadius(getResources().getDisplayMetrics().widthPixels);
        ColorUtils.setBackground(view, radialGradientDrawable);
    }

    @Override
    protected void onHomePressed() {
        // Action code "3" marks leaving through the home key; it is sent only when entrance
        // statistics were sent.
        if (boostValue != 100) {
            sendEntranceActionStats("3");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first, so an ad load that arrives late finds no receiver and nothing is
        // rendered into the finishing activity.
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().unregister(adLoadSubscriber);
        }
        // Clears the entrance animator's listeners before cancelling, so its end callback cannot
        // post an ad request after destruction.
        cancelEntranceAnimation();
        BoostAccessibilityService.clearNextCallback();
        // Cancels each staggered view animation and drops its listeners so none keeps running
        // after the activity is gone; the array is then released.
        if (itemAnimators != null) {
            for (AnimatorSet animator : itemAnimators) {
                animator.cancel();
                animator.removeAllListeners();
            }
            itemAnimators = null;
        }
        // Releases the ad's resources through AdViewBinder and drops the reference, so a second
        // destroy call finds nothing to release.
        if (resultItem != null) {
            AdViewBinder.destroyAd(resultItem);
            resultItem = null;
        }
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(processEventSubscriber);
    }

    @Override
    public void onBackPressed() {
        if (boostValue != 100) {
            // Action code "2" marks the system back key; the superclass call then finishes the
            // activity as usual.
            sendEntranceActionStats("2");
        }
        super.onBackPressed();
    }

    /**
     * Creates the animator only once and reuses it on later calls; cancelEntranceAnimation sets it
     * back to null.
     */
    private void startEntranceAnimation() {
        if (entranceAnimator == null) {
            entranceAnimator = ValueAnimator.ofFloat(0f, 1f);
            entranceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value goes from 0 to 1. Alpha equals the value and the offset is 40dp
                    // times (1 - v), so at v = 0.5 on a density of 3 (40dp = 120px) the tip and
                    // text sit 60px below their resting place.
                    float v = (Float) animation.getAnimatedValue();
                    animationContainer.setAlpha(v);
                    tipLayout.setAlpha(v);
                    resultContentText.setAlpha(v);
                    int offset = DensityUtil.dpToPx(40f);
                    tipLayout.setTranslationY(offset * (1 - v));
                    resultContentText.setTranslationY(offset * (1 - v));
                }
            });
            entranceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animationContainer.setAlpha(0f);
                    animationContainer.setVisibility(View.VISIBLE);
                    resultContentText.setAlpha(0f);
                    resultContentText.setVisibility(View.VISIBLE);
                    tipLayout.setAlpha(0f);
                    tipLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Registering the subscriber before the cache request ensures that the load
                    // event the request produces has a receiver. Position 105 is tried only when
                    // 101 has nothing cached; when neither does, no request is made and the
                    // subscriber stays registered until onDestroy.
                    TheApplication.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                                EventBus.getDefault().register(adLoadSubscriber);
                            }
                            if (AdManager2.getInstance().hasAdInCache(101)) {
                                AdManager2.getInstance().getAdFromCache(101);
                            } else if (AdManager2.getInstance().hasAdInCache(105)) {
                                AdManager2.getInstance().getAdFromCache(105);
                            }
                        }
                    });
                }
            });
            // One second for the fade and slide, after which the ad request starts.
            entranceAnimator.setDuration(1000);
        }
        entranceAnimator.start();
    }

    /**
     * Listeners are removed before the cancel, because cancel still calls onAnimationEnd, which
     * would otherwise post the ad request.
     */
    public void cancelEntranceAnimation() {
        if (entranceAnimator != null) {
            entranceAnimator.removeAllListeners();
            entranceAnimator.removeAllUpdateListeners();
            entranceAnimator.cancel();
            entranceAnimator = null;
        }
    }

    private void bindViews() {
        boostPercentDescText = findViewById(R.id.tv_boost_percent_describe);
        boostValueText = findViewById(R.id.tv_boost_value);
        resultContentText = findViewById(R.id.tv_result_content);
        tipLayout = findViewById(R.id.ll_boost_result_tip_layout);
        animationContainer = findViewById(R.id.rl_boost_result_animation_container);
        adPlaceholder = findViewById(R.id.fl_ad_placeholder);
        ImageButton backButton = findViewById(R.id.iv_back);
        assert backButton != null;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (boostValue != 100) {
                    // Action code "1" marks the on-screen back button, which then finishes the
                    // activity.
                    sendEntranceActionStats("1");
                }
                finish();
            }
        });
        final TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(R.string.optimizatoin_title);
        }
        ImageView moreIcon = findViewById(R.id.iv_common_action_bar_more);
        if (moreIcon != null) {
            // The more icon is shown and opens the news screen only when isFreeVersion returns
            // false; otherwise it keeps the visibility the layout gives it.
            if (!AdSwitch.getInstance().isFreeVersion()) {
                moreIcon.setVisibility(View.VISIBLE);
                moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        NewsSDK.startNewsActivity(BoostResultActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Picks a presentation by the ad's state. States 4 and 5 inflate AdMob native app-install and
     * content views, states 1 and the fallback inflate ad_layout_4, and state 9 lets the MoPub
     * native ad build its own view; these branches fill the ad view fields. States 7 and 10 add
     * ready banner views, and states 6, 8 and 12 show full-screen interstitials. Nothing happens
     * when resultItem is null.
     */
    private void renderResultAd() {
        if (resultItem != null) {
            // Clears any earlier view so only one ad ever sits in the placeholder.
            adPlaceholder.removeAllViews();
            if (resultItem.isState4()) {
                NativeAppInstallAdView googleAdView =
                        (NativeAppInstallAdView) activity.getLayoutInflater().inflate(
                                R.layout.ad_mob_app_4, null);
                adRootView = googleAdView.findViewById(R.id.nca_ad_root);
                adContainerView = googleAdView.findViewById(R.id.ad_container);
                adCoverImage = googleAdView.findViewById(R.id.iv_ad_cover);
                adIconImage = googleAdView.findViewById(R.id.iv_ad_icon);
                adTitleText = googleAdView.findViewById(R.id.tv_ad_title);
                adDescText = googleAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = googleAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                // The asset views are handed to the AdMob view before setNativeAd, so the native
                // ad is attached to views that are already in place and clicks on them count for
                // the ad.
                googleAdView.setHeadlineView(adTitleText);
                googleAdView.setImageView(adCoverImage);
                googleAdView.setBodyView(adDescText);
                googleAdView.setCallToActionView(adDownloadButton);
                googleAdView.setIconView(adIconImage);
                googleAdView.setNativeAd(resultItem.getNativeAppInstallAd());
                // Closing removes the ad view and hides the placeholder; the activity itself stays
                // open.
                adCloseButton = googleAdView.findViewById(R.id.iv_ad_close);
                if (adCloseButton != null) {
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(googleAdView);
                adCoverImage.setEnabled(false);
            } else if (resultItem.isState5()) {
                NativeContentAdView googleAdView = (NativeContentAdView)
                        activity.getLayoutInflater().inflate(R.layout.ad_mob_content_4, null);
                adRootView = googleAdView.findViewById(R.id.nca_ad_root);
                adContainerView = googleAdView.findViewById(R.id.ad_container);
                adCoverImage = googleAdView.findViewById(R.id.iv_ad_cover);
                adIconImage = googleAdView.findViewById(R.id.iv_ad_icon);
                adTitleText = googleAdView.findViewById(R.id.tv_ad_title);
                adDescText = googleAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = googleAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                googleAdView.setHeadlineView(adTitleText);
                googleAdView.setImageView(adCoverImage);
                googleAdView.setBodyView(adDescText);
                googleAdView.setCallToActionView(adDownloadButton);
                // Content ads take the small image as their logo view, where app-install ads above
                // take it as their icon view.
                googleAdView.setLogoView(adIconImage);
                googleAdView.setNativeAd(resultItem.getNativeContentAd());
                adCloseButton = googleAdView.findViewById(R.id.iv_ad_close);
                if (adCloseButton != null) {
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(googleAdView);
                adCoverImage.setEnabled(false);
            } else if (resultItem.isState1()) {
                FrameLayout fbAdView = (FrameLayout)
                        activity.getLayoutInflater().inflate(R.layout.ad_layout_4, null);
                // The ad-choice icon opens the ad-choices page in a browser; the fallback branch
                // hides this icon instead.
                ImageView adChoiceWidget = fbAdView.findViewById(R.id.iv_ad_choice);
                if (adChoiceWidget != null) {
                    adChoiceWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            AppUtils2.openBrowser(BoostResultActivity.this,
                                    "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }
                adRootView = fbAdView.findViewById(R.id.fl_ad_root);
                adContainerView = fbAdView.findViewById(R.id.ad_container);
                adCoverImage = fbAdView.findViewById(R.id.iv_ad_cover);
                adIconImage = fbAdView.findViewById(R.id.iv_ad_icon);
                adTitleText = fbAdView.findViewById(R.id.tv_ad_title);
                adDescText = fbAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = fbAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adCloseButton = fbAdView.findViewById(R.id.iv_ad_close);
                if (adCloseButton != null) {
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(fbAdView);
            } else if (resultItem.isState9()) {
                // createAdView builds the view from the ad's renderer, renderAdView fills it with
                // the ad's assets, and prepare registers the view with the native ad before it is
                // added to the placeholder.
                NativeAd moPubNativeAd = resultItem.getMoPubNativeAd();
                View adView = moPubNativeAd.createAdView(TheApplication.getInstance(), null);
                moPubNativeAd.renderAdView(adView);
                adRootView = adView.findViewById(R.id.fl_ad_root);
                adContainerView = adView.findViewById(R.id.ad_container);
                adCoverImage = adView.findViewById(R.id.iv_ad_cover);
                adIconImage = adView.findViewById(R.id.iv_ad_icon);
                adTitleText = adView.findViewById(R.id.tv_ad_title);
                adDescText = adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = adView.findViewById(R.id.btn_ad_download);
                moPubNativeAd.prepare(adView);
                adPlaceholder.addView(adView);
            } else if (resultItem.isState7()) {
                // Banner ads arrive already loaded and are added as they are; the per-view fields
                // keep their earlier values, which is why the load handler skips the per-view
                // animation for these states.
                MoPubView adView = resultItem.getMoPubView();
                adPlaceholder.addView(adView);
            } else if (resultItem.isState10()) {
                AdView adView = resultItem.getAdView();
                adPlaceholder.addView(adView);
            } else if (resultItem.isState6()) {
                // Interstitials are shown over the activity and nothing is added to the
                // placeholder; the load handler returns before any binding for these states.
                showAdmobInterstitial(resultItem);
            } else if (resultItem.isState8()) {
                showInterstitialAd(resultItem);
            } else if (resultItem.isState12()) {
                showMoPubInterstitial(resultItem);
            } else {
                // The fallback uses the same layout as state 1, but hides the ad-choice icon and
                // the subscript layout.
                FrameLayout googleAdView = (FrameLayout)
                        activity.getLayoutInflater().inflate(R.layout.ad_layout_4, null);
                ImageView adChoiceImage = googleAdView.findViewById(R.id.iv_ad_choice);
                if (adChoiceImage != null) {
                    adChoiceImage.setVisibility(View.GONE);
                }
                View subscriptLayout = googleAdView.findViewById(R.id.ad_layout_subscript);
                if (subscriptLayout != null) {
                    subscriptLayout.setVisibility(View.GONE);
                }
                adRootView = googleAdView.findViewById(R.id.fl_ad_root);
                adContainerView = googleAdView.findViewById(R.id.ad_container);
                adCoverImage = googleAdView.findViewById(R.id.iv_ad_cover);
                adIconImage = googleAdView.findViewById(R.id.iv_ad_icon);
                adTitleText = googleAdView.findViewById(R.id.tv_ad_title);
                adDescText = googleAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = googleAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adCloseButton = googleAdView.findViewById(R.id.iv_ad_close);
                if (adCloseButton != null) {
                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(googleAdView);
            }
        }
    }

    /**
     * Each interstitial is shown and its impression recorded right after with trackShow.
     */
    private void showMoPubInterstitial(AdInfo item) {
        item.getMoPubInterstitial().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), item);
    }

    private void showAdmobInterstitial(final AdInfo item) {
        item.getAdmobInterstitial().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), item);
    }

    private void showInterstitialAd(final AdInfo item) {
        item.getInterstitialAd().show();
        AdViewBinder.trackShow(TheApplication.getAppContext(), item);
    }

    /**
     * Registered in onCreate only when the boost value is not 100. It reacts only to clicks whose
     * ad position matches the shown ad, records the click and then calls handleItemDismissed.
     */
    private final EventSubscriber<AdClickEvent> processEventSubscriber =
            new EventSubscriber<AdClickEvent>() {
                @Override
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEventMainThread(final AdClickEvent eventParam) {
                    if (resultItem != null && resultItem.getAdPosition() == eventParam.getAdPosition()) {
                        AdViewBinder.trackClick(getApplicationContext(), resultItem);
                        handleItemDismissed();
                    }
                }
            };

    private final Object adLoadSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final AdLoadEvent event) {
            // The event's type carries the ad position it was loaded for; only 101 and 105 are
            // handled here.
            int adPosition = event.getType();
            if (adPosition == 101 || adPosition == 105) {
                // Unregisters on the first matching event, so a second load for either position
                // cannot replace the ad already shown.
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<NativeAdItem> items = event.getModules();
                AdModuleInfoBean moduleInfoBean = event.getAdModuleInfo();
                // Removes the ad from the cache because it is used up here.
                AdManager2.getInstance().removeAdFromCache(adPosition);
                if (items != null && items.size() > 0) {
                    // Only the first item of the module is used; the factory chooses the state,
                    // which then decides the presentation.
                    resultItem = AdFactory.create(adPosition, items.get(0), moduleInfoBean);
                    renderResultAd();
                    // If the factory returned null, renderResultAd did nothing and the method
                    // returns without marking the module as used.
                    if (resultItem == null) {
                        return;
                    }
                    // Interstitials were already shown by renderResultAd, so the module is marked
                    // used and no views are bound.
                    if (resultItem.isState6() || resultItem.isState8()
                            || resultItem.isState12()) {
                        AdManager.getInstance().onAdModuleUsed(moduleInfoBean);
                        return;
                    }
                    // Banners get no staggered view animation because their branches do not fill
                    // the view fields, and animating those fields would act on stale or null
                    // views.
                    if (resultItem != null && (resultItem.isState7() || resultItem.isState10())) {
                        bindAndShowAd(false);
                    } else {
                        bindAndShowAd(true);
                    }
                    handleResultReady();
                }
                // Also reached when the module has no items, so the module is marked used even
                // when no ad was shown.
                AdManager.getInstance().onAdModuleUsed(moduleInfoBean);
            }
        }
    };

    /**
     * The header slide-out always runs; the staggered rise of the individual ad views runs only
     * when animation is enabled.
     */
    private void animateResultViews(final boolean animationEnabled) {

        slideOutHeaderAndShowAd();
        if (animationEnabled) {
            // The order of this array sets the stagger order: cover first, download button last.
            final View[] animationViews = new View[]{adCoverImage, adIconImage, adTitleText,
                    adDescText, adDownloadButton};
            for (View itemView : animationViews) {
                // Hidden until each view's own animation begins, so none shows at its final place
                // before rising.
                itemView.setVisibility(View.INVISIBLE);
            }
            itemAnimators = new AnimatorSet[animationViews.length];
            for (int i = 0; i < animationViews.length; ++i) {
                final View animationView = animationViews[i];
                itemAnimators[i] = createFadeSlideAnimator(animationView);
                // Delays are i * 100 + 220 + 400 ms, which gives 620, 720, 820, 920 and 1020 ms
                // for the five views. The 400 ms equals the slide-out duration, so the views rise
                // after the placeholder has become visible.
                itemAnimators[i].setStartDelay(i * 100 + 220 + 400L);
                itemAnimators[i].start();
            }
        }
    }

    private void slideOutHeaderAndShowAd() {
        // GONE rather than INVISIBLE, so the header no longer takes up layout space.
        this.animationContainer.setVisibility(View.GONE);
        final int headerTranslationY = DensityUtil.dpToPx(189f);
        final int tipTranslationY = DensityUtil.dpToPx(187f);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                // At the end the tip block sits 189dp and the result text 187dp above their start,
                // for example 378px and 374px on a density of 2.
                tipLayout.setTranslationY(-headerTranslationY * value);
                resultContentText.setTranslationY(-tipTranslationY * value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The placeholder appears only once the header has moved away; an Animator also
                // calls onAnimationEnd after a cancel, so the ad is shown in that case too.
                adPlaceholder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animator.setDuration(400L);
        animator.start();
    }

    /**
     * Builds a 1500 ms set that fades the view from 0 to 1 while moving it from one screen height
     * below up to its resting place, with both parts sharing one interpolator.
     */
    private AnimatorSet createFadeSlideAnimator(final View item) {
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final AnimatorSet itemAnimator = new AnimatorSet();
        // The start offset is the full screen height in pixels, for example 1920 on a 1920px-high
        // screen, so each view begins off screen.
        item.setTranslationY(screenHeight);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(item, "translationY",
                item.getTranslationY(), 0);
        translateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                // Makes the view visible only when its motion begins, after the start delay set on
                // the surrounding set.
                item.setVisibility(View.VISIBLE);
            }

        });
        translateAnimator.setDuration(1500);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(item, "alpha", 0f, 1f);
        alphaAnimator.setDuration(1500);
        itemAnimator.setInterpolator(new BezierInterpolator(0f, 1f, 0f, 1f));
        // Plays the fade and the move together so both end at the same moment.
        itemAnimator.play(alphaAnimator).with(translateAnimator);
        return itemAnimator;
    }

    /**
     * Fills the ad's title, text, action, icon and cover, marks it shown, registers its click
     * views according to the remote click-area setting, runs the animations and records the
     * impression.
     */
    private void bindAndShowAd(final boolean animationEnabled) {
        if (resultItem != null) {
            final Context appContext = getApplicationContext();
            AdViewBinder.bindTitle(resultItem, adTitleText);
            AdViewBinder.setContent(resultItem, adDescText);
            AdViewBinder.bindAction(resultItem, adDownloadButton);
            AdViewBinder.loadIcon(appContext, resultItem, adIconImage);
            AdViewBinder.bindCover(appContext, resultItem, adCoverImage);
            AdViewBinder.markShown(resultItem);
            ClickAreaConfig clickAreaConfig = RemoteConfigManager.getInstance().getClickAreaConfig();
            // Defaults to 1 when no click-area config exists, so the ad's own views stay
            // clickable.
            int switchStatus = 1;
            if (clickAreaConfig != null) {
                switchStatus = clickAreaConfig.getSwitch(resultItem.getAdPosition());
            }
            // 2 also makes the ad root clickable, 1 only the ad's own views
            if (switchStatus == 2) {
                AdViewBinder.registerClickViews(appContext, resultItem, resultItem.getAdPosition(),
                        adContainerView, adCoverImage, adIconImage, adDescText,
                        adTitleText, adDownloadButton, adRootView);
            } else if (switchStatus == 1) {
                AdViewBinder.registerClickViews(appContext, resultItem, resultItem.getAdPosition(),
                        adContainerView, adCoverImage, adIconImage, adDescText,
                        adTitleText, adDownloadButton);
            }
            // The views are bound before animating, so each one rises with its content already in
            // place.
            animateResultViews(animationEnabled);
            AdViewBinder.trackShow(getApplicationContext(), resultItem);
        }
    }

    /**
     * Reports that the result screen was reached: entrance 2 uploads a ReportEvent with a fixed
     * operate id, entrance 3 reports through BoostReporter, and every other entrance sends
     * nothing.
     */
    private void sendEntranceStats() {
        final ReportEvent event = ReportEvent.create();
        switch (entranceType) {
            case 2:
                event.operateId = "f000_syboost_end";
                Analytics.upload(event);
                break;
            case 3:
                BoostReporter.report("f000_power_jgplay");
                break;
            default:
                break;
        }
    }

    /**
     * The action code is "1" for the back button, "2" for the system back key and "3" for home.
     * Entrance 2 stores it in the event's entrance field, while entrance 3 sends a fixed id
     * whatever the action.
     */
    private void sendEntranceActionStats(final String action) {
        final ReportEvent event = ReportEvent.create();
        switch (entranceType) {
            case 2:
                event.operateId = "f000_syboost_end";
                event.entrance = action;
                Analytics.upload(event);
                break;
            case 3:
                BoostReporter.report("f000_power_tuic");
                break;
            default:
                break;
        }
    }

    private void handleItemDismissed() {
        ReportEvent.create();
        switch (entranceType) {
            default:
                break;
        }
    }

    private void handleResultReady() {
        ReportEvent.create();
        switch (entranceType) {
            default:
                break;
        }
    }
}
