/*
 * Singleton that drives the VPN SDK and the TokenCoin SDK and keeps a numeric connection status,
 * using the codes listed at the status field. SDK status reports arrive on vpnCallback, which
 * picks a new status through setStatus and posts a what-100 message to messageHandler. The handler
 * notifies the single static listener on the main looper and broadcasts the status intent. Traffic
 * reports on speedCallback are rebroadcast and folded into totals and peak speeds. TokenCoin
 * account and award events turn into VpnSdk account updates and two-step orders.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortetix.http.R;
import com.tortetix.vpnsdk.VpnSdk;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.IAccountInfoListener;
import com.evrotia.commerce.tokencoin.account.ILoginListener;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.dyload.ITokenCoin;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;

import de.blinkt.openvpn.core.ConnectionStatus;

public class VpnManager extends AwardListener implements IAccountInfoListener {
    public interface VpnStatusListener {
        void onIntegralChanged2(int integral);

        void onVpnStatusChanged(int fromStatus, int toStatus, ConnectionStatus connectionStatus,
                                String statusString);

        void onRemainingTimeFailed(int code, String msg, String flow, Exception e);

        void onRemainingTimeChanged(long time);

        void onVpnStartFailed(Exception e);
    }

    /**
     * These hold the latest totals exactly as strings from speedCallback. They stay null until the
     * first traffic report.
     */
    private String downTotal, upTotal;
    /**
     * Each peak is stored as a number string plus a lowercased unit. Peaks are compared in bytes
     * per second through speedToBytes.
     */
    private String peakUpValue, peakDownValue;
    private String peakUpUnit, peakDownUnit;
    /**
     * Set to the wall-clock millis when the SDK reports LEVEL_CONNECTED, and never reset here.
     */
    private long connectTime;
    // 剩余的时长
    private long remainingTime;
    /**
     * startVpnService uses connectWithLines only when all three of these fields are non-empty.
     */
    private String vpnProfile;
    private String vpnServer;
    private String vpnAccount;
    /**
     * Set by startVpnService. While it is true, a not-connected report keeps status at 3. It is
     * cleared on connected, no-network and start reports.
     */
    private boolean reconnecting;

    private static VpnManager instance;
    /**
     * This is one static slot shared by every caller. setListener replaces whatever was there.
     */
    private static volatile VpnStatusListener listener;
    // 0 idle, 1 unavailable, 2 disconnected, 3 connecting, 4 error, 5 connected,
    // 6 no remaining time, 7 no network
    private int status = 0;
    /**
     * Holds the status before the most recent setStatus call, and is sent as fromStatus. Direct
     * writes to status in resetIdleStatus and reportTransaction do not update it.
     */
    private int previousStatus = status;
    /**
     * Runs on the main looper, so listener.onVpnStatusChanged always runs on the main thread
     * whatever thread vpnCallback fired on.
     */
    private Handler messageHandler =
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        // The status broadcast is also inside this check, so no broadcast is sent
                        // while no listener is set.
                        if (listener != null) {
                            Logger.e("vpnstate2", "handleMessage" + String.valueOf(listener));
                            Bundle extra = msg.getData();
                            listener.onVpnStatusChanged(
                                extra.getInt("fromStatus"),
                                extra.getInt("toStatus"),
                                (ConnectionStatus) extra.getParcelable("connectionStatus"),
                                extra.getString("statusString"));

                            // The broadcast names the current line when the SDK returns one, and
                            // the app name otherwise.
                            LineDetailBean bean =
                                VpnSdk.getCurrentConnectVpnInfo(TheApplication.getAppContext());
                            Intent broadcastIntent =
                                new Intent("com.jb.networkprotector.vpn_status_notification");
                            broadcastIntent.putExtra("vpn_status", extra.getString("statusString"));
                            if (bean != null) {
                                broadcastIntent.putExtra("vpn_name", bean.getLineName());
                            } else {
                                broadcastIntent.putExtra("vpn_name", AppUtils2.getString(R.string.app_name));
                            }
                            TheApplication.getAppContext().sendBroadcast(broadcastIntent);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    /**
     * This is the package-level VpnStatusListener, the SDK-facing callback type, not the nested
     * interface above. It is passed to every connect and disconnect call.
     */
    private unnamed.VpnStatusListener vpnCallback =
        new unnamed.VpnStatusListener() {
            @Override
            public void onLog(String message) {}

            @Override
            public void onStatusChanged(ConnectionStatus status, String message) {
                Logger.e("vpnstate", status.toString() + "  " + message);
                // Not-connected from status 5, 2 or 3 gives 3 when reconnecting. Otherwise it
                // gives 4 if a connection was in progress (3), or else 2. Example: connected (5),
                // not reconnecting, goes to 2. From error (4) it goes to 2. Statuses 0, 1, 6 and 7
                // are left unchanged.
                if (status == ConnectionStatus.LEVEL_NOTCONNECTED) {
                    startSpeedService(false);
                    if (VpnManager.this.status == 5 ||
                        VpnManager.this.status == 2 ||
                        VpnManager.this.status == 3) {
                        if (reconnecting) {
                            setStatus(3);
                        } else if (VpnManager.this.status == 3) {
                            setStatus(4);
                        } else {
                            setStatus(2);
                        }
                    } else if (VpnManager.this.status == 4) {
                        setStatus(2);
                    }
                } else if (status == ConnectionStatus.LEVEL_CONNECTED) {
                    reconnecting = false;
                    setStatus(5);
                    // connectTime is taken after the status change, so getConnectTime measures
                    // from the connected report.
                    connectTime = System.currentTimeMillis();
                } else if (status == ConnectionStatus.LEVEL_NONETWORK) {
                    reconnecting = false;
                    setStatus(7);
                } else if (status == ConnectionStatus.LEVEL_START) {
                    setStatus(3);
                    startSpeedService(true);
                    reconnecting = false;
                }

                // from is whatever the last setStatus stored. When a report leaves status
                // unchanged, from and to can describe an older transition.
                int from = previousStatus;
                int to = VpnManager.this.status;

                // A message is posted for every SDK report, even when the status did not change.
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("fromStatus", from);
                bundle.putInt("toStatus", to);
                bundle.putParcelable("connectionStatus", status);
                bundle.putString("statusString", message);
                msg.setData(bundle);
                msg.what = 100;
                messageHandler.sendMessage(msg);
                Logger.e("vpnstate1", status.toString() + "  " + message);
            }

            @Override
            public void onError(int errorCode,final Exception e) {
                // An error sets 4 without posting a what-100 message, so the listener hears
                // onVpnStartFailed on the main thread but no onVpnStatusChanged.
                setStatus(4);


                TheApplication.postToMain(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onVpnStartFailed(e);
                            }
                        }
                    });
            }
        };
    /**
     * Receives traffic reports while registered through registerSpeedCallback. Each report is
     * broadcast first, then stored. Speeds are expected as "value unit", and a string that does
     * not split into exactly two tokens on a space is ignored.
     */
    private LoginCallback speedCallback =
        new LoginCallback() {
            @Override
            public void onResult(
                String currentDownTotal,
                String currentDownSpeed,
                String currentUpTotal,
                String currentUpSpeed) {
                sendSpeedBroadcast(
                    currentUpSpeed, currentUpTotal, currentDownSpeed, currentDownTotal);
                downTotal = currentDownTotal;
                upTotal = currentUpTotal;
                // Example: "1.5 MB/s" splits into "1.5" and "MB/s", and the unit is lowercased to
                // "mb/s".
                String[] downs = currentDownSpeed.split(" ");
                if (downs.length == 2) {
                    String speed = downs[0];
                    String unit = downs[1].toLowerCase();
                    // Skipped only when both tokens are empty. A pair with one empty token still
                    // goes on to speedToBytes.
                    if (!TextUtils.isEmpty(unit) || !TextUtils.isEmpty(speed)) {
                        // The first usable sample becomes the peak. After that, a sample replaces
                        // the peak only when it is strictly larger in bytes per second. Example:
                        // peak "900 kb/s" is 921600, and a new "1.5 mb/s" is 1572864, so the peak
                        // becomes 1.5 mb/s.
                        if (TextUtils.isEmpty(peakDownUnit) || TextUtils.isEmpty(peakDownValue)) {
                            peakDownValue = speed;
                            peakDownUnit = unit;
                        } else {
                            double peakValue = speedToBytes(peakDownValue, peakDownUnit);
                            if (speedToBytes(speed, unit) > peakValue) {
                                peakDownValue = speed;
                                peakDownUnit = unit;
                            }
                        }
                    }
                }
                String[] ups = currentUpSpeed.split(" ");
                if (ups.length == 2) {
                    String speed = ups[0];
                    String unit = ups[1].toLowerCase();
                    if (!TextUtils.isEmpty(unit) || !TextUtils.isEmpty(speed)) {
                        if (TextUtils.isEmpty(peakUpUnit) || TextUtils.isEmpty(peakUpValue)) {
                            peakUpValue = speed;
                            peakUpUnit = unit;
                        } else {
                            double peakValue = speedToBytes(peakUpValue, peakUpUnit);
                            if (speedToBytes(speed, unit) > peakValue) {
                                peakUpValue = speed;
                                peakUpUnit = unit;
                            }
                        }
                    }
                }
            }
        };

    private VpnManager() {}

    /**
     * Creation and the return are both inside the class lock, so concurrent first calls share one
     * instance.
     */
    public static VpnManager getInstance() {
        synchronized (VpnManager.class) {
            if (instance == null) {
                instance = new VpnManager();
            }
            return instance;
        }
    }

    /**
     * The parameter order is up-first, while speedCallback receives down-first. The call site
     * reorders its arguments to match.
     */
    private void sendSpeedBroadcast(
        String upSpeed, String upTotal, String downSpeed, String downTotal) {
        Intent intent = new Intent("com.jb.networkprotector.vpn_speed_notification");
        intent.putExtra("up_speed", upSpeed);
        intent.putExtra("up_total", upTotal);
        intent.putExtra("down_speed", downSpeed);
        intent.putExtra("down_total", downTotal);
        TheApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Called with true on the SDK start report and with false on not-connected. It sends commands
     * 2 and 1 to RealTimeNetworkSpeedService. Both branches read key_protect_net_enable into
     * "speedProtect".
     */
    private void startSpeedService(boolean startForeground) {
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
        boolean realTimeSpeedEnable = configStore.getBoolean("key_open_real_time_speed", false);
        // With real-time speed on, two intents go out: command 2 with vpn_mode set to
        // !startForeground, then command 1 with vpn_mode equal to startForeground. The two inner
        // branches differ only in that flag.
        if (realTimeSpeedEnable) {
            boolean speedProtectEnable = configStore.getBoolean("key_protect_net_enable", false);
            Bundle args1 = new Bundle();
            args1.putBoolean("speedProtect", speedProtectEnable);
            args1.putBoolean("vpn_mode", !startForeground);
            Intent show = RealTimeNetworkSpeedService.createIntent(
                TheApplication.getAppContext(), 2, args1);
            TheApplication.getAppContext().startService(show);
            if (startForeground) {
                Bundle args2 = new Bundle();
                args2.putBoolean("speedProtect", speedProtectEnable);
                args2.putBoolean("vpn_mode", true);
                Intent stop = RealTimeNetworkSpeedService.createIntent(
                    TheApplication.getAppContext(), 1, args2);
                TheApplication.getAppContext().startService(stop);
            } else {
                Bundle args2 = new Bundle();
                args2.putBoolean("speedProtect", speedProtectEnable);
                args2.putBoolean("vpn_mode", false);
                Intent stop = RealTimeNetworkSpeedService.createIntent(
                    TheApplication.getAppContext(), 1, args2);
                TheApplication.getAppContext().startService(stop);
            }
        } else {
            boolean speedProtectEnable = configStore.getBoolean("key_protect_net_enable", false);
            Bundle arguments = new Bundle();
            arguments.putBoolean("speedProtect", speedProtectEnable);
            arguments.putBoolean("vpn_mode", true);
            Intent speedIntent =
                RealTimeNetworkSpeedService.createIntent(
                    TheApplication.getAppContext(),
                    startForeground
                        ? 1 : 2,
                        arguments);
            TheApplication.getAppContext().startService(speedIntent);
        }
    }

    public void setListener(VpnStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cleared only if it is the one passed in, so an owner that was replaced
     * cannot remove its successor.
     */
    public void removeListener(VpnStatusListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * The same speedCallback object is used in both calls, so the removal matches the addition.
     */
    public void registerSpeedCallback() {
        VpnSdk.addTrafficListener(speedCallback);
    }

    public void unregisterSpeedCallback() {
        VpnSdk.removeTrafficListener(speedCallback);
    }

    /**
     * Unavailable (1), error (4), no remaining time (6) and no network (7) go back to idle.
     * Statuses 2, 3 and 5 are kept. No message is posted and previousStatus is untouched.
     */
    public void resetIdleStatus() {
        switch (status) {
            case 1:
            case 4:
            case 6:
            case 7:
                status = 0;
                break;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Every transition made by the callbacks goes through here, so fromStatus in messages reflects
     * the value it replaced.
     */
    private void setStatus(int status) {
        this.previousStatus = this.status;
        this.status = status;
    }

    public String getDownTotal() {
        return downTotal;
    }

    /**
     * Before any traffic report this returns "null null", because both fields are still null.
     */
    public String getPeakDownSpeed() {
        return peakDownValue + " " + peakDownUnit;
    }

    public String getUpTotal() {
        return upTotal;
    }

    public String getPeakUpSpeed() {
        return peakUpValue + " " + peakUpUnit;
    }

    /**
     * Returns the current time until a connected report has set connectTime, so an elapsed time
     * computed from it starts at zero.
     */
    public long getConnectTime() {
        return connectTime <= 0 ? System.currentTimeMillis() : connectTime;
    }

    public void setVpnProfile(String profile) {
        this.vpnProfile = profile;
    }

    public String getVpnProfile() {
        return vpnProfile;
    }

    public void setVpnServer(String server) {
        this.vpnServer = server;
    }

    public String getVpnServer() {
        return vpnServer;
    }

    public void setVpnAccount(String account) {
        this.vpnAccount = account;
    }

    public String getVpnAccount() {
        return vpnAccount;
    }

    /**
     * Runs only when TokenCoin is not yet initialised. The account id is null when
     * cfg_tokencoin_use_gmail_as_account is true, and a fixed literal otherwise. This object is
     * registered both as the award listener and as the account listener.
     */
    public void initTokenCoin() {
        Context context = TheApplication.getInstance();
        if (!TokenCoinApi.getInstance(context).isInited()) {
            TokenCoinApi.getInstance(context)
                .init(
                    new TokenCoinInitParams.Builder()
                        .setGoogleAdId(AdIdHelper.getGoogleAdId(context))
                        .setAccountId(
                            context
                                .getResources()
                                .getBoolean(com.jb.networkprotector.R.bool.cfg_tokencoin_use_gmail_as_account)
                                ? null
                                : "123456")
                        .build());

            TokenCoinApi.getInstance(context)
                .onApplicationCreated(TheApplication.getInstance(), this);

            TokenCoinApi.getInstance(TheApplication.getInstance()).addAccountInfoListener(this);
        }
    }

    /**
     * Initialises and configures the SDK and syncs the account. It does not connect. On any
     * exception it retries the same setup once through initVpnSdkRetry.
     */
    public void initVpnSdk() {
        try {
            VpnSdk.setDebugMode(false);
            VpnSdk.init(
                TheApplication.getInstance(),
                ChannelHelper.getChannel(TheApplication.getInstance()),
                "z");
            VpnSdk.setVpnVerbose(false);
            VpnSdk.setOpenVpnLog(false);
            VpnSdk.setVpnTimeout(30);
            VpnSdk.setLogEnabled(false);
            VpnSdk.setTimeout(6000L);
            syncAccountId();
        } catch (Exception e) {
            e.printStackTrace();
            initVpnSdkRetry();
        }
    }

    /**
     * Repeats the same setup steps. A second exception is only printed, with no further retry.
     */
    public void initVpnSdkRetry() {
        try {
            VpnSdk.setDebugMode(false);
            VpnSdk.init(
                TheApplication.getInstance(),
                ChannelHelper.getChannel(TheApplication.getInstance()),
                "z");
            VpnSdk.setVpnVerbose(false);
            VpnSdk.setOpenVpnLog(false);
            VpnSdk.setVpnTimeout(30);
            VpnSdk.setLogEnabled(false);
            VpnSdk.setTimeout(6000L);
            syncAccountId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for the locally stored balance. The listener is called directly from the SDK
     * callback, not through messageHandler. A status change made here posts no status message.
     */
    public void queryRemainingTime(Context context) {
        VpnSdk.getLocalBalanceFlow(
            context,
            new TimeCallback() {

                @Override
                public void onSuccess(long remainingTime) {
                    VpnManager.this.remainingTime = remainingTime;
                    // A balance of zero or less sets no-remaining-time (6) and is clamped, so -5
                    // reaches the listener as 0.
                    if (remainingTime <= 0) {
                        setStatus(6);
                        VpnManager.this.remainingTime = 0;
                    } else {
                        // 之前没有剩余时长，重新获取后，有了剩余时长，修改状态
                        if (VpnManager.this.status == 6) {
                            setStatus(2);
                        }
                    }
                    if (listener != null) {
                        listener.onRemainingTimeChanged(VpnManager.this.remainingTime);
                    }
                }

                @Override
                public void onError(int code, String msg, String flow, final Exception e) {
                    if (listener != null) {
                        listener.onRemainingTimeFailed(code, msg, flow, e);
                    }
                }
            });
    }

    public String getCpuAbi() {
        return VpnSdk.getCpuAbi();
    }

    /**
     * reconnecting is set before connecting, so the not-connected reports that follow map to
     * connecting (3) instead of disconnected. vpnProfile must be non-empty for connectWithLines to
     * be used, although only server and account are passed.
     */
    public void startVpnService(@NonNull final Application context, final boolean isReconnecting) {
        reconnecting = isReconnecting;
        if (TextUtils.isEmpty(vpnServer) || TextUtils.isEmpty(vpnAccount) ||
            TextUtils.isEmpty(vpnProfile)) {
            VpnSdk.connect(context, vpnCallback);
        } else {
            VpnSdk.connectWithLines(context, vpnServer, vpnAccount, vpnCallback);
        }
    }

    public void stopVpnService(@NonNull final Application context) {
        VpnSdk.disconnect(context, vpnCallback);
    }

    /**
     * When TokenCoin is unavailable, status becomes unavailable (1). A later true result does not
     * undo this; resetIdleStatus does.
     */
    public boolean isTokenCoinAvailable(final Context context) {
        boolean isAvailable = TokenCoinApi.getInstance(context).isAvailable();

        if (!isAvailable) {
            setStatus(1);
        }
        return isAvailable;
    }

    public void openIntegralWall(
        final Context context,
        boolean forceNative,
        boolean autoClose,
        int firstTab,
        int secondTab) {
        // The call does nothing unless the user is a buy user, the context is non-null and
        // TokenCoin is initialised.
        if (BuyChannelManager.getInstance().isBuyUser() &&
            context != null &&
            TokenCoinApi.getInstance(context).isInited()) {
            TokenCoinApi.getInstance(context)
                .openIntegralWallAward(
                    context, forceNative, autoClose, firstTab, secondTab);
        }
    }

    public void openIntegralWallByType(
        final Context context,
        AwardViewType awardViewType,
        boolean forceNative,
        boolean autoClose,
        int firstTab,
        int secondTab) {
        if (BuyChannelManager.getInstance().isBuyUser() &&
            context != null &&
            TokenCoinApi.getInstance(context).isInited()) {
            TokenCoinApi.getInstance(context)
                .openIntegralWallAward(
                    context,
                    awardViewType,
                    forceNative,
                    autoClose,
                    firstTab,
                    secondTab);
        }
    }

    /**
     * Copies the TokenCoin account id into VpnSdk. An empty id sends a null account to
     * syncAccount, which falls through to a login.
     */
    public void syncAccountId() {
        String accountId = TokenCoinApi.getInstance(TheApplication.getInstance()).getAccountId();
        if (!TextUtils.isEmpty(accountId)) {
            VpnSdk.setAccount(TheApplication.getInstance(), accountId);
        } else {
            syncAccount(null);
        }
    }

    /**
     * A null or id-less account triggers a TokenCoin login whose success sets the VPN account. A
     * failed login is ignored, and the account stays unset.
     */
    private void syncAccount(AccountInfo accountInfo) {
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getAccountId())) {
            VpnSdk.setAccount(TheApplication.getInstance(), accountInfo.getAccountId());
        } else {
            TokenCoinApi.getInstance(TheApplication.getInstance())
                .login(
                    true,
                    null,
                    true,
                    new ILoginListener() {
                        @Override
                        public void onLoginSuccess(AccountInfo info) {
                            VpnSdk.setAccount(TheApplication.getInstance(), info.getAccountId());
                        }

                        @Override
                        public void onLoginFail() {}
                    });
        }
    }

    @Override
    public void onGetCommodity(int type, CommodityInfo commodityInfo, From from) {
        exchangeCommodity(commodityInfo);
    }

    @Override
    public void onGoToCommodity(int type, CommodityInfo commodityInfo, From from) {}

    @Override
    public void onClickFeedback() {}

    @Override
    public void onAccountIdChanged(AccountInfo accountInfo, boolean isNewCreated) {
        syncAccount(accountInfo);
    }

    @Override
    public void onIntegralChanged(int newIntegral) {
        if (listener != null) {
            listener.onIntegralChanged2(newIntegral);
        }
        TheApplication.getEventBus().post(new IntBox(newIntegral));
    }

    @Override
    public void onDiamondChanged(int newDiamond) {

    }

    // SDK兑换商品
    private void exchangeCommodity(final CommodityInfo commodityInfo) {
        // This is step one of two: an order is created for the commodity id. On success,
        // reportTransaction completes it with the commodity's mTransIden. Errors at either step
        // are dropped.
        VpnSdk.createOrder(
            TheApplication.getInstance(),
            commodityInfo.mCommodityId,
            "",
            new CreateOrderCallback() {
                @Override
                public void onSuccess(CreateOrder createOrder) {
                    if (createOrder != null) {
                        VpnManager.this.reportTransaction(
                            createOrder.getId(), commodityInfo.mTransIden);
                    }
                }

                @Override
                public void onError(int code, String msg, String flow, Exception exception) {}
            });
    }

    private void reportTransaction(String orderId, String transId) {
        VpnSdk.createOrderWithListener(
            TheApplication.getInstance(),
            orderId,
            transId,
            new CompleteOrderCallback() {
                @Override
                public void onSuccess(CompleteOrder completeOrder) {
                    // A completed order moves no-remaining-time (6) straight back to idle without
                    // setStatus, so no status message is sent.
                    if (VpnManager.this.status == 6) {
                        VpnManager.this.status = 0;
                    }
                }

                @Override
                public void onError(int code, String msg, String flow, Exception exception) {}
            });
    }

    /**
     * Reports the loaded integral the same way onIntegralChanged does. Load failures are ignored.
     */
    public void loadIntegral() {
        TokenCoinApi.getInstance(TheApplication.getAppContext())
            .loadUserIntegral(
                new ITokenCoin.ILoadCoinListener() {
                    @Override
                    public void onLoadSuccess(int integral) {
                        if (listener != null) {
                            listener.onIntegralChanged2(integral);
                        }
                        TheApplication.getEventBus().post(new IntBox(integral));
                    }

                    @Override
                    public void onLoadFail(int reason) {}
                });
    }

    public void disconnectVpn() {
        VpnSdk.deprecatedNoop();
    }

    /**
     * Converts a speed to bytes per second using powers of 1024. An unlisted unit keeps power 0.
     * Example: "1.5" with "mb/s" gives 1.5 × 1024² = 1572864. A non-numeric speed, including an
     * empty one paired with a unit, makes Double.valueOf throw NumberFormatException.
     */
    private double speedToBytes(String speed, String unit) {
        if (TextUtils.isEmpty(unit) && TextUtils.isEmpty(speed)) {
            return 0;
        }

        double bytes = 0;

        int power = 0;
        switch (unit) {
            case "b/s":
                power = 0;
                break;
            case "kb/s":
                power = 1;
                break;
            case "mb/s":
                power = 2;
                break;
            case "gb/s":
                power = 3;
                break;
            case "tb/s":
                power = 4;
                break;
        }

        bytes = Double.valueOf(speed) * Math.pow(1024, power);
        return bytes;
    }

    /**
     * Asks the SDK directly, independent of the status field kept here.
     */
    public boolean isVpnRunning() {
        return VpnSdk.isConnected(TheApplication.getAppContext());
    }
}
