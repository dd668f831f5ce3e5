/*
 * Shows the result of a Wi-Fi check, with tip texts chosen by the "type" argument, fades those
 * tips in on the first resume, and then replaces the result area with an ad. Two seconds after
 * each resume, a delayed task subscribes adLoadSubscriber to the default EventBus and asks
 * AdManager2 for a cached ad for adEntrance. The matching AdModuleWrapper event builds adInfo,
 * showAdView inflates a layout for its kind and fills the ad view fields, and loadAndBindAd binds
 * the content, registers click areas, animates and reports the display. Ad clicks arrive as
 * AdClickEvent on the application's own bus. adEntrance is static, so every instance shares it;
 * onCreateView sets it and onDestroyView resets it to 106.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a Wi-Fi check result and the ad that follows it, driven by the lifecycle callbacks and two
 * event subscribers.
 */
public class WifiResultFragment extends BaseFragment {

    private TextView    secondTip;
    private TextView    firstTip;
    private TextView    subTip;
    private View        tipLayout;
    /**
     * Holds the single ad view; showAdView clears it before adding a new one, and the close
     * buttons empty it and make it INVISIBLE, so it keeps its space.
     */
    private FrameLayout adPlaceholder;
    /**
     * Entry fade for the result tips, built in onCreateView and started at most once, from the
     * first onResume.
     */
    private ValueAnimator fadeAnimator;
    private ImageView   closeButton;
    /**
     * The ad view fields from adRoot to downloadButton are looked up again by each showAdView
     * branch that inflates a layout, and loadAndBindAd and playEntranceAnimation read them
     * afterwards.
     */
    private View        adRoot;
    private ImageView   adCover;
    private ImageView   adIcon;
    private View        adContainer;
    private TextView    adTitle;
    private TextView    adDesc;
    private TextView    downloadButton;
    private RelativeLayout resultAnimationContainer;

    /**
     * One set per animated ad view, in the order cover, icon, title, description, button; it is
     * filled by playEntranceAnimation.
     */
    private AnimatorSet[] animatorSets;
    /**
     * Stored in onCreateView and used later to inflate ad layouts and to get the application
     * context for click tracking.
     */
    Activity   activity2;
    /**
     * Created in onCreateView on the thread that runs it and set to null in onDestroyView, so an
     * onResume after that posts no ad lookup.
     */
    private Handler handler;

    /**
     * The ad currently shown; it is set by adLoadSubscriber, compared by resultEventListener, and
     * handed to AdTracker.destroyAd when the view is destroyed.
     */
    private AdSlot adInfo; // 广告

    // 广告动态位ID
    public static int adEntrance = 106;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the application context and no parent, so the root gets no layout params
        // from the container.
        View root = View.inflate(getActivity().getApplicationContext(), R.layout.fragment_wifi_single_success, null);

        resultAnimationContainer = (RelativeLayout) root.findViewById(R.id.rl_result_animation_container);

        firstTip = (TextView) root.findViewById(R.id.wifi_result_single_success_tip1);
        secondTip = (TextView) root.findViewById(R.id.wifi_result_single_success_tip2);
        subTip = (TextView) root.findViewById(R.id.wifi_result_single_success_sub_tip);
        tipLayout = ViewFinder.findView(root, R.id.fragment_wifi_single_success_tip_layout);
        adPlaceholder = (FrameLayout) ViewFinder.findView(root, R.id.fl_ad_placeholder);

        Bundle bundle = getArguments();
        // Bundle.get returns the boxed value, which the switch in bindTipsForType unboxes.
        Integer type = (Integer) bundle.get("type");
        // getInt gives 0 when "ad_entrance" is absent. The value overwrites the shared static
        // field, which selects the ad module and the statistics entrance code.
        adEntrance = bundle.getInt("ad_entrance");

        bindTipsForType(type, bundle);
        setupFadeAnimator();
        // Registered on the application's bus, not the default one, and kept from view creation
        // until onDestroyView.
        TheApplication.getEventBus().register(resultEventListener);

        handler = new Handler();

        activity2 = getActivity();

        return root;
    }

    // 根据结果类型设置提示文字
    private void bindTipsForType(Integer type, Bundle bundle) {
        // Only types 1, 3, 5 and 13 set texts; any other value leaves the three tips as the layout
        // defines them.
        switch (type) {
            case 1:
                firstTip.setText(R.string.wifi_result_connect_tip1);
                secondTip.setText(R.string.wifi_result_100);
                subTip.setText(R.string.wifi_result_connect_subtip);
                break;
            case 3:
                firstTip.setText(R.string.wifi_result_security_tip1);
                secondTip.setText(R.string.wifi_result_100);
                subTip.setText(R.string.wifi_result_security_subtip);

                break;
            case 5:
                // Unlike case 13, there is no fallback here, so the "speed" argument must hold a
                // WiFiScanResultBean.
                WiFiScanResultBean resultBean = (WiFiScanResultBean) bundle.get("speed");
                // The bean's getTimestamp value is used as the speed that is formatted and banded
                // below.
                long speed = resultBean.getTimestamp();

                firstTip.setText(R.string.wifi_result_speed_tip1);
                secondTip.setText(getString(R.string.common_speed_style_wifi_result, SizeFormatter.formatSpeed(speed)));
                // Integer arithmetic converts the value into whole megabits, truncating. For
                // example, 393216 × 8 = 3145728, and dividing by 1048576 gives 3, which selects
                // subtip2; 262143 gives 2097144 / 1048576 = 1, which selects subtip1.
                long mbs = speed * 8 / 1024 / 1024;
                // The bands are 2 or less, 3 to 8, and above 8. Every whole number falls into
                // exactly one of them, so exactly one sub-tip is always set.
                if (mbs <= 2) {
                    subTip.setText(R.string.wifi_result_speed_subtip1);
                } else if (mbs > 2 && mbs <= 8) {
                    subTip.setText(R.string.wifi_result_speed_subtip2);
                } else if (mbs > 8) {
                    subTip.setText(R.string.wifi_result_speed_subtip3);
                }
                break;
            case 13:
                WiFiScanResultBean results = (WiFiScanResultBean) bundle.get("result_bean");
                long speed2 = 0;
                // When no "result_bean" is passed, the page shows this literal text, and speed2
                // stays 0, which lands in the lowest band.
                String speedStr = "0kb/s";
                if (results != null) {
                    speed2 = results.getTimestamp();
                    speedStr = SizeFormatter.formatSpeed(results.getTimestamp());
                }
                String tipFormat = getString(R.string.wifi_detect_result_des);

                firstTip.setText(tipFormat);
                secondTip.setText(speedStr);
                // Uses the same conversion as case 5. For example, 1200000 × 8 = 9600000, and
                // 9600000 / 1048576 truncates to 9, so subtip3 is shown.
                long mbs2 = speed2 * 8 / 1024 / 1024;
                if (mbs2 <= 2) {
                    subTip.setText(R.string.wifi_result_speed_subtip1);
                } else if (mbs2 > 2 && mbs2 <= 8) {
                    subTip.setText(R.string.wifi_result_speed_subtip2);
                } else if (mbs2 > 8) {
                    subTip.setText(R.string.wifi_result_speed_subtip3);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag starts true and is cleared here, so the fade plays on the first resume of this
        // fragment instance only, not after later pause and resume cycles.
        if (pendingEntryAnimation) {
            pendingEntryAnimation = false;
            // A fallback in case the animator was not built in onCreateView.
            if (fadeAnimator == null) {
                setupFadeAnimator();
            }
            fadeAnimator.start();
        }

        if(handler != null) {
            // The ad lookup runs 2000 ms after each resume. onPause removes it, so leaving within
            // two seconds cancels it, and the next resume posts it again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guard prevents a second registration when an earlier delayed task
                    // already registered the subscriber and no matching event has unregistered it
                    // yet.
                    if (!EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                        EventBus.getDefault().register(adLoadSubscriber);
                    }
                    Logger.d("ScanResultAd", "hasAdInCache adEntrance " + adEntrance);
                    // The subscriber is registered before the cache request, so it is already on
                    // the default bus when getAdFromCache runs. With no cached ad, nothing is
                    // requested and the subscriber stays registered until onPause.
                    if (AdManager2.getInstance().hasAdInCache(adEntrance)) {
                        AdManager2.getInstance().getAdFromCache(adEntrance);
                    }
                }
            }, 2000);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler != null) {
            // The null token removes every pending callback and message of this handler, including
            // the delayed ad lookup.
            handler.removeCallbacksAndMessages(null);
        }
        // While paused, the fragment stops listening for ad-load events; the next delayed task
        // registers it again.
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().unregister(adLoadSubscriber);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        TheApplication.getEventBus().unregister(resultEventListener);
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            EventBus.getDefault().unregister(adLoadSubscriber);
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Setting it to null makes onResume and onPause skip the handler from here on.
            handler = null;
        }

        if (adInfo != null) {
            // Lets AdTracker release the ad before the reference is dropped.
            AdTracker.destroyAd(adInfo);
            adInfo = null;
        }

        // Restores the shared static default, so another instance that reads adEntrance before
        // setting it sees 106.
        adEntrance = 106;

        // The quit statistic is sent each time the view is destroyed.
        reportDetectQuit();
    }

    // 结果页入场动画
    private void setupFadeAnimator() {
        // Animates 0 to 1 over the duration set below. Each frame maps the value to alpha and to a
        // remaining downward offset.
        fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The result container only fades; the tip layout and sub-tip also slide.
                resultAnimationContainer.setAlpha(value);
                tipLayout.setAlpha(value);
                subTip.setAlpha(value);

                int dp = DensityUtils.dpToPx(40);
                // The offset shrinks from 40 dp to 0. At value 0.5 it is 20 dp converted to
                // pixels.
                tipLayout.setTranslationY(dp * (1 - value));
                subTip.setTranslationY(dp * (1 - value));
            }
        });

        fadeAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Alphas are set to 0 before the views become visible, so they don't flash at full
                // opacity before the first update.
                resultAnimationContainer.setAlpha(0);
                tipLayout.setAlpha(0);
                subTip.setAlpha(0);
                subTip.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
            }
        });
        fadeAnimator.setDuration(1000);
    }

    // 入场动画只在第一次onResume时播放
    private boolean pendingEntryAnimation = true;

    /**
     * 广告点击上报
     */
    private final MainThreadSubscriber<AdClickEvent> resultEventListener = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event2) {
            // Only clicks whose ad position matches the current ad are handled; with no ad shown,
            // every click event is ignored.
            if (adInfo == null || adInfo.getAdPosition() != event2.getAdPosition()) {
                return;
            }
            // Uses the activity stored in onCreateView; that field is set before this listener is
            // registered.
            AdTracker.trackClick(activity2.getApplicationContext(), adInfo);
            // The entrance codes are 106 → "8", 107 → "11" and 104 → "12". Any other adEntrance
            // tracks the click but reports no click statistic. loadAndBindAd uses the same
            // mapping.
            if (adEntrance == 106) {
                reportAdClick("8");
            } else if (adEntrance == 107) {
                reportAdClick("11");
            } else if (adEntrance == 104) {
                reportAdClick("12");
            }
        }
    };

    private final Object adLoadSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper wrapper) {
            // The wrapper's type is matched against adEntrance; events for other modules are
            // ignored and the subscriber stays registered.
            int moduleId = wrapper.getType();
            Logger.d("ScanResultAd", "NormalAdLoadCompleteEvent adEntrance " + adEntrance);
            if (moduleId == adEntrance) {
                // The subscriber removes itself, so it handles only the first matching event after
                // each registration.
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<AdContainer> adContainers = wrapper.getModules();
                AdModuleInfoBean adModuleInfoBean = wrapper.getAdModuleInfo();

                // The ad is taken out of the cache whether or not the wrapper holds any
                // containers.
                AdManager2.getInstance().removeAdFromCache(moduleId);
                if (adContainers != null && adContainers.size() > 0) {
                    // Only the first container is used.
                    adInfo = AdFactory.create(moduleId, adContainers.get(0), adModuleInfoBean);

                    // Runs before the null check; showAdView does nothing when adInfo is null.
                    showAdView();
                    if (adInfo == null) {
                        return;
                    }
                    // For these two kinds, showAdView has already shown them through showPrimaryAd
                    // or showSecondaryAd, so no binding or slide animation follows.
                    if (adInfo.isState6() || adInfo.isState8()) {
                        AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);
                        return;
                    }
                    // The two kinds that showAdView places directly as MoPubView or AdView get no
                    // slide-in of the cover, icon, title, description and button; every other kind
                    // does.
                    if (adInfo != null && (adInfo.isState7() || adInfo.isState10())) {
                        loadAndBindAd(false);
                    } else {
                        loadAndBindAd(true);
                    }
                }
                // The module is marked as used on every path through a matching event, except when
                // AdFactory returns null.
                AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);
            }
        }
    };

    /**
     * Picks a layout by checking the ad's state flags in a fixed order, and the first match wins.
     * Branches that inflate a layout also refill the ad view fields. The MoPubView and AdView
     * branches add a ready-made view and leave the fields unchanged, and the two interstitial
     * branches add nothing.
     */
    private void showAdView() {
        if (null != adInfo) {
            // The placeholder holds at most one ad at a time.
            adPlaceholder.removeAllViews();

            // See AdMob native ads
            // Admob应用安装 广告
            if (adInfo.isState4()) {
                // Inflated with no parent, so it gets no layout params until it is added to the
                // placeholder below.
                NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) activity2.getLayoutInflater().inflate(R.layout.ad_mob_app_4, null);

                adRoot = nativeAppInstallAdView.findViewById(R.id.nca_ad_root);
                adContainer = nativeAppInstallAdView.findViewById(com.google.android.gms.R.id.ad_container);
                adCover = (ImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) nativeAppInstallAdView.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));

                // Registers the inflated child views with the AdMob app-install view, which then
                // shows the ad data in them.
                nativeAppInstallAdView.setHeadlineView(adTitle);
                nativeAppInstallAdView.setImageView(adCover);
                nativeAppInstallAdView.setBodyView(adDesc);
                nativeAppInstallAdView.setCallToActionView(downloadButton);
                nativeAppInstallAdView.setIconView(adIcon);
                // Passes in the ad object that the view displays.
                nativeAppInstallAdView.setNativeAd(adInfo.getNativeAppInstallAd());

                // The close button is optional in the layout, hence the null check.
                closeButton = (ImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_close);
                if (null != closeButton) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                adPlaceholder.addView(nativeAppInstallAdView);

                // 设置点击无效
                adCover.setEnabled(false);

            } else if (adInfo.isState5()) {
                // Admob 内容类 广告
                NativeContentAdView nativeContentAdView = (NativeContentAdView) activity2.getLayoutInflater().inflate(R.layout.ad_mob_content_4, null);

                // Same lookups as the app-install branch, but on the content-ad layout.
                adRoot = nativeContentAdView.findViewById(R.id.nca_ad_root);
                adContainer = nativeContentAdView.findViewById(com.google.android.gms.R.id.ad_container);
                adCover = (ImageView) nativeContentAdView.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) nativeContentAdView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) nativeContentAdView.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));

                nativeContentAdView.setHeadlineView(adTitle);
                nativeContentAdView.setImageView(adCover);
                nativeContentAdView.setBodyView(adDesc);
                nativeContentAdView.setCallToActionView(downloadButton);
                // Content ads register the icon view as a logo, where app-install ads register it
                // as an icon.
                nativeContentAdView.setLogoView(adIcon);
                nativeContentAdView.setNativeAd(adInfo.getNativeContentAd());

                closeButton = (ImageView) nativeContentAdView.findViewById(R.id.iv_ad_close);
                if (null != closeButton) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(nativeContentAdView);

                // 设置点击无效
                adCover.setEnabled(false);

            } else if (adInfo.isState1()) {
                // FaceBook native ads
                FrameLayout frameLayout = (FrameLayout) activity2.getLayoutInflater().inflate(R.layout.ad_layout_4, null);
                // The ad-choices icon is optional in the layout; when it exists, it opens the
                // fixed ad choices URL.
                ImageView adChoiceIcon = (ImageView) frameLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoiceIcon) {
                    adChoiceIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils2.openUrl(getActivity(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                // This branch looks up the views only; loadAndBindAd fills them through AdTracker.
                adRoot = frameLayout.findViewById(R.id.fl_ad_root);
                adContainer = frameLayout.findViewById(com.google.android.gms.R.id.ad_container);
                adCover = (ImageView) frameLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) frameLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) frameLayout.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) frameLayout.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) frameLayout.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));
                // Unlike the AdMob branches, this one does not disable the cover image.
                closeButton = (ImageView) frameLayout.findViewById(R.id.iv_ad_close);
                if (null != closeButton) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(frameLayout);
            } else if (adInfo.isState9()) {
                // MoPub 原生广告
                NativeAd fbOldAd = adInfo.getMoPubNativeAd();

                // Create and render the native ad view.
                View nativeAdRoot = fbOldAd.createAdView(TheApplication.getInstance(), null);
                // The ad renders its content into the new view, and the lookups below read views
                // from that rendered tree.
                fbOldAd.renderAdView(nativeAdRoot);

                adRoot = nativeAdRoot.findViewById(R.id.fl_ad_root);
                adContainer = nativeAdRoot.findViewById(com.google.android.gms.R.id.ad_container);
                adCover = (ImageView) nativeAdRoot.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) nativeAdRoot.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) nativeAdRoot.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) nativeAdRoot.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) nativeAdRoot.findViewById(R.id.btn_ad_download);

                // Attach the ad to an ad view.
                fbOldAd.prepare(nativeAdRoot);

                // No close button is wired in this branch.
                adPlaceholder.addView(nativeAdRoot);
            } else if (adInfo.isState7()) {
                // Mopub
                MoPubView mopubView = adInfo.getMoPubView();
                // The MoPubView comes from adInfo as is and is added without any layout lookup.
                adPlaceholder.addView(mopubView);
            } else if (adInfo.isState10()) {
                // 放入谷歌AdView
                AdView adView = adInfo.getAdView();
                adPlaceholder.addView(adView);
            } else if(adInfo.isState6()) {
                // Shows the interstitial at once; nothing is added to the placeholder.
                showPrimaryAd(adInfo);
            } else if(adInfo.isState8()) {
                showSecondaryAd(adInfo);
            } else {
                // 以Facebook广告标准布局展示
                FrameLayout frameLayout = (FrameLayout) activity2.getLayoutInflater().inflate(R.layout.ad_layout_4, null);
                // The default layout is the same one the Facebook branch uses, with the ad-choices
                // icon and the subscript area hidden.
                ImageView adChoiceIcon = (ImageView) frameLayout.findViewById(R.id.iv_ad_choice);
                if (null != adChoiceIcon) {
                    adChoiceIcon.setVisibility(View.GONE);
                }

                // 隐藏adChoices
                View adChoicesLayout = frameLayout.findViewById(R.id.ad_layout_subscript);
                if(adChoicesLayout != null) {
                    // GONE removes the area from layout, unlike the INVISIBLE used by the close
                    // buttons.
                    adChoicesLayout.setVisibility(View.GONE);
                }

                adRoot = frameLayout.findViewById(R.id.fl_ad_root);
                adContainer = frameLayout.findViewById(com.google.android.gms.R.id.ad_container);
                adCover = (ImageView) frameLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (ImageView) frameLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) frameLayout.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) frameLayout.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) frameLayout.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) frameLayout.findViewById(R.id.iv_ad_close);
                if (null != closeButton) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adPlaceholder.removeAllViews();
                            adPlaceholder.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                adPlaceholder.addView(frameLayout);
            }
        }
    }


    /**
     * Shows the ad's AdMob interstitial and records a show with AdTracker; this path never reaches
     * loadAndBindAd.
     */
    private void showPrimaryAd(AdSlot bean) {
        bean.getAdmobInterstitial().show();

        AdTracker.trackShow(TheApplication.getAppContext(), bean);
    }


    /**
     * Shows the ad's interstitial from getInterstitialAd and records a show; like showPrimaryAd,
     * it bypasses loadAndBindAd and the display statistic.
     */
    private void showSecondaryAd(AdSlot secondaryAdBean) {
        secondaryAdBean.getInterstitialAd().show();

        AdTracker.trackShow(TheApplication.getAppContext(), secondaryAdBean);
    }


    /**
     * The tips always slide up to make room for the ad. The staggered slide-in of the ad parts
     * runs only when the flag is true.
     */
    private void playEntranceAnimation(boolean useAlphaAnimation) {
        animateTipsUp();

        if (useAlphaAnimation) {
            //广告从下向上translateY的形式上升
            View[] views = new View[]{adCover, adIcon, adTitle, adDesc, downloadButton};
            //首先隐藏所有部件
            for (int i = 0; i < views.length; i++) {
                // Hiding the views first keeps them out of sight during each start delay; each
                // becomes visible only when its own translation starts.
                views[i].setVisibility(View.INVISIBLE);
            }
            animatorSets = new AnimatorSet[views.length];

            for (int i = 0; i < views.length; i++) {
                View v = views[i];
                animatorSets[i] = createSlideFadeAnimator(v);
                // The delays are 620, 720, 820, 920 and 1020 ms for the five views, so each starts
                // 100 ms after the previous one. The first starts 220 ms after the 400 ms tip
                // slide ends.
                animatorSets[i].setStartDelay(i * 100L + 220 + 400);
                animatorSets[i].start();
            }
        }
    }

    //通过代码实现动画，属性动画后面，共同构成AnimatorSet
    private AnimatorSet createSlideFadeAnimator(View v) {
        // The final copy is needed by the anonymous listener below.
        final View target = v;
        int moveHeight = getResources().getDisplayMetrics().heightPixels;
        AnimatorSet set = new AnimatorSet();
        // Starts the view one full screen height below its place. The animator then reads that
        // value back, so with heightPixels = 1920 it animates translationY from 1920 to 0.
        v.setTranslationY(moveHeight);

        final ObjectAnimator ty = ObjectAnimator.ofFloat(target, "translationY", v.getTranslationY(),
                0);
        ty.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Undoes the INVISIBLE state set in playEntranceAnimation at the moment the
                // movement begins.
                target.setVisibility(View.VISIBLE);
            }
        });
        ty.setDuration(1500);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        alpha.setDuration(1500);
        // The interpolator is set on the set, so it applies to both child animators.
        set.setInterpolator(new BezierInterpolator(0, 1, 0, 1));
        // Fade and translation run together for 1500 ms.
        set.play(alpha).with(ty);
        return set;
    }

    /**
     * Needs adInfo and the view fields that showAdView filled. It binds content through AdTracker,
     * then registers click views, animates, and records the show and the display statistic.
     */
    private void loadAndBindAd(boolean playAnim) {
        if (adInfo == null) {
            return;
        }

        Context ctx = TheApplication.getAppContext();

        AdTracker.bindTitle(adInfo, adTitle);
        AdTracker.setContent(adInfo, adDesc);
        AdTracker.bindAction(adInfo, downloadButton);

        AdTracker.loadIcon(ctx, adInfo, adIcon);
        AdTracker.bindCover(ctx, adInfo, adCover);
        AdTracker.markShown(adInfo);

        // Defaults to restricted click areas when no remote click config exists.
        int swt = 1;
        ClickAreaConfig config = RemoteConfigManager.getInstance().getClickAreaConfig();
        if (null != config) {
            // The switch value is looked up per ad module.
            swt = config.getSwitch(adInfo.getModuleId());
        }

        // A value of 2 also makes the whole adRoot clickable; 1 limits clicks to the listed parts.
        // Any other value registers no click views at all.
        if (swt == 2) {
            //大区域点击
            AdTracker.registerClickViews(ctx, adInfo, adInfo.getModuleId(),
                    adContainer, adCover, adIcon,
                    adDesc, adTitle, downloadButton, adRoot);
        } else if (swt == 1) {
            // 限制区域点击，点击图标/文字/下载有效
            AdTracker.registerClickViews(ctx, adInfo, adInfo.getModuleId(),
                    adContainer, adCover, adIcon,
                    adDesc, adTitle, downloadButton);
        }

        // Animation starts after binding, so the views already hold the ad content when they slide
        // in.
        playEntranceAnimation(playAnim);
        AdTracker.trackShow(ctx, adInfo);

        // Unknown entrances record the show with AdTracker but send no display statistic.
        if (adEntrance == 106) {
            reportAdDisplay("8");
        } else if (adEntrance == 107) {
            reportAdDisplay("11");
        } else if (adEntrance == 104) {
            reportAdDisplay("12");
        }
    }

    /**
     * 广告展示
     */
    private void animateTipsUp() {
        // The result animation area is removed from layout and the ad placeholder takes its place.
        resultAnimationContainer.setVisibility(View.GONE);
        adPlaceholder.setVisibility(View.VISIBLE);

        // The tip layout moves up 189 dp and the sub-tip 187 dp, both over 400 ms. At f = 0.5 they
        // sit at -94.5 dp and -93.5 dp, converted to pixels.
        final int height1 = DensityUtils.dpToPx(189);
        final int height2 = DensityUtils.dpToPx(187);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Sets absolute values from 0 upward, replacing the translation left by the entry
                // fade, which ends at 0.
                tipLayout.setTranslationY(-height1 * f);
                subTip.setTranslationY(-height2 * f);
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }

    /**
     * Sends an ad-display statistic tagged with the entrance code chosen by loadAndBindAd.
     */
    private void reportAdDisplay(String entrance) {
        Statistics101Bean info = Statistics101Bean.create();
        info.operateId = "f000_adv_display";
        info.entrance = entrance;
        StatsUploader.upload101(info);
    }

    /**
     * Sends an ad-click statistic tagged with the entrance code chosen by resultEventListener.
     */
    private void reportAdClick(String entrance) {
        Statistics101Bean info = Statistics101Bean.create();
        info.operateId = "c000_adv_click";
        info.entrance = entrance;
        StatsUploader.upload101(info);
    }


    /**
     * Sends the quit statistic with no entrance; it is called from onDestroyView.
     */
    private void reportDetectQuit() {
        Statistics101Bean info = Statistics101Bean.create();
        info.operateId = "f000_detect_quit";
        StatsUploader.upload101(info);
    }
}
