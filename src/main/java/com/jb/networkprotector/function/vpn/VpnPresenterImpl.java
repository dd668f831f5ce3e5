/*
 * Presenter for the VPN screen that turns view events and VpnManager callbacks into view updates,
 * statistics uploads and background connect or disconnect work. handleIntent starts a session: it
 * registers EventBus subscribers, requests two native ads, makes this object the VpnManager
 * listener, queries remaining time and integral, and uploads the entrance. Clicks are mapped
 * through the integer status from VpnManager.getStatus, and onVpnStatusChanged moves the view
 * between states as the status changes. Ads come back through EventBus subscribers that keep the
 * built slot in homeAd, connectAd or rewardAd. onDestroy releases these and clears view and
 * environment, and most callbacks check view for null, so late events are dropped.
 */
package com.jb.networkprotector.function.vpn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.tortetix.vpnbusiness.view.CheckinDialogHelper;
import com.tortetix.vpnsdk.VpnSdk;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import de.blinkt.openvpn.core.ConnectionStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdContainer;
import unnamed.AdFactory;
import unnamed.AdManager;
import unnamed.AdManager2;
import unnamed.AdModuleWrapper;
import unnamed.AdClickEvent;
import unnamed.AdSlot;
import unnamed.AdTracker;
import unnamed.BuyChannelManager;
import unnamed.DailyCheckinBean;
import unnamed.DailyCheckinCallback;
import unnamed.Logger;
import unnamed.MainThreadSubscriber;
import unnamed.SizeFormatter;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.TimingCheckinBean;
import unnamed.TimingCheckinCallback;
import unnamed.VpnManager;

public class VpnPresenterImpl implements VpnContract.VpnPresenter, VpnManager.VpnStatusListener {

    private VpnContract.VpnView view;
    private VpnContract.VpnEnvironment environment;

    /**
     * Ad slots built by the loaded-ad subscribers; each is null until its ad arrives and is set
     * back to null once onDestroy destroys it.
     */
    private AdSlot homeAd;
    private AdSlot connectAd;
    /**
     * Built only after a status-5 transition requests source type 112; onShieldClick passes it to
     * the view even while it is still null.
     */
    private AdSlot rewardAd;
    /**
     * Last remaining time from onRemainingTimeChanged, 0 until the first callback; only
     * reportDisconnect reads it.
     */
    private long duration;

    VpnPresenterImpl(VpnContract.VpnView view, VpnContract.VpnEnvironment environment) {
        this.view = view;
        this.environment = environment;
    }

    @Override
    public void handleIntent(Intent intent) {

        // EventBus throws if the same object is registered twice, so every registration is
        // guarded; registering before loadAd means a result posted by the load finds the
        // subscriber already listening.
        if (!EventBus.getDefault().isRegistered(this.homeAdLoadedSubscriber)) {
            EventBus.getDefault().register(this.homeAdLoadedSubscriber);
        }
        ViewBinder.Builder homeAdBuilder = new ViewBinder.Builder(R.layout.ad_twitter_layout_3)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.ad_mopub_tip_layout);
        MoPubStaticNativeAdRenderer homeAdRenderer = new MoPubStaticNativeAdRenderer(homeAdBuilder.build());
        MoPubAdConfig homeAdConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(homeAdRenderer, null));

        // Requests source type 110, the only type homeAdLoadedSubscriber accepts.
        AdManager2.getInstance().loadAd(110, 1, homeAdConfig, true);

        // The reward subscriber is registered here, but its ad is only requested once the
        // connection reaches status 5 in onVpnStatusChanged.
        if (!EventBus.getDefault().isRegistered(this.rewardAdLoadedSubscriber)) {
            EventBus.getDefault().register(this.rewardAdLoadedSubscriber);
        }
        if (!EventBus.getDefault().isRegistered(this.connectAdLoadedSubscriber)) {
            EventBus.getDefault().register(this.connectAdLoadedSubscriber);
        }

        ViewBinder.Builder connectAdBuilder = new ViewBinder.Builder(R.layout.vpn_day_check_mopub_ad_layout)
                .iconImageId(R.id.iv_ad_icon)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_logo);
        MoPubStaticNativeAdRenderer connectAdRenderer = new MoPubStaticNativeAdRenderer(connectAdBuilder.build());
        MoPubAdConfig connectAdConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(connectAdRenderer, null));
        // Source type 115 is the one connectAdLoadedSubscriber accepts, and that ad goes to
        // showDayCheckAd.
        AdManager2.getInstance().loadAd(115, 1, connectAdConfig, true);

        VpnManager.getInstance().resetIdleStatus();
        // The listener is set before the calls below, so callbacks they trigger can reach this
        // presenter.
        VpnManager.getInstance().setListener(this);
        VpnManager.getInstance().queryRemainingTime(environment.getContext());
        VpnManager.getInstance().loadIntegral();
        VpnManager.getInstance().disconnectVpn();

        registerSpeedCallback();

        // The entrance defaults to 1 when the intent is null or carries no entrance_key.
        reportEntrance(intent != null ? intent.getIntExtra("entrance_key", 1) : 1);
    }

    @Override
    public void onResume() {
        if (view == null || environment == null) {
            return;
        }

        // The status switch below only runs when token coins are available.
        if (VpnManager.getInstance().isTokenCoinAvailable(environment.getContext())) {
            ConfigStore configStore = ConfigStore.getInstance(environment.getContext());
            if (configStore != null && configStore.getBoolean("key_vpn_first_open", true)) {
                // The flag is cleared before the buy-user check, so the tip shows at most once,
                // and a user who is not a buy user at that moment never sees it.
                configStore.putBoolean("key_vpn_first_open", false);

                if (BuyChannelManager.getInstance().isBuyUser()) {
                    view.showFirstOpenTip();
                }
            }

            // Statuses 0 and 2 both render as disconnected; an unknown status leaves the view as
            // it was.
            switch (VpnManager.getInstance().getStatus()) {
                case 0:
                case 2:
                    view.showDisconnected();
                    break;
                case 1:
                    view.showUnavailableState();
                    break;
                case 3:
                    view.showConnecting();
                    break;
                case 4:
                    view.showConnectFailedState();
                    break;
                case 5:
                    view.showConnectedState(VpnManager.getInstance().getConnectTime());
                    break;
                case 6:
                    view.showNoTimeLeftState();
                    break;
                case 7:
                    view.showNoNetworkState();
                    break;
                default:
                    break;
            }
        } else {
            // Without token coins the screen stays unavailable whatever the connection status is.
            view.showUnavailableState();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The listener is removed first so no status callback arrives during teardown; view and
        // environment are cleared last, which turns later subscriber and SDK callbacks that check
        // them into no-ops.
        VpnManager.getInstance().removeListener(this);
        VpnManager.getInstance().unregisterSpeedCallback();
        if (rewardAd != null) {
            AdTracker.destroyAd(rewardAd);
            rewardAd = null;
        }

        if (homeAd != null) {
            Logger.d("VpnPresenter", "mHomeAd destroy>>>> " + homeAd.toString());
            AdTracker.destroyAd(homeAd);
            homeAd = null;
        }

        if (connectAd != null) {
            AdTracker.destroyAd(connectAd);
            connectAd = null;
        }

        // Each unregister is guarded because a loaded subscriber removes itself on its first
        // match, and a click subscriber is only registered once an ad has been built.
        if (EventBus.getDefault().isRegistered(this.homeAdLoadedSubscriber)) {
            EventBus.getDefault().unregister(this.homeAdLoadedSubscriber);
        }
        if (EventBus.getDefault().isRegistered(this.homeAdClickedSubscriber)) {
            EventBus.getDefault().unregister(this.homeAdClickedSubscriber);
        }

        if (EventBus.getDefault().isRegistered(this.rewardAdLoadedSubscriber)) {
            EventBus.getDefault().unregister(this.rewardAdLoadedSubscriber);
        }
        if (EventBus.getDefault().isRegistered(this.rewardAdClickedSubscriber)) {
            EventBus.getDefault().unregister(this.rewardAdClickedSubscriber);
        }

        if (EventBus.getDefault().isRegistered(this.connectAdLoadedSubscriber)) {
            EventBus.getDefault().unregister(this.connectAdLoadedSubscriber);
        }
        if (EventBus.getDefault().isRegistered(this.connectAdClickedSubscriber)) {
            EventBus.getDefault().unregister(this.connectAdClickedSubscriber);
        }

        view = null;
        environment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked: any result with data replaces profile,
        // server and account from line_name, vpn_id and line_id, and null data changes nothing.
        if (data != null) {
            String profile = data.getStringExtra("line_name");
            String server = data.getStringExtra("vpn_id");
            String account = data.getStringExtra("line_id");
            VpnManager.getInstance().setVpnProfile(profile);
            VpnManager.getInstance().setVpnServer(server);
            VpnManager.getInstance().setVpnAccount(account);

            // Statuses 0, 2, 3, 4 and 5 reconnect at once with skipDialog true; for 1, 6 and 7 the
            // new selection is only stored.
            switch (VpnManager.getInstance().getStatus()) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                    tryStartVpn(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBack(boolean isConnecting) {

        // isConnecting is ignored, so the page closes in every state.
        if (view != null) {
            view.closePage();
        }
    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onCoinClick() {
        if (view != null) {
            view.openIntegralStore();
            // The coin statistic is uploaded only when a view exists to open the store.
            reportCoinReward();
        }
    }

    @Override
    public void onShieldClick() {
        if (view == null || environment == null) {
            return;
        }

        // From status 5, which onResume shows as connected, the click shows the reward ad instead
        // of disconnecting; the actual stop comes later through onDisconnectConfirmed.
        switch (VpnManager.getInstance().getStatus()) {
            case 0:
            case 2:
            case 4:
                // skipDialog is false here, unlike the restart after a server change in
                // onActivityResult.
                tryStartVpn(false);
                reportDisconnect();
                break;
            case 1:
                // Status 1, shown as unavailable, leads to account settings, and status 6, shown
                // as no time left, leads to the integral store.
                view.openAddAccountSettings();
                break;
            case 5:
                view.showRewardAd(rewardAd);
                // The view gets rewardAd even when it is null, but a display is only reported for
                // a loaded ad.
                if (rewardAd != null) {
                    reportRewardAdShown();
                }
                reportDisconnectDialogShown2();
                break;
            case 6:
                view.openIntegralStore();
                break;
            case 7:
                // While the network is still down, this retry just shows the no-network state and
                // dialog again.
                tryStartVpn(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onServerLocationClick() {
        if (view != null) {
            VpnManager vpnManager = VpnManager.getInstance();
            String profile = vpnManager.getVpnProfile();
            String server = vpnManager.getVpnServer();
            String account = vpnManager.getVpnAccount();
            // Passes the three values VpnManager holds now, the same ones onActivityResult
            // overwrites.
            view.openServerSelect(profile, server, account);

            reportChangeLine();
        }
    }

    @Override
    public void onNoNetworkConfirmed() {
        if (view != null) {
            view.openWifiSettings();
        }
    }

    @Override
    public void onDisconnectConfirmed() {
        // The stop is posted to the worker, so the statistic may be uploaded before the VPN has
        // stopped.
        disconnectInBackground();
        reportDisconnectDialogShown();
    }

    @Override
    public void onDataClick() {
        if (view != null) {
            view.openIntegralWall();
        }
    }

    /**
     * Shows the connect-failed state and its dialog. It uploads nothing.
     */
    private void showConnectFailed() {
        // Called from status callbacks and from onVpnStartFailed; after onDestroy the null view
        // makes it do nothing.
        if (view != null) {
            view.showConnectFailedState();
            view.showConnectFailedDialog();
        }
    }

    @Override
    public void onConnectFailedConfirmed() {
        if (view != null) {
            // Retries with skipDialog false, the same as a shield click from a failed state.
            tryStartVpn(false);
        }
    }

    /**
     * Needs view and environment set, that is, it must run before onDestroy. Without a network
     * nothing is posted, and the view gets the no-network state and dialog instead.
     */
    private void tryStartVpn(boolean skipDialog) {
        boolean isNetworkAvailable = environment.isNetworkAvailable();
        if (isNetworkAvailable) {
            connectInBackground(skipDialog);
        } else {
            view.showNoNetworkState();
            view.showNoNetworkDialog();
        }

    }

    private void registerSpeedCallback() {
        VpnManager.getInstance().registerSpeedCallback();
    }

    private void connectInBackground(final boolean skipDialog) {
        // startVpnService runs on the worker thread. environment is captured when the task is
        // posted, not read when it runs.
        final VpnContract.VpnEnvironment env = environment;
        TheApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                VpnManager.getInstance().startVpnService(env.getApplication(), skipDialog);
            }
        });
    }

    private void disconnectInBackground() {
        // Captures environment the same way as connectInBackground, so the task still holds it if
        // onDestroy clears the field before the task runs.
        final VpnContract.VpnEnvironment env = environment;
        TheApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                VpnManager.getInstance().stopVpnService(env.getApplication());
            }
        });
    }

    @Override
    public void onGetFreeDataClick() {

        // Both callbacks check view, so a result that arrives after onDestroy leaves the screen
        // untouched.
        VpnSdk.checkin(TheApplication.getAppContext(), new TimingCheckinCallback() {
            @Override
            public void onSuccess(TimingCheckinBean timingCheckinBean) {
                // the flow delta is reported in KB
                final String[] split = SizeFormatter.format((double) (timingCheckinBean.getDeltaFlow() * 1024L));
                if (view != null) {
                    view.setFreeDataLoading(false);
                    float value = Float.valueOf(split[0]);
                    String unit = split[1];
                    view.openFreeDataResult(value, unit, timingCheckinBean.getInterval());
                }
            }

            @Override
            public void onError(int i, String s, String s1, Exception e) {
                Logger.d("DADASDAS", ">>>>>  " + i + "   " + s + "     " + s1);
                if (view == null) {
                    return;
                }

                // Code -30 only refreshes the tip with empty text and leaves the loading state as
                // it is; every other code ends loading and shows an empty error text.
                switch (i) {
                    case -30:
                        view.refreshFreeDataTip("");
                        break;
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        view.setFreeDataLoading(false);
                        view.showFreeDataError("");
                        break;
                    default:
                        view.setFreeDataLoading(false);
                        view.showFreeDataError("");
                        break;
                }
            }
        });
    }

    @Override
    public void onDayCheckClick(final Activity activity, final View bottomContentView) {

        // The caller's view becomes the dialog's bottom ad view, no top view is set, and -1L is
        // passed through unchanged.
        VpnSdk.checkinWithRewards(activity, -1L, new CheckinDialogHelper.Builder()
                .setBottomAdView(bottomContentView).setTopAdView(null).setDialogStyle(R.style.DailyCheckinDialogStyle), new DailyCheckinCallback() {
            @Override
            public void onSuccess(DailyCheckinBean bean) {
                Logger.d("", bean.toString());
                // A result arriving after destroy is ignored.
                if (view != null) {
                    view.showCheckinResult(bean);
                }
            }

            @Override
            public void onError(int code, String message, String event, Exception e) {

                // The toast uses the application context, so it still appears after onDestroy has
                // cleared view.
                Toast.makeText(TheApplication.getAppContext(), R.string.time_check_wrong, Toast.LENGTH_SHORT).show();
                // e may be null.
                Logger.d("", "" + code + "," + (e != null ? e.getMessage() : null));
            }

        });


    }

    private final MainThreadSubscriber<AdModuleWrapper> homeAdLoadedSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdModuleWrapper event) {

            int sourceType = event.getType();

            // Every AdModuleWrapper posted reaches this subscriber, so only type 110 is handled,
            // and nothing happens after onDestroy.
            if (view == null || environment == null || sourceType != 110) {
                return;
            }

            // Unregistering on the first match means at most one home ad per handleIntent.
            if (EventBus.getDefault().isRegistered(homeAdLoadedSubscriber)) {
                EventBus.getDefault().unregister(homeAdLoadedSubscriber);
            }

            ArrayList<AdContainer> adContainer = event.getModules();
            AdModuleInfoBean adModuleInfoBean = event.getAdModuleInfo();
            // The cached entry for the type is dropped whether or not the event carries
            // containers.
            AdManager2.getInstance().removeAdFromCache(sourceType);
            // Only the first container becomes homeAd; the click subscriber is registered only
            // when there is an ad to match clicks against.
            if (adContainer != null && adContainer.size() > 0) {
                if (!EventBus.getDefault().isRegistered(homeAdClickedSubscriber)) {
                    EventBus.getDefault().register(homeAdClickedSubscriber);
                }
                homeAd = AdFactory.create(sourceType, adContainer.get(0), adModuleInfoBean);
                view.showHomeAd(homeAd);
                AdTracker.trackShow(environment.getContext(), homeAd);
                reportHomeAdShown();
            }
            // onAdModuleUsed is also called when the result is empty.
            AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);


        }

    };

    private final MainThreadSubscriber<AdClickEvent> homeAdClickedSubscriber
            = new MainThreadSubscriber<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            // This subscriber receives every AdClickEvent, so a click only counts when its ad
            // source matches homeAd's, compared with !=.
            if (view == null || environment == null || homeAd == null
                    || homeAd.getAdSource() != event.getAdSource()) {
                return;
            }

            AdTracker.trackClick(environment.getContext(), homeAd);
            reportHomeAdClicked();
        }
    };

    private final MainThreadSubscriber<AdModuleWrapper> connectAdLoadedSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdModuleWrapper event) {

            int sourceType = event.getType();

            // Same flow as the home subscriber, for type 115, with the ad shown through
            // showDayCheckAd.
            if (view == null || environment == null || sourceType != 115) {
                return;
            }

            if (EventBus.getDefault().isRegistered(connectAdLoadedSubscriber)) {
                EventBus.getDefault().unregister(connectAdLoadedSubscriber);
            }

            ArrayList<AdContainer> adContainer = event.getModules();
            AdModuleInfoBean adModuleInfoBean = event.getAdModuleInfo();
            AdManager2.getInstance().removeAdFromCache(sourceType);
            if (adContainer != null && adContainer.size() > 0) {
                if (!EventBus.getDefault().isRegistered(connectAdClickedSubscriber)) {
                    EventBus.getDefault().register(connectAdClickedSubscriber);
                }
                connectAd = AdFactory.create(sourceType, adContainer.get(0), adModuleInfoBean);
                view.showDayCheckAd(connectAd);
                AdTracker.trackShow(environment.getContext(), connectAd);
                // reportHomeAdShown reads homeAd, so this upload happens only while homeAd is set
                // and carries homeAd's position.
                reportHomeAdShown();
            }
            AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);


        }

    };

    private final MainThreadSubscriber<AdClickEvent> connectAdClickedSubscriber
            = new MainThreadSubscriber<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (view == null || environment == null || connectAd == null
                    || connectAd.getAdSource() != event.getAdSource()) {
                return;
            }

            AdTracker.trackClick(environment.getContext(), connectAd);
            // Like the display report, this goes through reportHomeAdClicked and depends on
            // homeAd.
            reportHomeAdClicked();
        }
    };


    private final MainThreadSubscriber<AdModuleWrapper> rewardAdLoadedSubscriber = new MainThreadSubscriber<AdModuleWrapper>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdModuleWrapper event) {

            int sourceType = event.getType();
            // Same filtering for type 112, but the ad is only stored here; onShieldClick shows it
            // while the status is 5.
            if (view == null || environment == null || sourceType != 112) {
                return;
            }

            if (EventBus.getDefault().isRegistered(rewardAdLoadedSubscriber)) {
                EventBus.getDefault().unregister(rewardAdLoadedSubscriber);
            }

            ArrayList<AdContainer> adContainer = event.getModules();
            AdModuleInfoBean adModuleInfoBean = event.getAdModuleInfo();
            AdManager2.getInstance().removeAdFromCache(sourceType);
            // An empty result leaves rewardAd as it was.
            if (adContainer != null && adContainer.size() > 0) {
                if (!EventBus.getDefault().isRegistered(rewardAdClickedSubscriber)) {
                    EventBus.getDefault().register(rewardAdClickedSubscriber);
                }
                rewardAd = AdFactory.create(sourceType, adContainer.get(0), adModuleInfoBean);
            }
            AdManager.getInstance().onAdModuleUsed(adModuleInfoBean);


        }

    };


    private final MainThreadSubscriber<AdClickEvent> rewardAdClickedSubscriber
            = new MainThreadSubscriber<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            // Matches clicks against rewardAd's source, in the same way as the home click
            // subscriber.
            if (view == null || environment == null || rewardAd == null
                    || rewardAd.getAdSource() != event.getAdSource()) {
                return;
            }

            AdTracker.trackClick(environment.getContext(), rewardAd);
            reportRewardAdClicked();
        }
    };

    @Override
    public void onRemainingTimeChanged(long duration) {
        if (view != null) {
            // duration is stored only while a view exists, so values that arrive after onDestroy
            // are not kept for reportDisconnect.
            this.duration = duration;
            // A remaining time of zero shows the no-time-left state as well as the zero time.
            if (duration == 0L) {
                view.showNoTimeLeftState();
            }
            view.showUnusedData(duration);
        }
    }

    @Override
    public void onRemainingTimeFailed(int i, String s, String s1, Exception e) {
        // Dropped after destroy, which clears view and environment.
        if (view == null || environment == null) {
            return;
        }
        view.showUnusedDataText(environment.getContext().getString(R.string.vpn_get_usage_data_failed));
    }

    @Override
    public void onVpnStatusChanged(int oldStatus, int newStatus, ConnectionStatus level, String message) {
        Logger.d("vpn_dev", "fromStatus" + oldStatus + "  to  " + newStatus + "  c  " + level + "  s  " + message);
        if (view == null) {
            return;
        }

        // A move to 2 after 5 shows a session summary and closes the page, a move to 2 after 3
        // counts as a failed connect, and a move to 2 from any other status changes nothing.
        if (newStatus == 2) {
            if (oldStatus == 5) {
                VpnManager vpnManager = VpnManager.getInstance();
                // Elapsed time is now minus getConnectTime; for example, a connect time of 1,000
                // and a clock reading of 61,000 pass 60,000.
                view.showTrafficStats(System.currentTimeMillis() - vpnManager.getConnectTime(),
                        vpnManager.getDownTotal(),
                        vpnManager.getPeakDownSpeed(),
                        vpnManager.getUpTotal(),
                        vpnManager.getPeakUpSpeed());
                view.closePage();
            } else if (oldStatus == 3) {
                showConnectFailed();
            }
        } else if (newStatus == 3) {
            // Entering status 3 shows the connecting state; repeated 3-to-3 updates only pass on
            // their message text.
            if (oldStatus != 3) {
                view.showConnecting();
            } else {
                view.showStatusMessage(message);
            }
        } else if (newStatus == 5) {
            view.showConnectedState(VpnManager.getInstance().getConnectTime());

            ViewBinder.Builder connectAdBuilder = new ViewBinder.Builder(R.layout.ad_twitter_layout_2)
                    .iconImageId(R.id.iv_ad_icon)
                    .mainImageId(R.id.iv_ad_cover)
                    .titleId(R.id.tv_ad_title)
                    .textId(R.id.tv_ad_desc)
                    .callToActionId(R.id.btn_ad_download)
                    .privacyInformationIconImageId(R.id.iv_ad_logo);
            MoPubStaticNativeAdRenderer connectAdRenderer = new MoPubStaticNativeAdRenderer(connectAdBuilder.build());
            MoPubAdConfig connectAdConfig = new MoPubAdConfig()
                    .moPubNativeConfig(new MoPubNativeConfig(connectAdRenderer, null));
            // Reaching status 5 requests type 112, which rewardAdLoadedSubscriber handles while it
            // is still registered.
            AdManager2.getInstance().loadAd(112, 1, connectAdConfig, true);
        } else if (newStatus == 7) {
            view.showNoNetworkState();
        } else if (newStatus == 4) {
            // A 4-to-4 update does not show the failed state or its dialog again.
            if (oldStatus != 4) {
                showConnectFailed();
            }
        } else {
            // Statuses 0, 1 and 6 and any unknown code only show the message.
            view.showStatusMessage(message);
        }
    }

    @Override
    public void onVpnStartFailed(Exception e) {
        showConnectFailed();
    }

    @Override
    public void onIntegralChanged2(int integral) {
        view.showIntegral(integral);
    }

    /**
     * Display and click reports share one layout, with entrance set to the slot's ad position; the
     * reward reports use the same operateIds and differ only in the slot they read; a null slot
     * uploads nothing.
     */
    private void reportHomeAdShown() {
        if (homeAd != null) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "f000_adv_display";
            bean.entrance = String.valueOf(homeAd.getAdPosition());

            StatsUploader.upload101(bean);
        }
    }

    private void reportHomeAdClicked() {
        if (homeAd != null) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "c000_adv_click";
            bean.entrance = String.valueOf(homeAd.getAdPosition());

            StatsUploader.upload101(bean);
        }
    }

    private void reportRewardAdShown() {
        if (rewardAd != null) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "f000_adv_display";
            bean.entrance = String.valueOf(rewardAd.getAdPosition());

            StatsUploader.upload101(bean);
        }
    }

    private void reportRewardAdClicked() {
        if (rewardAd != null) {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "c000_adv_click";
            bean.entrance = String.valueOf(rewardAd.getAdPosition());

            StatsUploader.upload101(bean);
        }
    }

    private void reportEntrance(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        // The entrance comes from handleIntent, which defaults it to 1.
        bean.operateId = "c000_Vpn_Enter";
        bean.entrance = String.valueOf(entrance);

        StatsUploader.upload101(bean);
    }

    private void reportDisconnect() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_Vpn_Cne";
        // tab is "2" when duration is 0 or less, which includes the time before any remaining-time
        // callback, and "1" otherwise; for example, 3600 gives "1".
        bean.tab = String.valueOf(duration <= 0L ? 2 : 1);

        StatsUploader.upload101(bean);
    }

    private void reportChangeLine() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_Vpn_Cha";

        StatsUploader.upload101(bean);
    }

    /**
     * Uploaded from onShieldClick when the status is 5, before any disconnect is confirmed.
     */
    private void reportDisconnectDialogShown2() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_Vpn_Dis";

        StatsUploader.upload101(bean);
    }

    /**
     * Uploaded from onDisconnectConfirmed after the stop has been posted.
     */
    private void reportDisconnectDialogShown() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_Vpn_Disy";

        StatsUploader.upload101(bean);
    }

    private void reportCoinReward() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_Vpn_Coin";
        // The entrance is fixed at 3, while reportEntrance takes its value from the intent.
        bean.entrance = String.valueOf(3);

        StatsUploader.upload101(bean);
    }
}
