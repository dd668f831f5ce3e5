/*
 * Draws the daily traffic report as a full-screen overlay window added through WindowManager, and
 * can fill an ad slot inside it. show inflates a fresh layout, wires the click handlers and starts
 * ad loading, then attaches the root view; dismiss detaches it, logs, and unregisters the event
 * subscribers. Ad data arrives by event: adLoadSubscriber turns the first loaded module into
 * adData, inflateAd lays out a view for that kind of ad and bindAd fills it. mainAdSubscriber
 * closes the overlay when a click event matches the ad's position, and isShowing keeps show from
 * adding a second window while one is attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.dayreport.view.FlowTodayActivity;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DayReportFloatView implements NetworkProtectorContracts.PresenterView {

    /**
     * Set to true only after addView succeeds and cleared in dismiss; show refuses to run while it
     * is true.
     */
    private boolean isShowing = false;

    private View rootView;
    private ImageView closeView;
    private Button moreButton;
    private TextView remainedFlowView;
    private TextView appNameView;
    private TextView dayFlowView;
    private ImageView settingView;
    private TextView dateView;
    private LinearLayout adContainer;
    private TextView stopView;
    private View remainedLayout;

    // ad field
    private View adViewGroup;
    /**
     * These ad view fields are reassigned by each inflateAd branch that uses a templated layout,
     * and bindAd reads whatever values the most recent branch left in them.
     */
    private FrameLayout adCoverContainer;
    private ImageView adHeadView;   private ImageView adIconView;
    private TextView adTitleView;   private TextView adDetailView;
    /**
     * The current ad, built from the first loaded module. While it is null, inflateAd and bindAd
     * do nothing and no click event can match.
     */
    private AdSlot adData;
    private TextView adActionView;

    /**
     * One placement id is shared by the cache check, the cache request and the filter in
     * adLoadSubscriber; load events carrying any other id are ignored.
     */
    private final int adPlacementId = 108;
    /**
     * Runs on the main thread for every ad click event. Only a click whose position equals the
     * current ad's position closes the overlay and tracks the click; before any ad is loaded,
     * adData is null and all clicks are ignored.
     */
    private final MainThreadSubscriber<AdClickEvent> mainAdSubscriber = new MainThreadSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent clickEvent) {
            if(adData != null && adData.getAdPosition() == clickEvent.getAdPosition()){
                dismiss();
                AdTracker.trackClick(TheApplication.getAppContext(), adData);
                onAdClicked("5");
            }
        }
    };

    /**
     * Handles load results on the main thread for this placement only. It unsubscribes itself from
     * the default bus first, removes the placement's cache entry, and builds and binds a view only
     * when the module list is non-empty. onAdModuleUsed is reported even when the list is null or
     * empty.
     */
    private final MainThreadSubscriber<AdModuleWrapper> adLoadSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdModuleWrapper loadEvent) {
            int placementId = loadEvent.getType();
            if(placementId == adPlacementId){

                if(EventBus.getDefault().isRegistered(adLoadSubscriber)){
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }

                ArrayList<AdContainer> list = loadEvent.getModules();
                AdModuleInfoBean bean = loadEvent.getAdModuleInfo();
                AdManager2.getInstance().removeAdFromCache(placementId);
                if(list != null && list.size() > 0) {

                    // Only the first module in the list becomes adData; any others are left
                    // unused.
                    adData = AdFactory.create(placementId, list.get(0), bean);
                    inflateAd();
                    bindAd();
                }

                AdManager.getInstance().onAdModuleUsed(bean);
            }
        }
    };
    /**
     * One debouncer is shared by all buttons. Each onClick passes its own view id, and a click the
     * debouncer reports as too fast is dropped before any work is done.
     */
    private ClickDebouncer clickFilter = new ClickDebouncer();

    /**
     * Returns false when the overlay is already showing or when WindowManager rejects the view,
     * and true once it is attached. Views are inflated anew on every call, so earlier view
     * references are replaced.
     */
    @Override
    public boolean show() {
        if (isShowing) {
            return false;
        }
        WindowManager manager = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // MATCH_PARENT in both directions covers the whole screen. FLAG_NOT_FOCUSABLE leaves key
        // input with whatever is beneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the window
        // pass through to it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        if(Build.VERSION.SDK_INT < 19){
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        lp.alpha = 1.0f;
        lp.gravity = Gravity.CENTER;

        // initViews must run before addView so that rootView exists; it also starts ad loading as
        // part of building the views.
        initViews();

        // Adding the window can throw. The message is logged and show returns false without
        // recording a report-show event.
        try {
            manager.addView(rootView, lp);
        } catch (Exception e) {
            Logger.debug("DayReportFloatView", e.getMessage());
            isShowing = false;
            return false;
        }
        this.logReportShow();
        isShowing = true;
        return true;
    }

    /**
     * Inflates with a null parent because the root becomes its own window. Every child lookup must
     * finish before initListeners, which dereferences the views, and loadAd runs last.
     */
    private void initViews() {
        rootView = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.view_day_report, null);
        closeView = (ImageView) rootView.findViewById(R.id.view_day_report_close);
        moreButton = (Button) rootView.findViewById(R.id.view_day_report_more_dital);
        remainedFlowView = (TextView) rootView.findViewById(R.id.view_day_report_remained_flow);
        remainedLayout = rootView.findViewById(R.id.view_day_report_remained_layout);
        appNameView = (TextView) rootView.findViewById(R.id.view_day_report_app);
        dayFlowView = (TextView) rootView.findViewById(R.id.view_day_report_day_flow);
        settingView = (ImageView) rootView.findViewById(R.id.view_day_report_setting);
        dateView = (TextView) rootView.findViewById(R.id.view_day_report_date);
        adContainer = (LinearLayout) rootView.findViewById(R.id.view_day_report_ad);
        stopView = (TextView) rootView.findViewById(R.id.dialog_stop_stop);
        initListeners();
        loadAd();
    }

    /**
     * Each listener consults the shared debouncer first. Close and More both end in dismiss, and
     * More first opens FlowTodayActivity. The settings icon toggles the stop prompt; the stop
     * prompt itself switches the report through DayReportManager, stores a flag in ConfigStore and
     * closes the overlay.
     */
    private void initListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                logCloseClick();
                dismiss();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                Intent intent = new Intent(TheApplication.getAppContext(), FlowTodayActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TheApplication.getAppContext().startActivity(intent);

                logMoreClick();
                dismiss();
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                toggleStopView();
                logStopEnterClick();
            }
        });
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickFilter.isFastClick(v.getId())) {
                    return;
                }
                // toggleDayReport flips the stored report setting rather than forcing it to a
                // value; the prompt is then hidden and confirm-quit logged before the overlay
                // closes.
                DayReportManager.getInstance().toggleDayReport();
                ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_switcher_buy_user_show", true);
                logStopClick();
                stopView.setVisibility(View.GONE);
                logConfirmQuit();
                dismiss();
            }
        });
        // A tap on the root that no child button consumes only hides an open stop prompt; it never
        // dismisses the overlay.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stopView.getVisibility() == View.VISIBLE) {
                    stopView.setVisibility(View.GONE);
                    logConfirmQuit();
                }
            }
        });
    }

    /**
     * Flips the stop prompt, logging the confirm-show event just before it appears and the
     * confirm-quit event just after it hides.
     */
    private void toggleStopView() {
        if(stopView.getVisibility() == View.VISIBLE){
            stopView.setVisibility(View.GONE);
            logConfirmQuit();
        }else{
            logConfirmShow();
            stopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each setter does nothing while its view is null, which is the case until the first show
     * inflates the layout.
     */
    @Override
    public void setDayFlow(String text) {
        if (dayFlowView != null) {
            dayFlowView.setText(text);
        }
    }

    @Override
    public void setAppName(String text) {
        if (appNameView != null) {
            appNameView.setText(text);
        }
    }

    /**
     * Makes the whole remaining-traffic row visible and then sets its text; hideRemainedFlow
     * collapses the same row with GONE so that it takes no space.
     */
    @Override
    public void showRemainedFlow(String text) {
        if (remainedLayout != null) {
            remainedLayout.setVisibility(View.VISIBLE);
        }
        if (remainedFlowView != null) {
            remainedFlowView.setText(text);
        }
    }

    @Override
    public void hideRemainedFlow() {
        if (remainedLayout != null) {
            remainedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDate(String text) {
        if (dateView != null) {
            dateView.setText(text);
        }
    }

    /**
     * Acts only while rootView is attached to a parent. A repeat call from the close, more, stop,
     * ad-close or ad-click paths therefore logs the quit event just once. It also unregisters both
     * subscribers, so an ad that finishes loading afterwards is not bound.
     */
    private void dismiss() {
        if (rootView.getParent() != null) {
            WindowManager manager = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(rootView);
            logReportQuit();
            unregisterEvents();
            isShowing = false;
        }
    }

    /**
     * Skips ad loading entirely unless BuyChannelManager reports isBuyUser and the SDK's no-ad
     * check is false. In that case no subscriber is registered and the ad container stays as
     * inflated.
     */
    private void loadAd() {
        if(!BuyChannelManager.getInstance().isBuyUser()) {
            Logger.info("buy_user_ad_block", "每日流量报告广告已屏蔽");
            return;
        } else{
            if(AdSdkApi.isNoad(TheApplication.getAppContext())){
                Logger.info("Ad_SDK_noad", "每日流量报告广告已屏蔽");
                return ;
            }
        }
        // Registration comes before the cache request. The request's return value is ignored here,
        // so an ad is bound only from adLoadSubscriber.
        if (!TheApplication.getEventBus().isRegistered(mainAdSubscriber)) {
            TheApplication.getEventBus().register(mainAdSubscriber);
        }

        if (!TheApplication.getEventBus().isRegistered(adLoadSubscriber)) {
            TheApplication.getEventBus().register(adLoadSubscriber);
        }

        if (AdManager2.getInstance().hasAdInCache(adPlacementId)) {
            AdManager2.getInstance().getAdFromCache(adPlacementId);
        }
    }

    /**
     * Must run after inflateAd, which assigns the view fields used here. It fills the title, body,
     * action, icon and cover, marks the ad shown, registers click handling on all the ad views,
     * and then tracks the show.
     */
    private void bindAd() {
        if(adData != null) {
            Context context = TheApplication.getAppContext();
            AdTracker.bindTitle(adData, adTitleView);
            AdTracker.setContent(adData, adDetailView);
            AdTracker.bindAction(adData, adActionView);

            AdTracker.loadIcon(context, adData, adIconView);
            AdTracker.bindCover(context, adData, adHeadView);

            AdTracker.markShown(adData);
            AdTracker.registerClickViews(context, adData, adData.getAdPosition(), adViewGroup, adHeadView, adIconView, adDetailView, adTitleView, adActionView);
            AdTracker.trackShow(TheApplication.getAppContext(), adData);

            onAdShown("5");
        }
    }

    /**
     * Clears the container and builds the ad view according to the first isState check that adData
     * passes, in the order written; the final else uses the plain template with the ad-choice icon
     * hidden. isState4 and isState5 wrap the template in Google native ad views, and isState9
     * renders a MoPub native ad. isState7 and isState10 insert a ready-made banner at index 0,
     * ahead of a 10dp spacer.
     */
    private void inflateAd() {
        if(adData != null) {
            LayoutInflater inflater =  LayoutInflater.from(TheApplication.getAppContext());
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            // Stays null in the two banner branches, so only the template branches get a close
            // handler, and that handler calls dismiss.
            ImageView closeButton = null;
            if(adData.isState4()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView)inflater.inflate(R.layout.layout_permission_alarm_ad_admob_app_install, adContainer, false);

                // Each asset view is registered through the native view's setters before
                // setNativeAd is called, which is the order the Google native ad views expect.
                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adHeadView);
                adView.setBodyView(adDetailView);
                adView.setCallToActionView(adActionView);
                adView.setIconView(adIconView);

                adView.setNativeAd(adData.getNativeAppInstallAd());
                adContainer.addView(adView);
                adHeadView.setEnabled(false);
            }else if(adData.isState5()){
                NativeContentAdView adView = (NativeContentAdView)inflater.inflate(R.layout.layout_permission_alarm_ad_admob_content, adContainer, false);

                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adHeadView);
                adView.setBodyView(adDetailView);
                adView.setCallToActionView(adActionView);
                // The content ad view registers the icon slot as its logo view, where the
                // app-install branch used setIconView.
                adView.setLogoView(adIconView);

                adView.setNativeAd(adData.getNativeContentAd());
                adContainer.addView(adView);
                adHeadView.setEnabled(false);
            }else if(adData.isState1()){
                // Only this branch wires the ad-choice icon to open a page. This branch and
                // isState9 hide the ad's close button.
                FrameLayout adView = (FrameLayout)inflater.inflate(R.layout.layout_permission_alarm_ad, adContainer, false);
                ImageView mAdChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (null != mAdChoiceView) {
                    mAdChoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils2.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);
                closeButton.setVisibility(View.GONE);

                adContainer.addView(adView);
            }else if(adData.isState2()){
                FrameLayout adView = (FrameLayout)inflater.inflate(R.layout.layout_permission_alarm_ad, adContainer, false);

                ImageView mAdChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (null != mAdChoiceView) {
                    mAdChoiceView.setVisibility(View.GONE);
                }
                adView.findViewById(R.id.iv_ad_flat).setVisibility(View.GONE);

                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);

                adContainer.addView(adView);
            }else if(adData.isState9()){
                NativeAd ad = adData.getMoPubNativeAd();
                // The MoPub ad supplies its own layout, which renderAdView fills. The lookups use
                // the same ids as the templates, so bindAd later writes into these views, and
                // prepare hooks the view into the ad's impression and click tracking.
                View adView = ad.createAdView(TheApplication.getInstance(), null);
                ad.renderAdView(adView);

                adView.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);

                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adCoverContainer = (FrameLayout) adView.findViewById(R.id.fl_ad_cover_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);

                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);
                closeButton.setVisibility(View.GONE);
                ImageView mAdChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_flat);
                mAdChoiceView.setVisibility(View.GONE);
                mAdChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                mAdChoiceView.setVisibility(View.GONE);

                ad.prepare(adView);
                adContainer.addView(adView);
            }else if(adData.isState7()){
                MoPubView moPubView = adData.getMoPubView();

                Space space = new Space(TheApplication.getAppContext());
                // The spacer height converts 10dp to pixels for the screen density; for example,
                // 10dp on a density-2.0 screen gives 20px.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, TheApplication.getAppContext().getResources().getDisplayMetrics()));
                adContainer.addView(space, layoutParams1);
                ViewSizeUtils.adjustGroupHeight(adContainer, moPubView, 16);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
                adContainer.addView(moPubView, 0, layoutParams2);
            }else if(adData.isState10()){
                AdView admodView = adData.getAdView();

                Space space = new Space(TheApplication.getAppContext());
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, TheApplication.getAppContext().getResources().getDisplayMetrics()));
                adContainer.addView(space, layoutParams1);
                ViewSizeUtils.adjustGroupHeight(adContainer, admodView, 16);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
                adContainer.addView(admodView, 0, layoutParams2);
            } else {
                FrameLayout adView = (FrameLayout)inflater.inflate(R.layout.layout_permission_alarm_ad, adContainer, false);

                ImageView mAdChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
                if (null != mAdChoiceView) {
                    mAdChoiceView.setVisibility(View.GONE);
                }

                adViewGroup = adView.findViewById(com.google.android.gms.R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeButton = (ImageView) ViewFinder.findView(adView, R.id.iv_wifi_state_ad_close);

                adContainer.addView(adView);
            }
            if(closeButton != null){
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    private void onAdShown(String location){
    }
    private void onAdClicked(String location){
    }

    /**
     * Checks registration first so it can run when nothing was registered, as when loadAd returned
     * early. It is public and is also called from dismiss.
     */
    public void unregisterEvents(){
        if(TheApplication.getEventBus().isRegistered(mainAdSubscriber)) {
            TheApplication.getEventBus().unregister(mainAdSubscriber);
        }
        if(TheApplication.getEventBus().isRegistered(adLoadSubscriber)){
            TheApplication.getEventBus().unregister(adLoadSubscriber);
        }
    }

    /**
     * Each log method records one fixed event name through EventLogger. They are called from show,
     * dismiss, toggleStopView and the click handlers.
     */
    public void logReportShow() {
        EventLogger.logEvent("f000_report_play");
    }

    public void logStopEnterClick() {
        EventLogger.logEvent("c000_report_stop_enter");
    }

    public void logStopClick() {
        EventLogger.logEvent("c000_report_stop");
    }

    public void logConfirmShow() {
        EventLogger.logEvent("f000_report_win");
    }

    public void logConfirmQuit() {
        EventLogger.logEvent("f000_report_win_quit");
    }

    public void logMoreClick() {
        EventLogger.logEvent("c000_report_more");
    }

    public void logCloseClick() {
        EventLogger.logEvent("c000_report_close");
    }

    public void logReportQuit() {
        EventLogger.logEvent("f000_report_quit");
    }

}
