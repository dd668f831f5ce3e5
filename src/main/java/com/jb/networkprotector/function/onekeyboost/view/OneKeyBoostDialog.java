/*
 * Result screen for a boost. It plays the clean animation, shows a value passed in the intent,
 * then scales in a bottom panel, and only after that registers for ad events. When an ad load for
 * requestCode arrives, the screen inflates a layout for that ad kind and binds it. It then runs a
 * 600 ms animation that widens the panel, slides the lower layout down and fades the ad in, and
 * finally reveals the close button. Control runs in a fixed order: onAnimEnd, startScaleAnimation,
 * registerSubscribers, adLoadSubscriber, inflateAdView, bindAdViews, startProgressAnimation.
 * adInfo and the ad view fields are shared across these steps.
 */
package com.jb.networkprotector.function.onekeyboost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.onekeyboost.anim.CommonCleanAnimView;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.AppUtils;
import unnamed.MainThreadSubscriber;
import unnamed.ViewSizeUtils;

public class OneKeyBoostDialog extends BaseActivity {
    private CommonCleanAnimView animView;
    private TextView valueText;
    private View bottomValueLayout;
    private View bottomValueSubLayout;
    private View adContainer;
    private ImageView adHead;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDetail;
    private TextView adAction;
    private View bottomFullLayout;
    private View closeButton;
    private LinearLayout adViewGroup;
    private AnimatorSet showAnimSet;
    private AnimatorSet mainAnimSet;
    private ObjectAnimator adAlphaAnimator;
    /**
     * Ad type code, used both to pick this screen's load events and as the key for AdManager2's
     * cache.
     */
    private final int requestCode = 101;
    /**
     * Counts a click only when the event's ad source matches the ad being shown. adInfo is null
     * until an ad has loaded, so clicks before that are not tracked.
     */
    private final MainThreadSubscriber<AdClickEvent> adEventSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent adClickEvent) {
            if (adInfo != null && adInfo.getAdSource() == adClickEvent.getAdSource()) {
                AdTracker.trackClick(TheApplication.getAppContext(), adInfo);
            }
        }
    };
    /**
     * Set from the first delivered AdContainer and read by inflateAdView, bindAdViews and the
     * click subscriber.
     */
    private AdSlot adInfo;
    /**
     * Acts only on wrappers whose type equals requestCode; other ad loads on the bus are ignored
     * here.
     */
    private final MainThreadSubscriber<AdModuleWrapper> adLoadSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper wrapper) {
            int type = wrapper.getType();
            if (type == requestCode) {
                // Handles one matching delivery: before anything else, the subscriber removes
                // itself from EventBus.getDefault() if it is registered there.
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<AdContainer> modules = wrapper.getModules();
                AdModuleInfoBean adModuleInfo = wrapper.getAdModuleInfo();
                AdManager2.getInstance().removeAdFromCache(type);
                // With a null or empty module list, no ad view is built, but the progress
                // animation below still runs and the module is still reported as used.
                if (modules != null && modules.size() > 0) {
                    AdContainer adContainer = modules.get(0);
                    adInfo = AdFactory.create(type, adContainer, adModuleInfo);
                    inflateAdView();
                    bindAdViews();
                }

                // This is the only place the progress animation starts, so the panel expansion and
                // the close button both wait for a matching load event.
                startProgressAnimation();
                AdManager.getInstance().onAdModuleUsed(adModuleInfo);

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_outter_clean);
        animView = (CommonCleanAnimView) findViewById(R.id.layout_outter_clean_anim_view);
        valueText = (TextView) findViewById(R.id.layout_outter_clean_value);
        bottomValueLayout = findViewById(R.id.layout_outter_clean_bottom_value_ll);
        bottomValueSubLayout = findViewById(R.id.layout_outter_clean_bottom_value_sub_ll);
        bottomFullLayout = findViewById(R.id.layout_outter_clean_bottom_full_ll);
        adViewGroup = (LinearLayout) findViewById(R.id.layout_outter_clean_outter_view_ad);
        closeButton = findViewById(R.id.layout_outter_clean_close);
        // The button stays hidden until mainAnimSet ends; the close icon inside the ad, when there
        // is one, is the other way to finish.
        closeButton.setVisibility(View.GONE);


        // The end of the clean animation drives the rest of the screen; onAnimStart does nothing.
        animView.setOnAnimatorAction(new CommonCleanAnimView.OnAnimatorAction() {
            @Override
            public void onAnimStart() {

            }

            @Override
            public void onAnimEnd() {
                // The value text comes from the "clean_result_value" extra; with no extras, the
                // text keeps whatever the layout set.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String strNum = extras.getString("clean_result_value");
                    valueText.setText(strNum);
                }

                startScaleAnimation();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no ad event reaches this activity after it is destroyed. The
        // animators are then cancelled so their update listeners stop touching its views; the
        // scale-in loses its listener first, as its end would register the subscribers again.
        unregisterSubscribers();
        if (showAnimSet != null) {
            showAnimSet.removeAllListeners();
            showAnimSet.cancel();
        }
        if (mainAnimSet != null) {
            mainAnimSet.cancel();
        }
        if (adAlphaAnimator != null) {
            adAlphaAnimator.cancel();
        }

        super.onDestroy();
    }


    /**
     * Scales the bottom value panel from 0 to full size over 320 ms. The ad subscribers are
     * registered only when this ends, so the ad request waits until the panel is shown.
     */
    private void startScaleAnimation() {
        if (showAnimSet == null) {
            showAnimSet = new AnimatorSet();
        }
        ObjectAnimator bottomAnimX = ObjectAnimator.ofFloat(bottomValueLayout, View.SCALE_X, 0.0F, 1.0F);
        ObjectAnimator bottomAnimY = ObjectAnimator.ofFloat(bottomValueLayout, View.SCALE_Y, 0.0F, 1.0F);

        showAnimSet.setDuration(320);
        showAnimSet.setInterpolator(new LinearInterpolator());
        showAnimSet.play(bottomAnimX).with(bottomAnimY);
        showAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                registerSubscribers();
            }
        });
        showAnimSet.start();
    }

    /**
     * Grows the inner value layout to 1.4x, widens the panel to screen width and 125 dp tall, and
     * slides the lower layout down, all in one linear 600 ms set, while the ad group fades in on
     * its own timer.
     */
    private void startProgressAnimation() {
        if (mainAnimSet == null) {
            mainAnimSet = new AnimatorSet();
        }
        if (adAlphaAnimator == null) {
            adAlphaAnimator = ObjectAnimator.ofFloat(adViewGroup, View.ALPHA, 0.0F, 1.0F);
        }

        ObjectAnimator bottomAnimX = ObjectAnimator.ofFloat(bottomValueSubLayout, View.SCALE_X, 1.0F, 1.4F);
        ObjectAnimator bottomAnimY = ObjectAnimator.ofFloat(bottomValueSubLayout, View.SCALE_Y, 1.0F, 1.4F);

        final int screenWidth = TheApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // Final panel height in pixels, for example 250 px at density 2.
        final int startHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0F, getResources().getDisplayMetrics());
        final int parentHeight = findViewById(R.id.layout_outter_clean_root).getHeight();
        int targetHeight = 0;
        // The banner branches of inflateAdView store the group's height in its tag. For other ads,
        // the group is measured with unspecified specs (0, 0) to get its natural height.
        if (adViewGroup.getTag() == null) {
            adViewGroup.measure(0, 0);
            targetHeight = adViewGroup.getMeasuredHeight();
        }else{
            targetHeight = (Integer)adViewGroup.getTag();
        }

        final float startFullY = bottomFullLayout.getY();
        // Worked example: parentHeight 1800, startFullY 1000, ad group y 50, targetHeight 300, 125
        // dp = 250 and 67 dp = 134 give 1800 - 1050 - 300 - 116 = 334 px of travel.
        final int toMoveDistance = (int) (parentHeight
                - (startFullY + adViewGroup.getY())
                - targetHeight
                - (startHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 67.0F, getResources().getDisplayMetrics()))
        );


        final ValueAnimator progressAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Width and height grow together from 0. For example, at fraction 0.5 with a 1080
                // px screen and a 250 px startHeight, the panel is 540 x 125 px.
                int newWidth = (int) (screenWidth * fraction);
                int newHeight = (int) (startHeight * fraction);

                ViewGroup.LayoutParams layoutParams = bottomValueLayout.getLayoutParams();
                layoutParams.width = newWidth;
                layoutParams.height = newHeight;
                bottomValueLayout.setLayoutParams(layoutParams);

                // Moves linearly from startFullY at fraction 0 to startFullY + toMoveDistance at
                // fraction 1.
                bottomFullLayout.setY(startFullY + toMoveDistance * fraction);
            }
        });

        adAlphaAnimator.setDuration(240);
        adAlphaAnimator.setInterpolator(new LinearInterpolator());

        // The set's duration overrides each child's own, so both scale animators and progressAnim
        // run for 600 ms.
        mainAnimSet.setDuration(600);
        mainAnimSet.setInterpolator(new LinearInterpolator());
        mainAnimSet.play(bottomAnimX).with(bottomAnimY).with(progressAnim);
        mainAnimSet.start();

        //show close button
        mainAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // A 360 ms delay plus a 240 ms fade ends the ad fade at 600 ms, together with mainAnimSet.
        adAlphaAnimator.setStartDelay(360);
        adAlphaAnimator.start();

    }


    /**
     * Called when the scale-in ends. Both subscribers are registered before the cache is read, so
     * a load event produced by that read already has a receiver.
     */
    public void registerSubscribers() {
        if (!TheApplication.getEventBus().isRegistered(adEventSubscriber)) {
            TheApplication.getEventBus().register(adEventSubscriber);
        }
        if (!TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().register(adLoadSubscriber);
        }
        // Asks for the cached ad only when one is held for requestCode; otherwise nothing is
        // requested here.
        if (AdManager2.getInstance().hasAdInCache(requestCode)) {
            AdManager2.getInstance().getAdFromCache(requestCode);
        }
    }

    /**
     * Each subscriber is removed only if it is registered, so repeated calls do nothing more.
     */
    private void unregisterSubscribers() {
        if (TheApplication.getEventBus().isRegistered(adEventSubscriber)) {
            TheApplication.getEventBus().unregister(adEventSubscriber);
        }
        if (TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().unregister(adLoadSubscriber);
        }
    }

    /**
     * Must follow inflateAdView, which assigns the view fields used here. Texts and images are
     * filled, and the ad is marked shown, before the click views are registered and the show is
     * tracked.
     */
    private void bindAdViews() {
        if (adInfo != null) {
            Context appContext = TheApplication.getAppContext();
            AdTracker.bindTitle(adInfo, adTitle);
            AdTracker.setContent(adInfo, adDetail);
            AdTracker.bindAction(adInfo, adAction);

            AdTracker.loadIcon(appContext, adInfo, adIcon);
            AdTracker.bindCover(appContext, adInfo, adHead);
            AdTracker.markShown(adInfo);

            AdTracker.registerClickViews(appContext, adInfo, adInfo.getAdPosition(), adContainer, adHead, adIcon, adDetail, adTitle, adAction);
            AdTracker.trackShow(TheApplication.getAppContext(), adInfo);
        }
    }

    /**
     * Replaces adViewGroup's children with one view chosen by adInfo's isState checks, tested in
     * order; if none matches, the group is left empty. The native branches assign the shared ad
     * view fields, and the two banner branches store the group height in its tag.
     */
    private void inflateAdView() {
        if (adInfo != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            adViewGroup.removeAllViews();
            // Stays null in the banner branches, so no close listener is attached for them.
            ImageView iv_wifi_state_ad_close = null;
            if (adInfo.isState4()) {
                // admob install ad
                NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_app_install, adViewGroup, false);

                adContainer = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                // The first four branches set the same call-to-action string; the MoPub native
                // branch does not set it.
                adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                iv_wifi_state_ad_close = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
                // The asset views are registered with the AdMob view before setNativeAd gives it
                // the ad.
                adView.setHeadlineView(adTitle);
                adView.setImageView(adHead);
                adView.setBodyView(adDetail);
                adView.setCallToActionView(adAction);
                adView.setIconView(adIcon);
                adView.setNativeAd(adInfo.getNativeAppInstallAd());
                adViewGroup.addView(adView);

            } else if (adInfo.isState5()) {
                // admob content ad
                NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_content, adViewGroup, false);

                adContainer = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                iv_wifi_state_ad_close = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
                adView.setHeadlineView(adTitle);
                adView.setImageView(adHead);
                adView.setBodyView(adDetail);
                adView.setCallToActionView(adAction);
                adView.setLogoView(adIcon);
                adView.setNativeAd(adInfo.getNativeContentAd());
                adViewGroup.addView(adView);
            } else if (adInfo.isState1()) {
                // facebook ad
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, adViewGroup, false);
                // Tapping the choice icon opens an ad choices web page through AppUtils.openUrl.
                ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (choiceView != null) {
                    choiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adContainer = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                iv_wifi_state_ad_close = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adViewGroup.addView(adView);
            } else if (adInfo.isState2()) {
                // same layout as the facebook ad, without the ad choice and flat marks
                FrameLayout adView = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, adViewGroup, false);
                ImageView choiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (choiceView != null) {
                    choiceView.setVisibility(View.GONE);
                }
                View flatView = adView.findViewById(R.id.iv_ad_flat);
                flatView.setVisibility(View.GONE);

                adContainer = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                adAction.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                iv_wifi_state_ad_close = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);

                adViewGroup.addView(adView);
            } else if (adInfo.isState9()) {
                // mopub
                NativeAd nativeAd = adInfo.getMoPubNativeAd();
                // The MoPub ad creates and renders its own view; after that, the tip layout is
                // shown and the flat and choice marks are hidden.
                View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
                nativeAd.renderAdView(adView);

                View tipView = adView.findViewById(R.id.ad_mopub_tip_layout);
                tipView.setVisibility(View.VISIBLE);

                adContainer = adView.findViewById(R.id.ad_container);
                adHead = (ImageView) adView.findViewById(R.id.ad_head);
                adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetail = (TextView) adView.findViewById(R.id.ad_info_detail);
                adAction = (TextView) adView.findViewById(R.id.ad_action);
                iv_wifi_state_ad_close = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
                ImageView iv_ad_flat = (ImageView) adView.findViewById(R.id.iv_ad_flat);
                iv_ad_flat.setVisibility(View.GONE);

                ImageView iv_ad_choice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                iv_ad_choice.setVisibility(View.GONE);
                // prepare runs on the finished view before the view is attached to the group.
                nativeAd.prepare(adView);
                adViewGroup.addView(adView);
            } else if (adInfo.isState7()) {
                // MoPubView banner: a 10 dp Space is added first, the group height is adjusted for
                // the banner, and the banner is inserted at index 0 so it sits above the space.
                MoPubView adView = adInfo.getMoPubView();
                Space space = new Space(TheApplication.getAppContext());
                int spaceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, TheApplication.getAppContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight);
                adViewGroup.addView(space, spaceLayoutParams);
                ViewSizeUtils.adjustGroupHeight(adViewGroup, adView);

                LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                spaceLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                adViewGroup.addView(adView, 0, adViewLayoutParams);
                // startProgressAnimation reads this height back instead of measuring the group.
                adViewGroup.setTag(adViewGroup.getLayoutParams().height);
            } else if (adInfo.isState10()) {
                // admob banner
                AdView adView = adInfo.getAdView();

                Space space = new Space(TheApplication.getAppContext());
                int spaceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, TheApplication.getAppContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight);
                adViewGroup.addView(space, spaceLayoutParams);

                ViewSizeUtils.adjustGroupHeight(adViewGroup, adView);

                LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                spaceLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                adViewGroup.addView(adView, 0, adViewLayoutParams);
                adViewGroup.setTag(adViewGroup.getLayoutParams().height);
            }

            // Only the native layouts set this icon; tapping it closes the screen.
            if (iv_wifi_state_ad_close != null) {
                iv_wifi_state_ad_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes only when helper.isFastClick returns false for this view's id.
                        if (!helper.isFastClick(v.getId())) {
                            finish();
                        }
                    }
                });
            }
        }
    }

}
