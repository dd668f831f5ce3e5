/*
 * Turns the state, byte-count and log callbacks it receives into calls on the listeners held by
 * VpnListenerRegistry, and keeps flags and counters in PrefsStore. The constructor passes itself
 * to the three s.a overloads. The state handler resets flow counters for each session, maps
 * failures to numeric error codes and filters which levels reach the listeners. The byte-count
 * handler tracks consumed flow, starts a report after each 10240 KB and stops the VPN when the
 * account value reaches zero. The log handler raises errors for matched log text and marks refused
 * connections, a mark that the state handler later reads.
 */
package com.tortetix.vpnsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tortetix.vpnsdk.alarm.StatisticAlarm;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.s;

import unnamed.LoginCallback;
import unnamed.NetworkUtil;
import unnamed.PrefsStore;
import unnamed.SdkLogger;
import unnamed.TimeCallback;
import unnamed.VpnLogger;
import unnamed.VpnStatusListener;

/**
 * VPN事件监听器
 */

public class OpenVpnEventListener implements s.a, s.c, s.d {

    private Application application;

    /**
     * The casts choose among the s.a overloads, one for each implemented interface.
     */
    public OpenVpnEventListener(Application application) {
        this.application = application;
        s.a((s.d) this);
        s.a((s.a) this);
        s.a((s.c) this);
    }

    /**
     * Resets flow counters on NOTCONNECTED or START and reports the failure levels as errors. It
     * then returns early for EXITING or NONETWORK; otherwise it forwards the level to the
     * listeners.
     */
    @Override
    public void a(String state, String msg, int localizedResId, ConnectionStatus level) {
        PrefsStore prefsStore = PrefsStore.getInstance(application);
        VpnLogger.logInfo("state:" + state);
        VpnLogger.logInfo("logmessage:" + msg);
        VpnLogger.logInfo("localizedResId:" + localizedResId);
        VpnLogger.logInfo("level:" + level);
        VpnStatusListener vpnStatusListener = VpnListenerRegistry.getInstance().getStatusListener();
        VpnStatusListener secondStatusListener = VpnListenerRegistry.getInstance().getSecondaryStatusListener();
        // Zeroing both counters makes the next byte-count difference start from scratch, so a new
        // session does not carry over the old difference.
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED || level == ConnectionStatus.LEVEL_START) {
            // 将本次消耗的流量总数置为0
            prefsStore.putLong2("current_comsume_total_flow", 0L);
            // 将上次记录的流量总数置为0
            prefsStore.putLong2("last_comsume_total_flow", 0L);
        }

        // The stored vpn and line ids are cleared on every CONNECTED, before the status itself is
        // forwarded further down.
        if (level == ConnectionStatus.LEVEL_CONNECTED) {
            // 先将当前vpn id和line id恢复为空字符串
            prefsStore.putString2("current_connect_vpn_id_and_line_ids", "");
            if (null != vpnStatusListener) {
                vpnStatusListener.onLog("CONNECTED");
            }
        }

        // Sends -11 and then a NOTCONNECTED status, after which the primary listener is removed so
        // later events no longer reach it.
        if (level == ConnectionStatus.LEVEL_AUTH_FAILED) {
            // VPN认证失败
            if (null != vpnStatusListener) {
                vpnStatusListener.onError(-11, new Exception("VPN_AUTH_FAILED"));
                vpnStatusListener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
            }
            // 这里需清空，一次性的
            VpnListenerRegistry.getInstance().setStatusListener(null);
        }

        // Only an error is sent here; the status for this level is still forwarded below, unless
        // the auto-reconnect filter drops it.
        if (level == ConnectionStatus.USER_VPN_PERMISSION_CANCELLED) {
            // 授权被取消
            if (null != vpnStatusListener) {
                vpnStatusListener.onError(-6, new Exception("USER_VPN_PERMISSION_CANCELLED"));
            }
        }

        // EXITING is dropped before any status is forwarded, including to the secondary listener.
        if (state.equals("EXITING")) {
            return;
        }

        // 在给用户通知前，先判断网络可不可用
        if (level == ConnectionStatus.LEVEL_NONETWORK) {
            return;
        }

        // 已经到此处，则说明网络可用

        // 关闭自动重连时所有状态都通知；否则只通知断开和已连接
        if (!VpnSdk.autoReconnect || level == ConnectionStatus.LEVEL_NOTCONNECTED ||
                level == ConnectionStatus.LEVEL_CONNECTED) {
            // The primary listener ignores a NOTCONNECTED that arrives within 2000 ms of
            // vpn_connect_time. With vpn_connect_time unset the default is the current time, which
            // gives a gap of about 0, so that case is ignored too.
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                // 距离发起连接已超过2秒
                boolean noProcess = Math.abs(System.currentTimeMillis() - prefsStore.getLong("vpn_connect_time", System.currentTimeMillis())) > 2000;
                if (noProcess) {
                    if (null != vpnStatusListener) {
                        vpnStatusListener.onStatusChanged(level, state);
                        // When msg names the cancelled permission, no disconnect error follows the
                        // status.
                        if (!msg.equals("USER_VPN_PERMISSION_CANCELLED")) {
                            if (NetworkUtil.isNetworkAvailable(application) && VpnSdk.networkRetryAllowed) {
                                // Seconds since the last refused-connection mark; with no mark the
                                // default 0 gives the full epoch time, which is far outside the
                                // window checked next.
                                long interval = (System.currentTimeMillis() - prefsStore.getLong("vpn_connect_refuse_time", 0L)) / 1000;
                                boolean connectionRefused = prefsStore.getBoolean("vpn_connect_refuse", false);
                                // A refusal marked within vpnTimeoutSeconds + 10 seconds becomes
                                // -16 and clears the mark. With a 20-second timeout, a mark 25 s
                                // old still counts and one 31 s old does not.
                                if (connectionRefused && interval <= (VpnSdk.vpnTimeoutSeconds + 10)) {
                                    prefsStore.putBoolean2("vpn_connect_refuse", false);
                                    vpnStatusListener.onError(-16, new Exception("VPNLINE_ABNORMAL"));
                                } else {
                                    // Otherwise the code depends on whether any connection has
                                    // succeeded: -12 if one has, -17 if the first attempt was
                                    // still in progress.
                                    if (VpnSdk.connectedOnce) {
                                        //曾经连接成功过，在用户手机有网的时候出现vpn断开连接
                                        vpnStatusListener.onError(-12, new Exception("CONNECTED_VPN_NETWORK_ABNORMAL_DISCONNECT"));
                                    } else {
                                        //在尝试连接的过程中出现vpn断开连接
                                        vpnStatusListener.onError(-17, new Exception("CONNECTING_VPN_NETWORK_ABNORMAL_DISCONNECT"));
                                    }
                                }
                            } else {
                                // Without a usable network, or when network retry is off, the same
                                // split uses -13 and -18.
                                if (VpnSdk.connectedOnce) {
                                    vpnStatusListener.onError(-13, new Exception("CONNECTED_VPN_NONETWORK_ABNORMAL_DISCONNECT"));
                                } else {
                                    vpnStatusListener.onError(-18, new Exception("CONNECTING_VPN_NONETWORK_ABNORMAL_DISCONNECT"));
                                }
                            }
                        }
                    }
                }
            } else if (level == ConnectionStatus.USER_VPN_PERMISSION_CONFIRM) {
                // 授权确认只通知一次
                boolean confirm = prefsStore.getBoolean("is_vpn_permission_confirm", false);
                // Nothing in this class clears this flag, so the confirm status reaches the
                // primary listener at most once.
                if (!confirm) {
                    prefsStore.putBoolean2("is_vpn_permission_confirm", true);
                    if (null != vpnStatusListener) {
                        vpnStatusListener.onStatusChanged(level, state);
                    }
                }
            } else {
                if (null != vpnStatusListener) {
                    vpnStatusListener.onStatusChanged(level, state);
                }
            }
            // The secondary listener gets every level that passes the filter, without the 2-second
            // or once-only checks. Each time it first receives an onLog of NOTCONNECTED, even for
            // other levels.
            if (null != secondStatusListener) {
                secondStatusListener.onLog("NOTCONNECTED");
                secondStatusListener.onStatusChanged(level, state);
            }
        }
    }

    @Override
    public void a(String uuid) {
        VpnLogger.logInfo("uuid:" + uuid);
    }

    /**
     * Builds a log line and rate strings and passes them to the traffic listener. It then updates
     * consumed flow in KB, starts a report after 10240 KB more and stops the VPN once the account
     * value is zero or below. The rates divide the last counts by 2.
     */
    @Override
    public void a(long totalIn, long totalOut, long lastIn, long lastOut) {
        if (application == null) {
            SdkLogger.logError("mContext 为空");
        } else {
            // The resource string takes four values in this order: total in, rate in, total out
            // and rate out.
            String in = String.format(application.getString(de.blinkt.openvpn.R.string.statusline_bytecount),
                    OpenVPNService.a(totalIn, false),
                    OpenVPNService.a(lastIn / 2L, true),
                    OpenVPNService.a(totalOut, false),
                    OpenVPNService.a(lastOut / 2L, true));
            VpnLogger.logInfo(in);
            SdkLogger.logInfo(in);
            String totalInStr = OpenVPNService.a(totalIn, false);
            String lastInStr = OpenVPNService.a(lastIn / 2L, false) + "/s";
            String totalOutStr = OpenVPNService.a(totalOut, false);
            String lastOutStr = OpenVPNService.a(lastOut / 2L, false) + "/s";
            LoginCallback trafficCallback = VpnListenerRegistry.getInstance().getTrafficListener();
            if (null != trafficCallback) {
                // The traffic listener is called only when s.b() returns true.
                if (s.b()) {
                    trafficCallback.onResult(totalInStr, lastInStr, totalOutStr, lastOutStr);
                }
            }

            PrefsStore prefsStore = PrefsStore.getInstance(application);
            // 下载速度bits/秒
            long downloadSpeed = (lastIn / 2L) * 8;
            // 消耗的总量
            long currentTotalFlow = totalIn / 1024L;
            // currentTotalFlow is totalIn in whole KB, so 5,000,000 bytes gives 4882. While it is
            // 0 only the baseline is reset; otherwise the current total is saved.
            if (currentTotalFlow == 0) {
                // 初始添加时置为零
                prefsStore.putLong2("last_comsume_total_flow", 0L);
            } else {
                prefsStore.putLong2("current_comsume_total_flow", currentTotalFlow);
            }
            // 记录速度
            SdkLogger.logDebug("下载速度每秒：" + downloadSpeed + "bit/s");

            // 使用流量差大于10M时通知，这里的流量为字节kb
            long downserset = currentTotalFlow - prefsStore.getLong("last_comsume_total_flow", 0L);
            // Difference since the last reported total: for example, 15000 current minus a 4000
            // baseline gives 11000, which passes the 10240 threshold.
            SdkLogger.logDebug("使用流量差：" + downserset);
            // 这里的流量单位统一为kb，使用流量大于10240kb时通知
            if (downserset > 10240L && prefsStore.getBoolean("is_upload_mark", true)) {
                // is_upload_mark is cleared before reporting, so later byte counts cannot start a
                // second report until a report callback sets it again.
                prefsStore.putBoolean2("is_upload_mark", false);
                // 上传用户的流量消耗情况
                reportConsumedFlow(application, currentTotalFlow);
                SdkLogger.logDebug("超过10M，查询流量：" + downserset);
            }

            // 本地剩余流量用完时，通知用户并断开vpn
            if (VpnSdk.getAccountValue(application) <= 0) {
                // The primary listener gets FLOW_ZERO, then NOTCONNECTED, then -7, and is then
                // removed and the service stopped; with no listener the service is still stopped.
                SdkLogger.logDebug("本地流量小于0，断开vpn");
                VpnStatusListener vpnStatusListener = VpnListenerRegistry.getInstance().getStatusListener();
                if (null != vpnStatusListener) {
                    // 将vpn的状态优先通知
                    vpnStatusListener.onStatusChanged(ConnectionStatus.USER_VPN_FLOW_ZERO, "ZERO");
                    // 后台主动断开vpn
                    vpnStatusListener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
                    vpnStatusListener.onError(-7, new Exception("USER_VPN_FLOW_ZERO"));
                }
                // 这里需清空，一次性的
                VpnListenerRegistry.getInstance().setStatusListener(null);
                VpnSdk.stopVpnService(application, null);
            }
        }
    }


    /**
     * 上传用户消耗流量情况
     *
     * @param context     上下文
     * @param currentFlow 当前已经消耗总流量
     */
    private void reportConsumedFlow(final Context context, final long currentFlow) {
        // Success and error both move the baseline to currentFlow and re-enable reporting, so a
        // failed upload is not retried for the same usage. Only success resets the alarm's last
        // upload time.
        final PrefsStore prefsStore = PrefsStore.getInstance(context);
        VpnSdk.reportFlow(context, new TimeCallback() {
            @Override
            public void onSuccess(long result) {
                // 记录此次用户消耗的总流量kb（为下次通知做准备）
                prefsStore.putLong2("last_comsume_total_flow", currentFlow);
                prefsStore.putBoolean2("is_upload_mark", true);
                // 重置闹钟延迟
                StatisticAlarm.getInstance(context).setLastUploadTime(System.currentTimeMillis());
            }

            @Override
            public void onError(int code, String msg, String instruction, Exception e) {
                prefsStore.putLong2("last_comsume_total_flow", currentFlow);
                prefsStore.putBoolean2("is_upload_mark", true);
            }
        });
    }

    /**
     * Matches on the text of each log item. A TUN open failure gives -10 and a null-array
     * exception gives -15, each followed by NOTCONNECTED and removal of the primary listener. A
     * refused UDP connection only records a flag and timestamp for the state handler.
     */
    @Override
    public void a(LogItem logItem) {
        Log.i("VpnLog", "LogItem:" + logItem);
        if (String.valueOf(logItem).contains("ERROR: Cannot open TUN")) {
            // 无法打开此设备或未安装TUN内核模块
            VpnStatusListener vpnStatusListener = VpnListenerRegistry.getInstance().getStatusListener();
            if (vpnStatusListener != null) {
                vpnStatusListener.onError(-10, new Exception("VPN_CANNOT_OPEN_TUN"));
                vpnStatusListener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
                // 这里需清空，一次性的
                VpnListenerRegistry.getInstance().setStatusListener(null);
            }
        }
        if (String.valueOf(logItem).contains("java.lang.NullPointerException: Attempt to get length of null array")) {
            VpnStatusListener vpnStatusListener = VpnListenerRegistry.getInstance().getStatusListener();
            if (vpnStatusListener != null) {
                vpnStatusListener.onError(-15, new Exception("SO_FILE_NOT_FIT"));
                vpnStatusListener.onStatusChanged(ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
                // 这里需清空，一次性的
                VpnListenerRegistry.getInstance().setStatusListener(null);
            }
        }
        if (String.valueOf(logItem).contains("read UDP [ECONNREFUSED]: Connection refused (code=111)")) {
            PrefsStore prefsStore = PrefsStore.getInstance(application);
            long interval = (System.currentTimeMillis() - prefsStore.getLong("vpn_connect_refuse_time", 0L)) / 1000;
            // The mark is set at most once every 10 seconds, so a burst of refusals keeps the
            // first timestamp, and the -16 window in the state handler is measured from it.
            if (interval >= 10) {
                prefsStore.putLong2("vpn_connect_refuse_time", System.currentTimeMillis());
                prefsStore.putBoolean2("vpn_connect_refuse", true);
                SdkLogger.logInfo("连接真正被拒接标记");
            }
        }
    }


}
