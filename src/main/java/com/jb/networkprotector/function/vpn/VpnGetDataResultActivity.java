/*
 * Shows a result screen for granted free data, reading the amount, unit, entrance and ad entrance
 * from the launching intent. When the window first gains focus, the amount animates in. Once that
 * text animation ends, a cached ad for the ad entrance is requested through an EventBus
 * subscriber. When the matching event arrives, a slot is built from its first module, and
 * addAdView either fills a native layout, adds a banner view to the container, or shows an
 * interstitial; non-interstitial ads slide in while the amount text moves up. A second subscriber
 * counts clicks on the current ad, and the close icon and Back are each ignored until their own
 * flag is set.
 */
package com.jb.networkprotector.function.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClickFilter;
import unnamed.AdClickEvent;
import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.AppUtils2;
import unnamed.ClickAreaConfig;
import unnamed.DensityUtils;
import unnamed.MainThreadSubscriber;
import unnamed.RemoteConfigManager;

public class VpnGetDataResultActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Null until adLoadSubscriber builds a slot; the click subscriber compares incoming events
     * against its ad source.
     */
    private AdSlot currentAd;
    /**
     * Ad entrance id from the intent; it selects the cache entry in loadAd and filters which
     * AdModuleWrapper events are accepted.
     */
    private int adEntrance;
    private RelativeLayout rootLayout;
    private TextView fakeDataText;
    private TextView fakeCongratulationText;
    private ImageView topStarImage;
    private ImageView bottomStarImage;
    private ImageView rightStarImage;
    private ImageView ribbonImage;
    private TextView freeDataText;
    private TextView oldDataText;
    private TextView congratulationText;
    private FrameLayout adContainer;
    private RelativeLayout normalLayout;
    private ImageView closeIcon;
    private ValueAnimator starPulseAnimator;
    private ValueAnimator textFadeAnimator;
    private ValueAnimator adSlideAnimator;
    /**
     * Lets the animations start only on the first focus gain, so later focus changes, such as
     * returning from an interstitial, do not restart them.
     */
    private boolean firstFocus = true;
    /**
     * Set once an ad has finished appearing; onBackPressed ignores Back until then.
     */
    private boolean adShown;
    private String dataUnit;
    private float freeDataNumber;
    private boolean fromTimeCheck;
    /**
     * Set when the text fade ends; the close icon does nothing before that.
     */
    private boolean animationFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_get_data_result);
        bindViews();
        Intent intent = getIntent();
        this.dataUnit = intent.getStringExtra("free_data_unit");
        this.freeDataNumber = intent.getFloatExtra("free_data_number", 0f);
        this.fromTimeCheck = "time_check".equals(intent.getStringExtra("free_data_entrance"));
        // The literal is only the fallback used when the extra is absent.
        this.adEntrance = intent.getIntExtra("free_data_ad_entrance", 116);

        // For the time-check entrance, three units are split out. With 10 and "MB", the main text
        // is formatted from 7.0 and MB, and the second text reads "3MB". Every other entrance
        // hides the second text and shows the whole amount.
        if (fromTimeCheck) {
            // Both branches build the animators here, because onWindowFocusChanged starts them and
            // expects them to exist.
            setupAnimators();
            this.freeDataText.setText(getString(R.string.ds_format, freeDataNumber - 3f, dataUnit));
            this.oldDataText.setText("3" + dataUnit);
        } else {
            this.oldDataText.setVisibility(View.GONE);
            setupAnimators();
            this.freeDataText.setText(getString(R.string.ds_format, freeDataNumber, dataUnit));
        }
        setupListeners();
    }

    private void setupListeners() {
        closeIcon.setOnClickListener(this);
    }

    /**
     * The stars pulse forever, reversing every 800 ms. Top and bottom scale with the value while
     * the right star scales with 1 minus it, so at 0.25 the first two are at quarter size and the
     * right one at three quarters.
     */
    private void setupAnimators() {
        // star scale animation
        starPulseAnimator = ValueAnimator.ofFloat(0, 1);
        starPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topStarImage.setScaleX(value);
                topStarImage.setScaleY(value);
                bottomStarImage.setScaleX(value);
                bottomStarImage.setScaleY(value);
                rightStarImage.setScaleX(1 - value);
                rightStarImage.setScaleY(1 - value);
            }
        });
        starPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starPulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        starPulseAnimator.setDuration(800);

        // The 30 dp offset is converted to pixels once, and the update listener below captures it.
        final int offset = DensityUtils.dpToPx(30);
        // text change offset, alpha animation
        textFadeAnimator = ValueAnimator.ofFloat(0.1f, 1);

        // The value runs from 0.1 to 1, so both texts start 0.9 of the offset below their place at
        // 10 percent alpha. They end in place and fully opaque; with a 90 px offset the start
        // shift is 81 px.
        textFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                freeDataText.setTranslationY((1 - value) * offset);
                oldDataText.setTranslationY((1 - value) * offset);
                freeDataText.setAlpha(value);
                oldDataText.setAlpha(value);
            }
        });
        // The ad request starts only after the text has settled, and the same moment enables the
        // close icon.
        textFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationFinished = true;
                loadAd();
            }
        });
        textFadeAnimator.setDuration(1000);
    }

    private void bindViews() {
        this.rootLayout = (RelativeLayout) findViewById(R.id.rl_get_data_root);
        this.fakeDataText = (TextView) findViewById(R.id.tv_free_data_fake);
        this.fakeCongratulationText = (TextView) findViewById(R.id.tv_congratulation_fake);
        this.topStarImage = (ImageView) findViewById(R.id.iv_start_top);
        this.bottomStarImage = (ImageView) findViewById(R.id.iv_start_bottom);
        this.rightStarImage = (ImageView) findViewById(R.id.iv_start_right);
        this.ribbonImage = (ImageView) findViewById(R.id.iv_color_ribbon);
        this.freeDataText = (TextView) findViewById(R.id.tv_free_data);
        this.oldDataText = (TextView) findViewById(R.id.tv_old_data_number);
        this.congratulationText = (TextView) findViewById(R.id.tv_congratulation);
        this.adContainer = (FrameLayout) findViewById(R.id.fl_ad_container);
        this.normalLayout = (RelativeLayout) findViewById(R.id.rl_normal_get_data);
        this.closeIcon = (ImageView) findViewById(R.id.iv_close_icon);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Animations start here rather than in onCreate so they run once the window is visible.
        if (hasFocus && firstFocus) {
            starPulseAnimator.start();
            textFadeAnimator.start();
            firstFocus = false;
        }
    }

    /**
     * The subscriber is registered before the cache call so an event for this entrance can reach
     * it, and the isRegistered check prevents a double registration. If the cache has no ad,
     * nothing is requested, and the subscriber stays registered until onDestroy.
     */
    public void loadAd() {
        if (!EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().register(adLoadSubscriber);
        }
        AdManager2 instance = AdManager2.getInstance();
        if (instance.hasAdInCache(adEntrance)) {
            instance.getAdFromCache(adEntrance);
        }
    }

    /**
     * Each branch fills the local view references it can find; the shared tracking and click
     * registration below then use them. The banner and interstitial branches leave them null.
     */
    private void addAdView(AdSlot adSlot, boolean withAnimation) {
        // The container is hidden while it is filled. A null slot leaves it hidden and adShown
        // unchanged.
        adContainer.setVisibility(View.INVISIBLE);
        if (adSlot != null) {
            View adView = null;
            TextView adCallToAction = null;
            TextView adBody = null;
            TextView adHeadline = null;
            ImageView adCover = null;
            ImageView adIcon = null;
            View adClickView = null;
            // Asset views are registered with the NativeAppInstallAdView before setNativeAd, as
            // the Google Mobile Ads SDK requires. The close button only hides the container and
            // leaves adShown as it was.
            if (adSlot.isState4()) {
                NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_mob_app_for_vpn_get_data_result, null);
                adView = nativeAppInstallAdView.findViewById(R.id.nca_ad_root);
                adClickView = nativeAppInstallAdView.findViewById(R.id.ad_container);
                adIcon = (ImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_icon);
                adCover = (ImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_cover);
                adHeadline = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_title);
                adBody = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_desc);
                adCallToAction = (TextView) nativeAppInstallAdView.findViewById(R.id.btn_ad_download);
                adCallToAction.setText(getResources().getString(R.string.ad_install_now));
                View adClose = nativeAppInstallAdView.findViewById(R.id.iv_ad_close);
                if (adClose != null) {
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adContainer.setVisibility(View.GONE);
                        }
                    });
                }
                nativeAppInstallAdView.setHeadlineView(adHeadline);
                nativeAppInstallAdView.setBodyView(adBody);
                nativeAppInstallAdView.setCallToActionView(adCallToAction);
                nativeAppInstallAdView.setIconView(adIcon);
                nativeAppInstallAdView.setNativeAd(adSlot.getNativeAppInstallAd());
                adContainer.addView(nativeAppInstallAdView);
            } else if (adSlot.isState5()) {
                NativeContentAdView nativeContentAdView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_mob_content_for_vpn_get_data_result, null);
                adView = nativeContentAdView.findViewById(R.id.nca_ad_root);
                adClickView = nativeContentAdView.findViewById(R.id.ad_container);
                adIcon = ((ImageView) nativeContentAdView.findViewById(R.id.iv_ad_icon));
                adCover = (ImageView) nativeContentAdView.findViewById(R.id.iv_ad_cover);
                adHeadline = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_title);
                adBody = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_desc);
                adCallToAction = (TextView) nativeContentAdView.findViewById(R.id.btn_ad_download);
                adCallToAction.setText(getResources().getString(R.string.ad_install_now));
                View adClose = nativeContentAdView.findViewById(R.id.iv_ad_close);
                if (adClose != null) {
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adContainer.setVisibility(View.GONE);
                        }
                    });
                }
                nativeContentAdView.setHeadlineView(adHeadline);
                nativeContentAdView.setBodyView(adBody);
                nativeContentAdView.setCallToActionView(adCallToAction);
                nativeContentAdView.setLogoView(adIcon);
                nativeContentAdView.setNativeAd(adSlot.getNativeContentAd());
                adContainer.addView(nativeContentAdView);
            } else if (adSlot.isState9()) {
                NativeAd nativeAd = adSlot.getMoPubNativeAd();
                View moPubAdView = nativeAd.createAdView(TheApplication.getInstance(), null);
                nativeAd.renderAdView(moPubAdView);
                adView = moPubAdView.findViewById(R.id.fl_ad_root);
                adClickView = moPubAdView.findViewById(R.id.ad_container);
                adIcon = (ImageView) moPubAdView.findViewById(R.id.iv_ad_icon);
                adCover = (ImageView) moPubAdView.findViewById(R.id.iv_ad_cover);
                adHeadline = (TextView) moPubAdView.findViewById(R.id.tv_ad_title);
                adBody = (TextView) moPubAdView.findViewById(R.id.tv_ad_desc);
                adCallToAction = (TextView) moPubAdView.findViewById(R.id.btn_ad_download);
                View adClose = moPubAdView.findViewById(R.id.iv_ad_close);
                if (adClose != null) {
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adContainer.setVisibility(View.GONE);
                        }
                    });
                }
                ImageView adFlat = (ImageView) moPubAdView.findViewById(R.id.iv_ad_flat);
                if (adFlat != null) {
                    adFlat.setVisibility(View.GONE);
                }
                ImageView adChoice = (ImageView) moPubAdView.findViewById(R.id.iv_ad_choice);
                if (adChoice != null) {
                    adChoice.setVisibility(View.GONE);
                }
                nativeAd.prepare(moPubAdView);
                adContainer.addView(moPubAdView);
            } else if (adSlot.isState7()) {
                MoPubView moPubView = adSlot.getMoPubView();
                adContainer.addView(moPubView);

            } else if (adSlot.isState10()) {
                AdView bannerAdView = adSlot.getAdView();
                adContainer.addView(bannerAdView);
            } else if (adSlot.isState1()) {
                FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_for_vpn_get_data_result, null);
                ImageView adChoice = (ImageView) layout.findViewById(R.id.iv_ad_choice);
                if (adChoice != null) {
                    adChoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils2.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }
                adView = layout.findViewById(R.id.fl_ad_root);
                adClickView = layout.findViewById(R.id.ad_container);
                adIcon = (ImageView) layout.findViewById(R.id.iv_ad_icon);
                adCover = (ImageView) layout.findViewById(R.id.iv_ad_cover);
                adHeadline = (TextView) layout.findViewById(R.id.tv_ad_title);
                adBody = (TextView) layout.findViewById(R.id.tv_ad_desc);
                adCallToAction = (TextView) layout.findViewById(R.id.btn_ad_download);
                if (adCallToAction != null) {
                    adCallToAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                }
                View adClose = layout.findViewById(R.id.iv_ad_close);
                if (adClose != null) {
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adContainer.setVisibility(View.GONE);
                        }
                    });
                }
                adContainer.addView(layout);
            } else if (adSlot.isState6()) {
                showInterstitialAd(adSlot);
            } else if (adSlot.isState8()) {
                showFullScreenAd(adSlot);
            } else if (adSlot.isState12()) {
                showDialogAd(adSlot);
            } else {
                // Any other slot type uses the same layout as the isState1 branch, with the
                // ad-choice icon hidden instead of made clickable.
                FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout_for_vpn_get_data_result, null);
                ImageView adChoice = (ImageView) layout.findViewById(R.id.iv_ad_choice);
                if (adChoice != null) {
                    adChoice.setVisibility(View.GONE);
                }
                adView = layout.findViewById(R.id.fl_ad_root);
                adClickView = layout.findViewById(R.id.ad_container);
                adIcon = (ImageView) layout.findViewById(R.id.iv_ad_icon);
                adCover = (ImageView) layout.findViewById(R.id.iv_ad_cover);
                adHeadline = (TextView) layout.findViewById(R.id.tv_ad_title);
                adBody = (TextView) layout.findViewById(R.id.tv_ad_desc);
                adCallToAction = (TextView) layout.findViewById(R.id.btn_ad_download);
                if (adCallToAction != null) {
                    adCallToAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                }
                View adClose = layout.findViewById(R.id.iv_ad_close);
                if (adClose != null) {
                    adClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adContainer.setVisibility(View.GONE);
                        }
                    });
                }
                adContainer.addView(layout);
            }

            // These run for every branch of a non-null slot, including those that left the views
            // null.
            AdTracker.bindTitle(adSlot, adHeadline);
            AdTracker.setContent(adSlot, adBody);
            AdTracker.bindAction(adSlot, adCallToAction);
            AdTracker.loadIcon(TheApplication.getAppContext(), adSlot, adIcon);
            AdTracker.bindCover(TheApplication.getAppContext(), adSlot, adCover);
            AdTracker.markShown(adSlot);

            // The click-area switch comes from remote config per ad position and defaults to 1
            // when there is no config. A value of 2 also makes the ad root clickable, 1 limits
            // clicks to the container and asset views, and any other value registers no click
            // views.
            ClickAreaConfig clickAreaConfig = RemoteConfigManager.getInstance().getClickAreaConfig();
            int clickAreaSetting;
            if (clickAreaConfig != null) {
                clickAreaSetting = clickAreaConfig.getSwitch(adSlot.getAdPosition());
            } else {
                clickAreaSetting = 1;
            }
            if (clickAreaSetting == 2) {
                AdTracker.registerClickViews(TheApplication.getAppContext(), adSlot, adSlot.getAdPosition(), adClickView
                        , adCover, adIcon, adBody, adHeadline, adCallToAction, adView);
            } else if (clickAreaSetting == 1) {
                AdTracker.registerClickViews(TheApplication.getAppContext(), adSlot, adSlot.getAdPosition(), adClickView
                        , adCover, adIcon, adBody, adHeadline, adCallToAction);
            }

            if (withAnimation) {
                showAdAnimated();
            } else {
                adContainer.setVisibility(View.VISIBLE);
                adShown = true;
            }
        }
    }

    /**
     * Only the MoPub interstitial path records a show here; its caller tracks the other types.
     */
    private void showDialogAd(final AdSlot adSlot) {
        adSlot.getMoPubInterstitial().show();
        AdTracker.trackShow(TheApplication.getAppContext(), adSlot);
    }

    private void showInterstitialAd(final AdSlot adSlot) {
        adSlot.getAdmobInterstitial().show();
    }

    private void showFullScreenAd(final AdSlot adSlot) {
        adSlot.getInterstitialAd().show();
    }

    /**
     * Builds a new slide animator on each call, then starts it.
     */
    public void showAdAnimated() {
        setupSlideAnimator();
        this.adSlideAnimator.start();
    }

    private void setupSlideAnimator() {
        // This second text is given the full amount, without the time-check split.
        this.fakeDataText.setText(getString(R.string.ds_format, freeDataNumber, dataUnit));
        // Converts the two upward travel distances to pixels, one for each text.
        final int offset = DensityUtils.dpToPx(299);
        final int offset2 = DensityUtils.dpToPx(334);

        adSlideAnimator = ValueAnimator.ofFloat(0, 1);

        // Each frame moves the amount texts up in proportion to the value and fades the container
        // in with it. For example, at 0.5 the main text has risen half of the 299 dp distance. The
        // scale factors are the same on every frame.
        adSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                freeDataText.setTranslationY(-offset * value);
                oldDataText.setTranslationY(-offset2 * value);
                freeDataText.setScaleX(0.61904764f);
                freeDataText.setScaleY(0.61904764f);
                oldDataText.setScaleX(0.6086956f);
                oldDataText.setScaleY(0.6086956f);
                adContainer.setAlpha(value);
            }
        });

        // At the start, the container becomes visible at zero alpha and the stars, ribbon and
        // congratulation text are hidden. adShown is set only at the end, so Back stays blocked
        // for the whole slide.
        adSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                adShown = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                adContainer.setAlpha(0);
                adContainer.setVisibility(View.VISIBLE);
                rightStarImage.setVisibility(View.GONE);
                bottomStarImage.setVisibility(View.GONE);
                topStarImage.setVisibility(View.GONE);
                ribbonImage.setVisibility(View.GONE);
                congratulationText.setVisibility(View.GONE);
            }
        });
        adSlideAnimator.setDuration(1000);
    }

    /**
     * Events for other entrances are ignored. The first matching one unregisters this subscriber
     * and removes the cached ad, so later events are not handled. If the module list is null or
     * empty, no slot is created.
     */
    private final MainThreadSubscriber<AdModuleWrapper> adLoadSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper event) {
            int adEntrance = event.getType();
            if (VpnGetDataResultActivity.this.adEntrance == adEntrance) {
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<AdContainer> adContainer = event.getModules();
                AdModuleInfoBean adInfoBean = event.getAdModuleInfo();
                AdManager2.getInstance().removeAdFromCache(adEntrance);
                if (adContainer != null && adContainer.size() > 0) {
                    // Registered each time a slot is created and unregistered in onDestroy;
                    // a second registration of the same subscriber would be rejected by EventBus.
                    EventBus.getDefault().register(adStateSubscriber);

                    currentAd = AdFactory.create(adEntrance, adContainer.get(0), adInfoBean);
                    // The three interstitial slot types are shown without the slide animation.
                    boolean needAnimation = !(currentAd.isState6() || currentAd.isState8() || currentAd.isState12());
                    addAdView(currentAd, needAnimation);
                    // The MoPub interstitial records its own show in showDialogAd.
                    if (!currentAd.isState12()) {
                        AdTracker.trackShow(TheApplication.getAppContext(), currentAd);
                    }
                    // The module info is reported as used after the slot is built and shown.
                    AdManager.getInstance().onAdModuleUsed(adInfoBean);
                }
            }
        }
    };

    /**
     * A click is counted only when an ad is current and the event's ad source equals that ad's
     * source by ==.
     */
    private final MainThreadSubscriber<AdClickEvent> adStateSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (currentAd != null && currentAd.getAdSource() == event.getAdSource()) {
                AdTracker.trackClick(TheApplication.getAppContext(), currentAd);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both subscribers are released here; this covers the activity being closed before
        // an ad event arrives.
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().unregister(adLoadSubscriber);
        }
        if (EventBus.getDefault().isRegistered(adStateSubscriber)) {
            EventBus.getDefault().unregister(adStateSubscriber);
        }
        // The star pulse repeats forever, so it is cancelled here. The text and slide animators
        // have fixed durations.
        if (starPulseAnimator != null) {
            starPulseAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // ClickFilter.isFastClick drops rapid repeat taps for the same view id before any action
        // runs.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close_icon:
                // Before the text fade ends, tapping close does nothing.
                if (animationFinished) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until adShown is set by the slide animation's end or by addAdView's
        // non-animated path.
        if (adShown) {
            super.onBackPressed();
        }
    }

}
