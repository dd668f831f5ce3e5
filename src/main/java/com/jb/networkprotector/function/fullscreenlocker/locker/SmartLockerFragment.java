/*
 * Drives the full-screen lock page: clocks, a battery bar, a shimmering slide hint and one ad
 * area, with the locker activity closed on Home or an ad click. onCreateView binds the views and
 * builds a SmartLockerPresenter that answers through onResult or onFailure. It also registers Home
 * and screen/battery receivers on the application context and subscribes to ad-click events.
 * Screen-on, or a qualifying screen-off, asks the presenter for an ad. onResult picks a render
 * path from the slot's state, and each path fills adContainer and uploads a display statistic.
 * onDestroyView undoes these registrations, and the Mopub banner view survives it only for buy
 * users.
 */
package com.jb.networkprotector.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;
import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.fullscreenlocker.NewLockerActivity;
import com.jb.networkprotector.function.fullscreenlocker.view.MyAdContainer;
import com.jb.networkprotector.function.fullscreenlocker.view.ShimmerHelper;
import com.jb.networkprotector.function.fullscreenlocker.view.ShimmerTextView;
import com.jb.networkprotector.function.fullscreenlocker.view.ViewPagerFixed;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.mopub.mopubstate.GomoMopubView;
import com.mopub.nativeads.NativeAd;

import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.AppUtils2;
import unnamed.BuyChannelManager;
import unnamed.ClickDebouncer;
import unnamed.DensityUtils;
import unnamed.LockerPreferences;
import unnamed.Logger;
import unnamed.MainThreadSubscriber;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;

public class SmartLockerFragment extends BaseFragment implements View.OnClickListener, LockerCallbacks.LockerCallback {

    /**
     * adHead, adTitle, adDetail, adAction and adIcon are overwritten by whichever render method
     * ran last and point into the ad view now in adContainer.
     */
    private ImageView adHead;
    private TextView adTitle;
    private TextView adDetail;
    private TextView adAction;
    private TextView batteryText;
    private ImageView adIcon;
    /**
     * Set once in onCreateView; the two Mopub render paths cast getActivity() again into a local
     * of the same name instead of using this field.
     */
    private NewLockerActivity lockerActivity;
    private SafeBroadcastReceiver screenReceiver;
    /**
     * Created in onCreateView with this fragment as the target of onResult and onFailure; released
     * and destroyed in onDestroyView.
     */
    private SmartLockerPresenter presenter;
    private DigitalClock timeClock;
    private DigitalClock weekClock;
    private DigitalClock dateClock;

    private HomeWatcherReceiver homeWatcher;
    private View rootView;
    private ProgressBar batteryProgress;

    private MyAdContainer adContainer;
    /**
     * Last slot delivered through onResult. It is never cleared in this class, so onFailure leaves
     * a shown ad in place and click events keep being matched against it.
     */
    private AdSlot currentAd;
    /**
     * Only ever cleared of pending callbacks, on screen-on and in onDestroyView.
     */
    private Handler handler;

    private Timer refreshTimer;

    /**
     * Set only by the Facebook, permission-alarm and Mopub native paths; the AdMob native paths
     * leave whatever value it already had.
     */
    private FrameLayout adFrame;
    /**
     * Buy-user flag read once in onCreateView. When true, the Mopub banner view is not destroyed
     * at teardown, matching the presenter's rule for state-11 slots.
     */
    private boolean adEnabled;

    private ShimmerHelper shimmerHelper;


    /**
     * Set only by renderMopubBanner. It is destroyed when onResult replaces a state-11 slot, and
     * for non-buy users at teardown.
     */
    private GomoMopubView mopubView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the layout's root element are not
        // applied against any container.
        rootView = inflater.inflate(R.layout.activity_full_screen_locker, null);
        handler = new Handler();

        clock = new ClickDebouncer();
        lockerActivity = (NewLockerActivity) getActivity();

        adEnabled = BuyChannelManager.getInstance().isBuyUser();

        bindViews();

        // bindViews has to run first: startDetect can reach onResult or onFailure synchronously
        // through showAd, and both touch adContainer.
        presenter = new SmartLockerPresenter(this, new LockerAdCallback());
        presenter.startDetect();

        // Registered after the presenter exists, because the screen receiver calls
        // presenter.showAd.
        registerReceivers();

        // Unregistered again in onDestroyView.
        EventBus.getDefault().register(eventSubscriber);

        onPostInit();

        onLayoutDone();
        return rootView;
    }

    private void onLayoutDone() {
    }

    /**
     * Looks up the clocks, ad container and battery widgets, and starts the shimmer on the slide
     * hint with a 1500 ms duration; shimmerHelper is cancelled in onDestroyView.
     */
    public void bindViews() {
        timeClock = (DigitalClock) rootView.findViewById(R.id.dc_time);
        dateClock = (DigitalClock) rootView.findViewById(R.id.dc_date);
        weekClock = (DigitalClock) rootView.findViewById(R.id.dc_week);

        adContainer = (MyAdContainer) rootView.findViewById(R.id.ad_container);
        batteryProgress = (ProgressBar) rootView.findViewById(R.id.pb_battery);
        batteryText = (TextView) rootView.findViewById(R.id.tv_battery);
        ShimmerTextView shimmerTextView = (ShimmerTextView) rootView.findViewById(R.id.stv_slide);
        shimmerHelper = new ShimmerHelper();
        shimmerHelper.setDuration(1500L);
        shimmerHelper.start(shimmerTextView);
        timeClock.getPaint().setAntiAlias(true);
        dateClock.getPaint().setAntiAlias(true);
        weekClock.getPaint().setAntiAlias(true);
    }

    public void onPostInit() {
    }


    /**
     * Both receivers are registered on the application context rather than the activity, so they
     * outlive the view unless unregistered; onDestroyView does this for both.
     */
    public void registerReceivers() {
        homeWatcher = new HomeWatcherReceiver();
        // Fires for ACTION_CLOSE_SYSTEM_DIALOGS, the action filtered below; the null check skips
        // finishing once the fragment is detached.
        homeWatcher.setListener(new HomeWatcherReceiver.HomeListener() {
            @Override
            public void onHomePressed() {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        if (!homeWatcher.isRegistered()) {
            homeWatcher.register(getActivity().getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        // Handles screen off, screen on and battery changes in one receiver.
        screenReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-off requests an ad only when LockerAdManager.shouldShowAd() and the SDK
                // check both return true; the two log lines only report the SDK result.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    boolean canLoad = AdSdkApi.canLoadMopubScreenOff(TheApplication.getAppContext(), 1);
                    if (canLoad) {
                        Logger.debug("locker_ad_test", "sdk原因不请求");
                    } else {
                        Logger.debug("locker_ad_test", "sdk判断灭屏可以请求");
                    }
                    if (LockerAdManager.shouldShowAd() && canLoad) {
                        presenter.showAd(true);
                        Logger.debug("locker_ad_test", "灭屏符合条件   1");
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Screen-on first drops every pending callback on handler, then requests an ad
                    // without the SDK check that screen-off applies.
                    handler.removeCallbacksAndMessages(null);
                    if (LockerAdManager.shouldShowAd()) {
                        Logger.debug("locker_ad_test", "亮屏符合条件   1");
                        presenter.showAd(true);
                    }
                    // The screen-on time is stored under key_locker_last_show whether or not an ad
                    // was requested.
                    LockerPreferences.getInstance().putLong("key_locker_last_show", System.currentTimeMillis());
                }
                // This is a separate if, not part of the else chain, so it is tested after the
                // screen branches for every received intent.
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                    // Integer math with defaults 0 and 1 for missing extras. Level 45 and scale
                    // 100 give 45; level 2 and scale 3 give 200 / 3 = 66, truncated; a missing
                    // level gives 0.
                    int percentage = 100 * level / scale;
                    updateBattery(percentage);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        if (!screenReceiver.isRegistered()) {
            screenReceiver.register(getActivity().getApplicationContext(), intentFilter);
        }
    }

    public void unregisterScreenReceiver() {
        // Unregisters with the application context, the same one used to register.
        if (null != screenReceiver && screenReceiver.isRegistered()) {
            screenReceiver.unregister(getActivity().getApplicationContext());
        }
    }

    /**
     * The container is made visible first, undoing an earlier onFailure or a close tap. A previous
     * state-11 slot's banner is destroyed here because renderMopubBanner will overwrite mopubView.
     */
    @Override
    // 展示广告 有广告的情况
    public void onResult(AdSlot adSlot) {
        adContainer.setVisibility(View.VISIBLE);
        if (currentAd != null && currentAd.isState11() && mopubView != null) {
            mopubView.destroy();
        }
        currentAd = adSlot;
        renderCurrentAd();
    }

    @Override
    //  无广告 或者 请求失败的情况
    public void onFailure() {
        // Empties and hides the container only when no slot was ever shown. Once currentAd is set,
        // a later failure, such as a cache miss while a new request starts, keeps the existing ad
        // on screen.
        if (currentAd == null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Example: 45 sets the bar's progress to 45 and shows "45%"; the doubled percent sign prints
     * one literal %.
     */
    public void updateBattery(int percentage) {
        batteryProgress.setProgress(percentage);
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", percentage));
    }

    /**
     * Re-runs the presenter's detection, which rereads the buy-user flag and may load an ad; does
     * nothing before onCreateView.
     */
    public void restartDetection() {
        if (presenter != null) {
            presenter.startDetect();
        }
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Tests the slot's states in a fixed order and renders through the first match, recording a
     * show with LockerAdManager. A slot matching no state leaves the container's content unchanged
     * and records nothing.
     */
    private void renderCurrentAd() {
        if (currentAd != null) {
            if (currentAd.isState1()) {
                renderFacebookAd(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState4()) {
                renderAdmobInstallAd(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState5()) {
                renderAdmobContentAd(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState2()) {
                renderPermissionAlarmAd(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState11()) {
                renderMopubBanner(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState9()) {
                renderMopubNativeAd(currentAd);
                LockerAdManager.recordAdShow();
            } else if (currentAd.isState10()) {
                renderAdmobBanner(currentAd);
                LockerAdManager.recordAdShow();
            }
        }

    }

    /**
     * Sizes the container to 50 dp when the banner's AdSize height is 50, and to 250 dp for any
     * other height, then moves the banner view into it.
     */
    private void renderAdmobBanner(AdSlot adSlot) {
        AdView adView = adSlot.getAdView();
        // The AdView may still be attached from an earlier display, and a view that has a parent
        // cannot be added elsewhere. So the old parent is emptied first, which removes every child
        // of that parent, not only the banner.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        if (adView.getAdSize().getHeight() == 50) {
            ((RelativeLayout.LayoutParams) adContainer.getLayoutParams()).height = DensityUtils.dip2px(50.0F);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        } else {
            ((RelativeLayout.LayoutParams) adContainer.getLayoutParams()).height = DensityUtils.dip2px(250.0F);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
        AdTracker.trackShow(TheApplication.getAppContext(), adSlot);
        reportAdDisplay("6");
    }

    /**
     * Keeps the slot's banner view in mopubView so onResult and teardown can destroy it, sizes the
     * container by the same 50-or-250 dp rule as the AdMob banner, and centres the view.
     */
    private void renderMopubBanner(AdSlot adSlot) {
        mopubView = adSlot.getGomoMopubView();
        if (mopubView.getAdHeight() == 50) {
            ((RelativeLayout.LayoutParams) adContainer.getLayoutParams()).height = DensityUtils.dip2px(50.0F);
        } else {
            ((RelativeLayout.LayoutParams) adContainer.getLayoutParams()).height = DensityUtils.dip2px(250.0F);
        }
        adContainer.removeAllViews();
        adContainer.addView(mopubView);
        // The cast requires mopubView to carry FrameLayout.LayoutParams once added; any other
        // params type throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mopubView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        mopubView.setLayoutParams(layoutParams);
        AdTracker.trackShow(TheApplication.getAppContext(), adSlot);
        reportAdDisplay("6");
        // Hands adContainer to the activity's pager and switches it to handleAdScroll. Only this
        // path and the Mopub native path do this, and nothing in this class switches the mode
        // back.
        NewLockerActivity lockerActivity = (NewLockerActivity) getActivity();
        lockerActivity.viewPager.setClickableView(adContainer);
        lockerActivity.viewPager.setScrollMode(ViewPagerFixed.ScrollMode.handleAdScroll);
    }

    /**
     * Uses the same layout as the Facebook path but hides the ad-choice and flat icons, then fills
     * and registers the views through AdTracker.
     */
    private void renderPermissionAlarmAd(AdSlot adSlot) {
        View view = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(250.0F);
        adContainer.setLayoutParams(layoutParams);

        ImageView privacy = (ImageView) view.findViewById(R.id.iv_ad_choice);
        if (null != privacy) {
            privacy.setVisibility(View.GONE);
        }
        View flat = view.findViewById(R.id.iv_ad_flat);
        flat.setVisibility(View.GONE);
        // Close makes the container INVISIBLE rather than GONE, so it keeps its 250 dp space; the
        // next onResult makes it visible again.
        ImageView close = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        adFrame = (FrameLayout) view.findViewById(R.id.ad_container);
        adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        adHead = (ImageView) view.findViewById(R.id.ad_head);
        adTitle = (TextView) view.findViewById(R.id.ad_info_title);
        adDetail = (TextView) view.findViewById(R.id.ad_info_detail);
        adAction = (TextView) view.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(view);
        Context appContext = TheApplication.getAppContext();
        // AdTracker fills the views before registerClickViews, which receives the frame and four
        // content views as click targets; the icon is not among them.
        AdTracker.bindTitle(adSlot, adTitle);
        AdTracker.setContent(adSlot, adDetail);
        AdTracker.bindAction(adSlot, adAction);
        AdTracker.bindCover(appContext, adSlot, adHead);
        AdTracker.loadIcon(appContext, adSlot, adIcon);
        AdTracker.markShown(adSlot);
        AdTracker.registerClickViews(appContext, adSlot, adSlot.getAdPosition(), adFrame, adHead, adTitle, adDetail, adAction);
        AdTracker.trackShow(appContext, adSlot);
        reportAdDisplay("6");
    }


    /**
     * Builds an AdMob native content ad. The inflated layout's root must be a NativeContentAdView,
     * or the casts below throw ClassCastException.
     */
    private void renderAdmobContentAd(AdSlot adSlot) {
        View view = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad_admob_content, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(250.0F);
        adContainer.setLayoutParams(layoutParams);

        ImageView close = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        adHead = (ImageView) view.findViewById(R.id.ad_head);
        adTitle = (TextView) view.findViewById(R.id.ad_info_title);
        adDetail = (TextView) view.findViewById(R.id.ad_info_detail);
        adAction = (TextView) view.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(view);

        // The asset views are handed to the NativeContentAdView before setNativeAd, and AdTracker
        // then fills their content; unlike the Facebook and permission paths, no
        // registerClickViews call is made.
        Context appContext = TheApplication.getAppContext();

        ((NativeContentAdView) view).setHeadlineView(adTitle);
        ((NativeContentAdView) view).setImageView(adHead);
        ((NativeContentAdView) view).setLogoView(adIcon);
        ((NativeContentAdView) view).setBodyView(adDetail);
        ((NativeContentAdView) view).setCallToActionView(adAction);
        ((NativeContentAdView) view).setNativeAd(adSlot.getNativeContentAd());

        AdTracker.bindTitle(adSlot, adTitle);
        AdTracker.setContent(adSlot, adDetail);
        AdTracker.loadIcon(appContext, adSlot, adIcon);
        AdTracker.bindAction(adSlot, adAction);
        AdTracker.bindCover(appContext, adSlot, adHead);
        AdTracker.markShown(adSlot);
        AdTracker.trackShow(appContext, adSlot);
        reportAdDisplay("6");
    }

    /**
     * Follows the content-ad flow with an app-install layout, whose root must be a
     * NativeAppInstallAdView; the icon is registered with setIconView instead of as a logo.
     */
    private void renderAdmobInstallAd(AdSlot adSlot) {
        View view = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad_admob_app_install, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(250.0F);
        adContainer.setLayoutParams(layoutParams);

        ImageView close = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        adHead = (ImageView) view.findViewById(R.id.ad_head);
        adTitle = (TextView) view.findViewById(R.id.ad_info_title);
        adDetail = (TextView) view.findViewById(R.id.ad_info_detail);
        adAction = (TextView) view.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(view);

        ((NativeAppInstallAdView) view).setHeadlineView(adTitle);
        ((NativeAppInstallAdView) view).setImageView(adHead);
        ((NativeAppInstallAdView) view).setBodyView(adDetail);
        ((NativeAppInstallAdView) view).setIconView(adIcon);
        ((NativeAppInstallAdView) view).setCallToActionView(adAction);
        ((NativeAppInstallAdView) view).setNativeAd(adSlot.getNativeAppInstallAd());
        // As in the content path, AdTracker binds content only after the AdMob view has its asset
        // views and ad.
        Context appContext = TheApplication.getAppContext();
        AdTracker.bindTitle(adSlot, adTitle);
        AdTracker.setContent(adSlot, adDetail);
        AdTracker.loadIcon(appContext, adSlot, adIcon);
        AdTracker.bindAction(adSlot, adAction);
        AdTracker.bindCover(appContext, adSlot, adHead);
        AdTracker.markShown(adSlot);
        AdTracker.trackShow(appContext, adSlot);
        reportAdDisplay("6");
    }

    /**
     * Shares the permission-alarm layout but shows the flat icon and an ad-choice icon that opens
     * the ad-choices page through AppUtils2.openUrl.
     */
    private void renderFacebookAd(AdSlot adSlot) {
        View view;
        view = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(250.0F);
        adContainer.setLayoutParams(layoutParams);
        ImageView privacy = (ImageView) view.findViewById(R.id.iv_ad_choice);

        // The ad-choice view is treated as optional, while flat and close are looked up without a
        // null check and must exist in the layout.
        if (null != privacy) {
            privacy.setVisibility(View.VISIBLE);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils2.openUrl(getActivity(), "https://m.facebook.com/ads/ad_choices");
                }
            });
        }
        View flat = view.findViewById(R.id.iv_ad_flat);
        flat.setVisibility(View.VISIBLE);
        ImageView close = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });
        adFrame = (FrameLayout) view.findViewById(R.id.ad_container);
        adIcon = (ImageView) view.findViewById(R.id.ad_icon);
        adHead = (ImageView) view.findViewById(R.id.ad_head);
        adTitle = (TextView) view.findViewById(R.id.ad_info_title);
        adDetail = (TextView) view.findViewById(R.id.ad_info_detail);
        adAction = (TextView) view.findViewById(R.id.ad_action);
        adContainer.removeAllViews();
        adContainer.addView(view);
        Context appContext = TheApplication.getAppContext();
        AdTracker.bindTitle(adSlot, adTitle);
        AdTracker.setContent(adSlot, adDetail);
        AdTracker.loadIcon(appContext, adSlot, adIcon);
        AdTracker.bindAction(adSlot, adAction);
        AdTracker.bindCover(appContext, adSlot, adHead);
        AdTracker.markShown(adSlot);
        AdTracker.registerClickViews(appContext, adSlot, adSlot.getAdPosition(), adFrame, adHead, adTitle, adDetail, adAction);
        AdTracker.trackShow(appContext, adSlot);
        reportAdDisplay("6");
    }

    /**
     * Lets the MoPub NativeAd create and render its own view, adjusts it, and calls prepare before
     * attaching it. The ad is read from currentAd, not from adSlot; renderCurrentAd passes
     * currentAd, so both are the same slot.
     */
    private void renderMopubNativeAd(final AdSlot adSlot) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(250.0F);
        adContainer.setLayoutParams(layoutParams);

        NativeAd moPubNativeAd = currentAd.getMoPubNativeAd();
        // Created with the application instance as context and no parent view.
        View view = moPubNativeAd.createAdView(TheApplication.getInstance(), null);

        moPubNativeAd.renderAdView(view);

        // These ids come from the MoPub-rendered layout and differ from the inflated layouts' ids.
        // The tip, close, flat and choice views are used without null checks, so they must exist.
        View adTipLayout = view.findViewById(R.id.ad_mopub_tip_layout);
        adTipLayout.setVisibility(View.VISIBLE);


        adFrame = (FrameLayout) view.findViewById(R.id.ad_container);
        adHead = (ImageView) view.findViewById(R.id.iv_ad_cover);
        adIcon = (ImageView) view.findViewById(R.id.iv_ad_icon);
        adTitle = (TextView) view.findViewById(R.id.tv_ad_title);
        adDetail = (TextView) view.findViewById(R.id.tv_ad_desc);
        adAction = (TextView) view.findViewById(R.id.btn_ad_download);

        ImageView closeImage = (ImageView) view.findViewById(R.id.iv_wifi_state_ad_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.setVisibility(View.INVISIBLE);
            }
        });

        ImageView mFlat = (ImageView) view.findViewById(R.id.iv_ad_flat);
        mFlat.setVisibility(View.GONE);

        ImageView mChoice = (ImageView) view.findViewById(R.id.iv_ad_choice);
        mChoice.setVisibility(View.GONE);

        // prepare runs after rendering and icon changes, and before the view is attached to the
        // container.
        moPubNativeAd.prepare(view);

        adContainer.removeAllViews();
        adContainer.addView(view);
        AdTracker.trackShow(TheApplication.getInstance(), adSlot);
        reportAdDisplay("6");
        // Same pager setup as the Mopub banner path.
        NewLockerActivity lockerActivity = (NewLockerActivity) getActivity();
        lockerActivity.viewPager.setClickableView(adContainer);
        lockerActivity.viewPager.setScrollMode(ViewPagerFixed.ScrollMode.handleAdScroll);
    }

    /**
     * Runs on the main thread. A click whose source matches the current slot's source is tracked,
     * counted as a "c000_adv_click" statistic, released in the presenter, and closes the locker
     * activity. Clicks from other sources, or with no current slot, are ignored.
     */
    private final MainThreadSubscriber<AdClickEvent> eventSubscriber = new MainThreadSubscriber<AdClickEvent>() {


        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (currentAd != null && currentAd.getAdSource() == event.getAdSource()) {
                AdTracker.trackClick(TheApplication.getAppContext(), currentAd);
                reportAdClick("6");
                Logger.debug("SmartLockerFragment:onEventMainThread", "[event]:统计广告点击1次");
                if (presenter != null) {
                    presenter.releaseAd();
                }
                finishActivity();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Undoes the registrations, clocks and animation that onCreateView started, and uploads the
     * lock-off statistic on every call.
     */
    @Override
    public void onDestroyView() {
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            // Nulled after unregistering so a second pass skips it.
            homeWatcher.unregister(getActivity().getApplicationContext());
            homeWatcher = null;
        }
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adContainer != null) {
            adContainer.release();
        }
        // Destroyed here only for non-buy users; buy users keep it, matching the presenter, which
        // also keeps state-11 slots when its buy-user flag is true.
        if (mopubView != null && !adEnabled) {

            mopubView.destroy();
            mopubView = null;
        }

        // Sent on every view teardown, whether or not an ad was shown.
        reportLockHidden();

        if (EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().unregister(eventSubscriber);
        }
        if (dateClock != null) {
            dateClock.release();
        }
        if (timeClock != null) {
            timeClock.release();
        }
        if (weekClock != null) {
            weekClock.release();
        }
        unregisterScreenReceiver();
        // releaseAd also calls LockerAdManager's prepare, which destroy does not. destroy then
        // unregisters the presenter's listener and drops its reference to this fragment, so later
        // ad events skip onResult.
        if (presenter != null) {
            presenter.releaseAd();
            presenter.destroy();
        }
        if (shimmerHelper != null) {

            shimmerHelper.cancel();
        }

    }

    /**
     * After onDestroyView has run for a non-buy user, mopubView is already null and this check
     * does nothing; for buy users the banner is left alive here too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (mopubView != null && !adEnabled) {

            mopubView.destroy();
            mopubView = null;
        }

    }

    /**
     * Uploads a 101 statistic with operation id f000_lock_lock_off and no entrance.
     */
    public void reportLockHidden() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_lock_lock_off";
        StatsUploader.upload101(statistics101Bean);
        Logger.debug("SmartLockerFragment:statisticsHideSmartLocker", "[]:锁屏消失");
    }

    /**
     * Every render path in this class passes "6" as the entrance.
     */
    private void reportAdDisplay(String entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_adv_display";
        statistics101Bean.entrance = entrance;
        StatsUploader.upload101(statistics101Bean);
    }

    /**
     * Called only from the click subscriber, with entrance "6".
     */
    private void reportAdClick(String entrance) {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_adv_click";
        statistics101Bean.entrance = entrance;
        StatsUploader.upload101(statistics101Bean);
    }

}
