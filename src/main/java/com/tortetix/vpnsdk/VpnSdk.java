package com.tortetix.vpnsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.request.Request;
import com.tortetix.vpnbusiness.CheckinType;
import com.tortetix.vpnbusiness.DailyCheckinManager;
import com.tortetix.vpnbusiness.view.CheckinDialogHelper;
import com.tortetix.vpnsdk.alarm.StatisticAlarm;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.s;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CheckinRuleBean;
import unnamed.CheckinRuleCallback;
import unnamed.CompleteOrderCallback;
import unnamed.CreateOrderCallback;
import unnamed.DailyCheckinCallback;
import unnamed.DailyCheckinInfoBean;
import unnamed.ErrorCallback;
import unnamed.LineDetailBean;
import unnamed.LoginCallback;
import unnamed.MapCallback;
import unnamed.OrderDatabase;
import unnamed.PrefsStore;
import unnamed.SdkLogger;
import unnamed.TimeCallback;
import unnamed.TimingCheckinBean;
import unnamed.TimingCheckinCallback;
import unnamed.VpnApi;
import unnamed.VpnBean;
import unnamed.VpnConfig;
import unnamed.VpnInfoBean;
import unnamed.VpnListCallback;
import unnamed.VpnLogger;
import unnamed.VpnStatusListener;

/**
 * The VPN SDK's facade: set-up, account and balance, server list, connect and disconnect through
 * the OpenVPN service, orders and check-in.
 */
public class VpnSdk {

    /**
     * Static state shared with the connection code, read and written without locking.
     */
    public static boolean autoReconnect = false;
    public static boolean networkRetryAllowed = true;
    public static boolean connectedOnce = false;
    public static boolean reconnectFlag = false;
    public static boolean logEnabled = false;
    /**
     * Seconds, sent to the OpenVPN service on each start, so a change applies from the next
     * connect.
     */
    public static int vpnTimeoutSeconds = 30;

    private static final String KEY_ACCOUNT = "vpn_account_id";
    private static final String KEY_BALANCE = "vpn_account_balance";
    private static final String KEY_VPN_ID = "current_vpn_id";
    private static final String KEY_LINE_ID = "current_line_id";

    /**
     * Also sent with each start.
     */
    private static boolean sOpenVpnLog = false;
    private static OpenVpnEventListener sEventListener;

    /** Sets up the engine listener and the HTTP client, then reads the API config, which throws when it is missing. */
    public static void init(Application application, String channel, String vendor) {
        HttpClient.init(application);
        DailyCheckinManager.appContext = application;
        DailyCheckinManager.channel = channel;
        DailyCheckinManager.vendor = vendor;
        // The engine listener is made on the first init only; later calls keep it.
        if (sEventListener == null) {
            sEventListener = new OpenVpnEventListener(application);
        }
        StatisticAlarm.getInstance(application).scheduleDefault();
        // Must come before the api key is read. When it throws, the fields above are already set.
        VpnConfig.init(application);
        DailyCheckinManager.apiKey = VpnConfig.getApiKey();
    }

    public static void setDebugMode(boolean debug) {
        SdkLogger.setDebugEnabled(debug);
    }

    public static void setVpnVerbose(boolean verbose) {
        VpnLogger.setDebugEnabled(verbose);
    }

    public static void setOpenVpnLog(boolean enable) {
        sOpenVpnLog = enable;
    }

    public static void setVpnTimeout(int seconds) {
        vpnTimeoutSeconds = seconds;
    }

    public static void setLogEnabled(boolean enable) {
        logEnabled = enable;
        ServicesLog.enable(enable);
    }

    public static void setTimeout(long millis) {
        // One value serves both timeouts. millis is cast to int, so values beyond
        // Integer.MAX_VALUE do not fit.
        Request.setConnectTimeOut((int) millis);
        Request.setReadTimeOut((int) millis);
    }

    public static String getCpuAbi() {
        // The first ABI is the device's preferred one; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static void deprecatedNoop() {
    }

    // ---- account and balance

    public static void setAccount(Context context, String accountId) {
        PrefsStore.getInstance(context).putString2(KEY_ACCOUNT, accountId);
        DailyCheckinManager.setTimeKey(accountId);
    }

    private static String getAccount(Context context) {
        // Empty when no account was set; the requests below send it as it is.
        return PrefsStore.getInstance(context).getString(KEY_ACCOUNT, "");
    }

    private static String getConnectToken(Context context) {
        return PrefsStore.getInstance(context).getString("connect_token", "");
    }

    public static void saveConnectToken(Context context, String token) {
        DailyCheckinManager.saveConnectToken(context, token);
    }

    public static void saveAccountValue(Context context, long value) {
        PrefsStore.getInstance(context).putLong2(KEY_BALANCE, value);
    }

    public static long getAccountValue(Context context) {
        return PrefsStore.getInstance(context).getLong(KEY_BALANCE, 0L);
    }

    /** Asks the server for the balance; the answer is stored and handed to the callback. */
    public static void getLocalBalanceFlow(Context context, TimeCallback callback) {
        VpnApi.queryBalance(context, getAccount(context), callback);
    }

    /** The server books the flow used so far when it is asked for the balance. */
    public static void reportFlow(Context context, TimeCallback callback) {
        VpnApi.queryBalance(context, getAccount(context), callback);
    }

    // ---- orders

    public static void createOrder(Context context, String skuId, String cycle, CreateOrderCallback callback) {
        VpnApi.createOrder(context, getAccount(context), DailyCheckinManager.vendor, skuId, cycle, callback);
    }

    /** Pays the order; it stays saved until the server answers, so AlarmService re-sends it after a failure. */
    public static void createOrderWithListener(Context context, String orderId, String paymentNumber, CompleteOrderCallback callback) {
        // Saved before the request starts, so the record exists even if the process dies during
        // the call.
        OrderDatabase.getInstance(context).saveOrder(orderId, paymentNumber);
        VpnApi.payOrder(context, getAccount(context), orderId, paymentNumber, callback);
    }

    // ---- servers

    /** The stored server list (written by VpnApi when the list is fetched). */
    public static List<VpnInfoBean> getServerList(Context context) {
        List<VpnInfoBean> list = new ArrayList<>();
        String info = unnamed.VpnStorage.loadVpnInfo(context);
        // Returns an empty list, never null.
        if (TextUtils.isEmpty(info)) {
            return list;
        }
        try {
            JSONArray vpns = new JSONArray(info);
            for (int i = 0; i < vpns.length(); i++) {
                // A non-object entry gives null here and throws below. The catch then returns the
                // locations read so far.
                JSONObject vpn = vpns.optJSONObject(i);
                VpnInfoBean bean = new VpnInfoBean();
                bean.setId(vpn.optString("id"));
                bean.setName(vpn.optString("name"));
                bean.setCountry(vpn.optString("country"));
                bean.setIcon(vpn.optString("icon"));
                List<VpnInfoBean.LineBean> lines = new ArrayList<>();
                JSONArray servers = vpn.optJSONArray("lineServers");
                for (int j = 0; servers != null && j < servers.length(); j++) {
                    JSONObject server = servers.optJSONObject(j);
                    VpnInfoBean.LineBean line = new VpnInfoBean.LineBean();
                    line.setId(server.optString("lineId"));
                    line.setName(server.optString("lineName"));
                    line.setIp(server.optString("lineIp"));
                    // -1 marks a line that was never measured. connect skips lines with a negative
                    // time.
                    line.setLossPercent((float) server.optDouble("lineLossPercent", -1));
                    line.setAvgTime((float) server.optDouble("lineAvgTime", -1));
                    lines.add(line);
                }
                bean.setLineBeans(lines);
                list.add(bean);
            }
        } catch (Exception e) {
            SdkLogger.logError("vpn list: " + e);
        }
        return list;
    }

    /** The location and line of the current connection, or null when none is chosen. */
    public static LineDetailBean getCurrentConnectVpnInfo(Context context) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        String vpnId = prefs.getString(KEY_VPN_ID, "");
        String lineId = prefs.getString(KEY_LINE_ID, "");
        for (VpnInfoBean vpn : getServerList(context)) {
            // optString never gives null, so getId() can be compared here.
            if (!vpn.getId().equals(vpnId)) {
                continue;
            }
            for (VpnInfoBean.LineBean line : vpn.getLineBeans()) {
                if (line.getId().equals(lineId)) {
                    LineDetailBean bean = new LineDetailBean();
                    bean.setId(vpn.getId());
                    bean.setName(vpn.getName());
                    bean.setCountry(vpn.getCountry());
                    bean.setLineId(line.getId());
                    bean.setLineName(line.getName());
                    bean.setLineIp(line.getIp());
                    return bean;
                }
            }
        }
        // Also null when the saved ids are no longer in the stored list.
        return null;
    }

    // ---- connection

    public static boolean isConnecting() {
        return s.a();
    }

    public static boolean isConnected() {
        return s.b();
    }

    public static boolean isConnected(Context context) {
        return s.b();
    }

    public static void addTrafficListener(LoginCallback trafficListener) {
        // One traffic listener at a time; adding replaces the previous one.
        VpnListenerRegistry.getInstance().setTrafficListener(trafficListener);
    }

    public static void removeTrafficListener(LoginCallback trafficListener) {
        // Clears only while this listener is still the one registered, so removing an old one
        // leaves a newer one in place.
        if (VpnListenerRegistry.getInstance().getTrafficListener() == trafficListener) {
            VpnListenerRegistry.getInstance().setTrafficListener(null);
        }
    }

    /**
     * Connects to the answering line with the smallest measured time; with nothing measured, to the
     * chosen line, else the first stored one. Fetches the list when none is stored.
     */
    public static void connect(final Application application, final VpnStatusListener listener) {
        List<VpnInfoBean> list = getServerList(application);
        if (!list.isEmpty()) {
            VpnInfoBean fastestVpn = null;
            VpnInfoBean.LineBean fastest = null;
            for (VpnInfoBean vpn : list) {
                for (VpnInfoBean.LineBean line : vpn.getLineBeans()) {
                    // Negative times are skipped, and on a tie the first line found wins. Lines at
                    // 80, -1 and 45 connect to the 45 line.
                    if (line.getAvgTime() >= 0 && (fastest == null || line.getAvgTime() < fastest.getAvgTime())) {
                        fastestVpn = vpn;
                        fastest = line;
                    }
                }
            }
            if (fastest != null) {
                connectWithLines(application, fastestVpn.getId(), fastest.getId(), listener);
            } else {
                connectCurrentLine(application, listener);
            }
            return;
        }
        // Only the stored copy is read afterwards; the callback's data is not used.
        VpnApi.queryVpnList(application, getAccount(application), false, new VpnListCallback() {
            @Override
            public void onSuccess(List<VpnBean> data) {
                if (getServerList(application).isEmpty()) {
                    // -3 with NO_VPN_LINE is the same code connectCurrentLine reports.
                    listener.onError(-3, new Exception("NO_VPN_LINE"));
                } else {
                    connectCurrentLine(application, listener);
                }
            }

            @Override
            public void onError(int code, String key, String msg, Exception e) {
                listener.onError(code, e);
            }
        });
    }

    public static void connectCurrentLine(Application application, VpnStatusListener listener) {
        PrefsStore prefs = PrefsStore.getInstance(application);
        String vpnId = prefs.getString(KEY_VPN_ID, "");
        String lineId = prefs.getString(KEY_LINE_ID, "");
        // If either id is missing, both are replaced by the first location that has lines and its
        // first line.
        if (TextUtils.isEmpty(vpnId) || TextUtils.isEmpty(lineId)) {
            for (VpnInfoBean vpn : getServerList(application)) {
                if (vpn.getLineBeans() != null && !vpn.getLineBeans().isEmpty()) {
                    vpnId = vpn.getId();
                    lineId = vpn.getLineBeans().get(0).getId();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(vpnId)) {
            // listener may be null here.
            if (listener != null) {
                listener.onError(-3, new Exception("NO_VPN_LINE"));
            }
            return;
        }
        connectWithLines(application, vpnId, lineId, listener);
    }

    /**
     * Starts the OpenVPN service on the line's stored profile; first downloads the profile from the
     * line's url when none is stored or the stored one is older than the line's update time.
     */
    public static void connectWithLines(final Application application, final String vpnId, final String lineId,
                                        final VpnStatusListener listener) {
        // Registered before the start so the engine's status reaches this listener. It replaces
        // any earlier listener.
        VpnListenerRegistry.getInstance().setStatusListener(listener);
        final PrefsStore prefs = PrefsStore.getInstance(application);
        // The choice is saved first, so connectCurrentLine reuses it even when this attempt fails.
        prefs.putString2(KEY_VPN_ID, vpnId);
        prefs.putString2(KEY_LINE_ID, lineId);
        prefs.putLong2("vpn_connect_time", System.currentTimeMillis());
        // Reset on every new attempt.
        connectedOnce = false;
        startWithProfile(application, vpnId, lineId, getStoredLine(application, vpnId, lineId), listener);
    }

    /** Reads the line's profile and starts the engine on it; a line to download is fetched first. */
    private static void startWithProfile(final Application application, final String vpnId, final String lineId,
                                         final JSONObject download, final VpnStatusListener listener) {
        final boolean stale = download != null && PrefsStore.getInstance(application)
                .getLong("VpnFileTime" + lineId, 0L) < download.optLong("lineUpdateTime");
        // onStart is handled as "no stored profile": download it, or report -5 when there is no
        // line to fetch it from.
        VpnAsyncTasks.queryMapAsync(application, vpnId, lineId, new MapCallback() {
            @Override
            public void onResult(HashMap<String, Object> data) {
                // A stale stored profile is replaced before the service starts.
                if (stale) {
                    downloadProfile(application, vpnId, lineId, download, listener);
                    return;
                }
                Intent intent = new Intent(application, OpenVPNService.class);
                intent.putExtra("vpn_id", vpnId);
                intent.putExtra("line_id", lineId);
                // The timeout and the log switch are read now, so later changes apply to the next
                // start.
                intent.putExtra("vpn_timeout", vpnTimeoutSeconds);
                intent.putExtra("openvpn_log", sOpenVpnLog);
                application.startService(intent);
            }

            @Override
            public void onStart() {
                if (download != null) {
                    downloadProfile(application, vpnId, lineId, download, listener);
                } else if (listener != null) {
                    listener.onError(-5, new Exception("VPN_CONFIG_NOT_FOUND"));
                }
            }
        });
    }

    private static void downloadProfile(final Application application, final String vpnId, final String lineId,
                                        JSONObject line, final VpnStatusListener listener) {
        VpnApi.downloadVpnFile(application, vpnId, line.optString("lineUrl"), lineId, line.optLong("lineUpdateTime"),
                new ErrorCallback() {
                    @Override
                    public void onStart() {
                        // After a download, the profile is read again with download null. A second
                        // miss reports -5 instead of downloading again.
                        startWithProfile(application, vpnId, lineId, null, listener);
                    }

                    @Override
                    public void onError(int code, String msg, String rawData, Exception e) {
                        if (listener != null) {
                            listener.onError(code, e);
                        }
                    }
                });
    }

    /** The stored line (with its profile's url and update time), or null when the list has none. */
    private static JSONObject getStoredLine(Context context, String vpnId, String lineId) {
        try {
            // Stored data that is missing or cannot be parsed ends in the catch and returns null.
            JSONArray vpns = new JSONArray(unnamed.VpnStorage.loadVpnInfo(context));
            for (int i = 0; i < vpns.length(); i++) {
                // getJSONObject throws on a non-object entry, which also ends in null.
                JSONArray lines = vpnId.equals(vpns.getJSONObject(i).optString("id"))
                        ? vpns.getJSONObject(i).optJSONArray("lineServers") : null;
                for (int j = 0; lines != null && j < lines.length(); j++) {
                    if (lineId.equals(lines.getJSONObject(j).optString("lineId"))) {
                        return lines.getJSONObject(j);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.logError("vpn line: " + e);
        }
        return null;
    }

    public static void disconnect(Application application, VpnStatusListener listener) {
        stopVpnService(application, listener);
    }

    public static void stopVpnService(Context context, VpnStatusListener listener) {
        // Cleared first, so auto reconnect is off before the service stops.
        autoReconnect = false;
        if (listener != null) {
            // A stop asked for is reported here: the engine's own report of it would count as a dropped line.
            VpnListenerRegistry.getInstance().setStatusListener(null);
            listener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
        }
        // With a null listener, the registered one stays and receives the engine's own report of
        // the stop.
        context.stopService(new Intent(context, OpenVPNService.class));
    }

    // ---- check-in

    /**
     * Timed check-in: refreshes the timed rules and asks for the flow granted for the time since
     * the last one. The service gives the interval in seconds; the caller counts it down in
     * milliseconds.
     */
    public static void checkin(Context context, final TimingCheckinCallback callback) {
        // Sent without a callback and not awaited, so fetchRules below may finish first.
        DailyCheckinManager.checkinAndRefreshRules(context, getAccount(context), CheckinType.CUSTOM.getType(),
                VpnConfig.getApiKey(), getConnectToken(context), null);
        DailyCheckinManager.fetchRules(context, getAccount(context), CheckinType.CUSTOM.getType(),
                VpnConfig.getApiKey(), getConnectToken(context), new TimingCheckinCallback() {
                    @Override
                    public void onSuccess(TimingCheckinBean bean) {
                        // The bean is changed in place. For example, 600 s becomes 600000 ms.
                        bean.setInterval(bean.getInterval() * 1000);
                        callback.onSuccess(bean);
                    }

                    @Override
                    public void onError(int code, String key, String msg, Exception e) {
                        callback.onError(code, key, msg, e);
                    }
                });
    }

    /**
     * Daily check-in: refreshes the rules, then shows the check-in dialog built from the builder;
     * the dialog's result goes to the callback. A delay of 0 or more replaces the check-in delay.
     */
    public static void checkinWithRewards(final Activity activity, long delayMillis,
                                          final CheckinDialogHelper.Builder builder, final DailyCheckinCallback callback) {
        // A negative delay leaves the current check-in delay unchanged.
        if (delayMillis >= 0) {
            DailyCheckinManager.setDelayMillis(delayMillis);
        }
        // The requests get the application context; only the dialog gets the Activity.
        final Context context = activity.getApplicationContext();
        DailyCheckinManager.checkinAndRefreshRules(context, getAccount(context), CheckinType.DAILY.getType(),
                VpnConfig.getApiKey(), getConnectToken(context), new CheckinRuleCallback() {
                    @Override
                    public void onSuccess(CheckinRuleBean bean) {
                        showCheckinDialog(activity, builder, callback);
                    }

                    @Override
                    public void onError(int code, String key, String msg, Exception e) {
                        // On a failed refresh the cached rules are shown instead. The error
                        // reaches the callback only when no dialog could be shown.
                        if (!showCheckinDialog(activity, builder, callback) && callback != null) {
                            callback.onError(code, key, msg, e);
                        }
                    }
                });
    }

    private static boolean showCheckinDialog(Activity activity, CheckinDialogHelper.Builder builder,
                                             DailyCheckinCallback callback) {
        // A finishing Activity gets no dialog, and false tells the caller nothing was shown.
        if (activity.isFinishing()) {
            return false;
        }
        Context context = activity.getApplicationContext();
        DailyCheckinInfoBean info;
        try {
            info = DailyCheckinManager.loadCachedDailyRules(context);
        } catch (Exception e) {
            // No usable cache also returns false.
            return false;
        }
        CheckinDialogHelper helper = builder.build();
        helper.setContext(activity);
        helper.setDayInfoList(info.getRecords());
        helper.setDayFlowList(info.getRules());
        // Compares day of month only: a last check-in on the 5th, with today the 6th, allows free
        // data.
        helper.setCanGetFreeData(DailyCheckinManager.getLastCheckinDay(context)
                != Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        helper.setRequestParamOne(VpnConfig.getApiKey());
        helper.setRequestParamTwo(getConnectToken(context));
        helper.setCheckinCallback(callback);
        helper.show();
        // true means the dialog was shown.
        return true;
    }
}
