/*
 * Implements the network controller on Android services. It reads the active network, the carrier
 * name and per-uid byte counters, lists running packages, and loads package labels, icons and
 * sizes. It keeps the protect flag and the ignore list in ConfigStore. Main-thread work goes
 * through one Handler guarded by a lock, so release can cancel pending tasks and block later
 * posts. Connectivity events reach the presenter through an EventBus receiver that holds it weakly
 * and turns event states into the presenter's type codes.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.netspeedprotect.service.NetProtectService;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提供网络底层操作和状态的类, 可以是数据源的包装
 */

public class NetProtectSupport implements NetworkContracts.NetworkController {

    /**
     * Also used as the lock for mainHandler, so postDelayed and release never race on it.
     */
    private final String TAG = "NetProtectSupport";
    private PackageManager packageManager;
    private NetworkEventReceiver eventListener;
    /**
     * Bound to the main looper and nulled by release, after which postDelayed does nothing.
     */
    private Handler mainHandler;

    public NetProtectSupport() {
        packageManager = TheApplication.getAppContext().getPackageManager();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public NetworkInfo getNetworkInfo() {
        // Returns null when no network is active, and callers treat null as no connection.
        return AppServices.getInstance().getSystemServices().getConnectivityManager().getActiveNetworkInfo();
    }

    @Override
    public String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) TheApplication.getAppContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC+MNC code, which SimOperateDao maps to a display name;
        // without a DAO instance the name is empty.
        String carriearName = manager.getSimOperator();
        SimOperateDao operateDao = SimOperateDao.getInstance();
        String activeOperatorName = "";
        if(operateDao==null){

            activeOperatorName = "";
        }else{
            Logger.d(TAG,carriearName);
            activeOperatorName = operateDao.queryOperateName(carriearName);
        }

        return activeOperatorName;
    }

    @Override
    public String getNetworkTypeName(int subtype) {
        return NetworkTypeUtil.getNetworkTypeName(subtype);
    }

    @Override
    public List<PackageKey> getRunningApps() {
        List<PackageKey> runningApp = null;
        // Channel flags choose the source: the alternate list wins over usage stats, and
        // ActivityManager is the fallback.
        if (ChannelUtils.useAlternateProcessList) {

            runningApp = AppUtils2.getAlternateProcessList();
        } else if (ChannelUtils.useUsageStatsProcessList) {
            runningApp = AppUtils2.getUsageStatsProcessList();

        } else {
            ActivityManager am = (ActivityManager) TheApplication.getAppContext().getSystemService(TheApplication.getAppContext().ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
            runningApp = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo running : appProcessList) {
                int uid = running.uid;
                String processName = running.processName;
                // A process name such as a.b:remote is cut to a.b, so secondary processes count
                // under their package.
                if (processName != null && processName.contains(":")) {
                    processName = processName.substring(0, processName.indexOf(":"));
                }
                if (!TextUtils.isEmpty(processName)) {
                    PackageKey packageKey = new PackageKey();
                    packageKey.uid = uid;
                    packageKey.packageName = processName;
                    // Duplicates are detected through PackageKey equality, and names containing
                    // com.android. are left out.
                    if (!runningApp.contains(packageKey)) {
                        if (!processName.contains("com.android.")) { // 过滤Android系统进程
                            runningApp.add(packageKey);
                        }
                    }
                }

            }

        }
        return runningApp;
    }

    /**
     * return false if app have no permission to access network
     */
    @Override
    public boolean hasInternetPermission(final String packageName) {
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        // True only when PackageManager reports the INTERNET permission as granted for that
        // package.
        return (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(android.Manifest.permission.INTERNET, packageName));
    }

    @Override
    public boolean isNetworkConnected() {
        return NetworkTypeUtil.isNetworkConnected(TheApplication.getAppContext());
    }

    @Override
    public long getUidRxBytes(int uid) {
        long count = TrafficStats.getUidRxBytes(uid);
        // UNSUPPORTED is mapped to 0, so a -1 never enters the presenter's byte deltas.
        if (count == TrafficStats.UNSUPPORTED) {
            count = 0;
        }
        return count;
    }

    @Override
    public long getUidUploadTraffic(int uid) {
        long count = TrafficStats.getUidTxBytes(uid);
        if (count == TrafficStats.UNSUPPORTED) {
            count = 0;
        }
        return count;
    }

    @Override
    public void requestAppSize(String packageName, AppSizeLoader.SizeCallback callback) {
        // Creates a new loader per call; the callback receives the size when the loader finishes.
        AppSizeLoader loader = new AppSizeLoader(callback);
        loader.loadSize(TheApplication.getAppContext(), packageName);
    }

    @Override
    public void loadAppInfo(AppNetworkBean app) {
        try {
            // Label, version, install time and the system classification are read once per entry,
            // and system or updated-system apps are marked both systemApp and ignored.
            if (app.appName == null) {
                ApplicationInfo app2 = packageManager.getApplicationInfo(app.packageName, 0);
                PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName, 0);
                app.appName = app2.loadLabel(packageManager).toString();
                app.version = packageInfo.versionName;
                app.installDate = packageInfo.firstInstallTime;
                app.ignored = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                app.systemApp = app.ignored;
            }
            // The icon is held through a WeakReference and reloaded whenever it has been
            // collected.
            if (app.iconRef == null || app.iconRef.get() == null) {
                Drawable drawable = packageManager.getApplicationIcon(app.packageName);
                app.iconRef = new WeakReference(drawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAppInfoListener(NetworkContracts.ProtectListener listener) {
        // The receiver keeps only a WeakReference, so the bus registration does not keep the
        // presenter alive; a null listener registers nothing.
        if (listener != null) {
            eventListener = new NetworkEventReceiver(new WeakReference<>(listener));
            TheApplication.getEventBus().register(eventListener);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        synchronized (TAG) {
            if (mainHandler != null) {
                // A zero delay posts directly; after release nulls the handler, posts are
                // silently dropped.
                if (delay != 0) {
                    mainHandler.postDelayed(runnable, delay);
                } else {
                    mainHandler.post(runnable);
                }
            }
        }
    }

    @Override
    public void removeAppInfoListener() {
        //注销事件接收者
        if (TheApplication.getEventBus().isRegistered(eventListener)) {
            TheApplication.getEventBus().unregister(eventListener);
        }
        eventListener = null;
    }

    @Override
    public String getNetworkDisplayText() {
        String message = null;
        // The SSID is read and its double quotes stripped before the network type is known, and it
        // is used only for WiFi.
        String connectSSid = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo().getSSID();
        if (connectSSid != null) {
            connectSSid = connectSSid.replace("\"", "");
        }
        message = TheApplication.getAppContext().getString(R.string.netprotect_nettip_none_net);

        // No network keeps the no-network text, WiFi gives the SSID, mobile gives carrier name
        // plus subtype name, and any other type gives null.
        NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            message = message;
        } else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            message = connectSSid;
        } else if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
            int secondType = networkInfo.getSubtype();
            String netType = getNetworkTypeName(secondType);
            String carrierName = getCarrierName();
            message = carrierName + " " + netType;
        } else {
            message = null;
        }
        return message;
    }

    @Override
    public boolean isProtectEnabled() {
        return ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_protect_net_enable", false);
    }

    @Override
    public void setProtectEnabled(boolean flag) {

        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_protect_net_enable", flag);
        // The flag is persisted and NetProtectService started or stopped in the same call, so the
        // stored flag and the service follow each other.
        if (flag) {//启动保护服务
            TheApplication.getAppContext().startService(new Intent(TheApplication.getAppContext(), NetProtectService.class));
        } else {//停止保护服务
            TheApplication.getAppContext().stopService(new Intent(TheApplication.getAppContext(), NetProtectService.class));
        }

    }

    @Override
    public void release() {
        synchronized (TAG) {
            if (mainHandler != null) {
                // Drops every pending runnable, including the delayed toggle tasks, then nulls the
                // handler so later posts are ignored.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        }

    }

    @Override
    public String getIgnoredPackages() {
        // Package names separated by ';', empty when nothing has been stored.
        return ConfigStore.getInstance(TheApplication.getAppContext()).getString("key_boost_ignore_app_packages", "");
    }

    @Override
    public void setAppIgnored(String packageName, boolean isIgnore) {
        if (!TextUtils.isEmpty(packageName)) {
            String lastPackages = ConfigStore.getInstance(TheApplication.getAppContext()).getString("key_boost_ignore_app_packages", "");
            if (lastPackages == null) {
                lastPackages = "";
            }
            int start = -1;
            if (!TextUtils.isEmpty(lastPackages)) {
                // Whole-entry match between ';' separators, so only an identical stored name is
                // taken as already present.
                start = (";" + lastPackages + ";").indexOf(";" + packageName + ";");
            }
            Logger.d(TAG, "last packages >> " + lastPackages + " start >> " + start + " isIgnore >> " + isIgnore + " pkgName >> " + packageName);
            // Adding appends the name after a ';', or stores it alone when the list is empty: a;b
            // plus c gives a;b;c.
            if (start == -1 && isIgnore) {// 取消保护，不在保护区域就加
                if (lastPackages.length() > 0) {
                    packageName = lastPackages + ";" + packageName;
                }
                Logger.d(TAG, "ignore result >> " + packageName);
                ConfigStore.getInstance(TheApplication.getAppContext()).putString("key_boost_ignore_app_packages", packageName);
            } else if (start != -1 && !isIgnore) {
                // Removing the last entry also drops its leading ';', so a;b;c minus c gives a;b.
                // Removing a first or middle entry drops the name and the ';' after it, so a;b;c
                // minus b gives a;c. A lone entry becomes empty.
                if (start + packageName.length() == lastPackages.length()) {
                    // 小尾巴
                    if (start > 1) {
                        lastPackages = lastPackages.substring(0, start - 1); // 怕 列表整体以；只结束
                    } else {
                        lastPackages = lastPackages.substring(0, start);
                    }
                } else {
                    lastPackages = lastPackages.substring(0, start) + lastPackages.substring(start + packageName.length() + 1, lastPackages.length());
                }
                Logger.d(TAG, "ignore result >> " + lastPackages);
                ConfigStore.getInstance(TheApplication.getAppContext()).putString("key_boost_ignore_app_packages", lastPackages);
            }
        }
    }

    @Override
    public boolean hasProcessPermission() {
        // Defaults to true. checkProcessPermission takes precedence, and otherwise the usage-stats
        // channel requires usage access.
        boolean isOnly = true;
        if (ChannelUtils.checkProcessPermission) {
            isOnly = AppUtils2.hasProcessPermission(TheApplication.getAppContext());
        } else if (ChannelUtils.useUsageStatsProcessList) {
            isOnly = AppUtils2.hasUsageStatsPermission(TheApplication.getAppContext());
        }
        return isOnly;
    }

    @Override
    public boolean consumeFirstGuideFlag() {
        // Returns true at most once: only when the stored first-launch code is 9 and the guide key
        // is unset, and it then sets that key.
        boolean flag = false;
        ConfigStore store = ConfigStore.getInstance(TheApplication.getAppContext());
        int firstCode = store.getInt("key_first_launch_version_code", -1);
        if (firstCode == 9) {
            boolean firstPermission = store.getBoolean("key_is_first_netprotect_guide", false);
            if (!firstPermission) {
                flag = true;
            }
            if (flag) {
                store.putBoolean("key_is_first_netprotect_guide", true);
            }
        }
        return flag;
    }

    /**
     * Static and holding the listener weakly, so the bus registration does not pin the presenter.
     */
    private static class NetworkEventReceiver implements EventSubscriber<ConnectivityChangeEvent> {

        private WeakReference<NetworkContracts.ProtectListener> targetRef;

        NetworkEventReceiver(WeakReference<NetworkContracts.ProtectListener> listener) {
            this.targetRef = listener;
        }


        /**
         * MAIN thread mode delivers events on the main thread, so onNetworkChanged and its view
         * calls run there.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(ConnectivityChangeEvent event) {
            int networkType = 0;
            String message = null;
            String connectSSid = null;
            // State 3 maps to type 1 with the SSID. State 0 maps to -1 with a null message, which
            // the presenter replaces with carrier text. Any other state maps to 0 with the
            // no-network text.
            if (event.getState() == 3) {//已连接wifi
                connectSSid = AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo().getSSID();
                networkType = 1;
                connectSSid = connectSSid.replace("\"", "");
                message = connectSSid;
            } else if (event.getState() == 0) {
                networkType = -1;
            } else {
                message = TheApplication.getAppContext().getString(R.string.netprotect_nettip_none_net);
                networkType = 0;
            }
            // If the presenter has been collected, the event is simply dropped.
            NetworkContracts.ProtectListener listener = targetRef.get();
            if (listener != null) {
                listener.onNetworkChanged(networkType, message);
            }
        }


    }

}
