/*
 * Supplies NetSpeedProtector with the platform side of its work: permission and setting checks,
 * per-uid byte counters, the running-process list, the foreground app, stored per-network speeds,
 * the ignore list, and the actions taken on an offending app. loadAppDetails writes an
 * interception log entry and saveAppDetails kills the app's background processes. getAppSize and
 * getTotalBytes read recorded network speeds. The network key for those speeds is the phone number
 * or device ID on mobile and the access point BSSID on Wi-Fi.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.List;

public class ProtectPolicy implements NetworkDataContract.DataSource{

    private ActivityManager activityManager; // 应用管理类

    private ProtectLogStore protectLogStore; // 拦截流量记录

    private ConnectionSpeedStore connectionSpeedStore; // 网速管理类

    public ProtectPolicy(){

        activityManager = (ActivityManager) TheApplication.getAppContext().getSystemService(
                TheApplication.getAppContext().ACTIVITY_SERVICE);

        // 初始化
        protectLogStore = ProtectLogStore.getInstance(TheApplication.getAppContext());

        // 初始化
        connectionSpeedStore = new ConnectionSpeedStore(TheApplication.getAppContext());
    }

    @Override
    public boolean isConnected() {
        // Reports whether the needed access is granted, not whether a network is up. Each
        // restricted mode checks its matching permission, and any other mode returns true.
        if (ChannelUtils.isAccessCheckMode) {
            return AppUtils2.hasAccessPermission(TheApplication.getAppContext());
        } else if (ChannelUtils.isLimitedProcessMode) {
            return AppUtils2.hasProcessPermission(TheApplication.getAppContext());
        }
        return true;
    }

    @Override
    public void loadAppDetails(ProtectLogBean pt) {
        if(null != protectLogStore){
            protectLogStore.recordLog(pt);
        }
    }

    // 获取下载流量
    @Override
    public long getRxBytes(int uid) {
        // 获取uid对应用户的下载流量
        long bytes = TrafficStats.getUidRxBytes(uid);
        // 返回-1则该设备不支持当前功能
        return bytes == -1 ? 0 : bytes;
    }

    // 获取上传流量
    @Override
    public long getTxBytes(int uid) {
        // 上传流量
        long bytes = TrafficStats.getUidTxBytes(uid);
        // 返回-1则该设备不支持当前功能
        return bytes == -1 ? 0 : bytes;
    }

    @Override
    public String getIgnoredPackages() {
        return ConfigStore.getInstance(TheApplication.getAppContext()).getString("key_boost_ignore_app_packages","");
    }

    /**
     * 根据当前状态杀死后台应用
     * @param ph
     */
    @Override
    public void saveAppDetails(ProtectLogBean ph) {
        // killBackgroundProcesses affects only background processes and requires the caller to
        // hold the kill-background-processes permission.
        activityManager.killBackgroundProcesses(ph.packageName);
    }

    /**
     * True when the package owns the top activity, so ignored here means in the foreground.
     */
    @Override
    public boolean isAppIgnored(ProtectLogBean ph) {
        // 获取当前用户使用的应用程序名
        return AppUtils2.getTopActivity(TheApplication.getAppContext()).getPackageName().equals(ph.packageName);
    }

    // 通知应用更改
    @Override
    public void notifyAppChanged(AppNetworkBean ph) {
        /**
         * 通过上下文获取PackageManager并根据传入的应用程序包名获取应用
         * 步骤如下：
         *   1.使用AppNetworkBean中的应用程序包名获取应用信息
         *   2.使用AppNetworkBean中的应用程序包名获取应用程序包信息
         *   3.返回安装的应用程序的名字
         *   4.使用应用程序包信息中应用程序信息中的flag获取应用程序的状态
         *   5.再用上方获得应用程序的状态判断是否为系统应用。
         */
        if (!TextUtils.isEmpty(ph.packageName)) {
            // If a name lookup fails, the exception is printed and swallowed, and the bean keeps
            // its prior fields.
            try {
                PackageManager pm = TheApplication.getAppContext().getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(ph.packageName, 0);
                PackageInfo appPackageInfo = pm.getPackageInfo(ph.packageName, 0);
                ph.appName = appInfo.loadLabel(pm).toString();
                // Apps with the system or updated-system flag are marked both ignored and system,
                // so updateIgnoredFlags never clears their ignored flag.
                ph.ignored = (((appPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        ||
                        (appPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
                ph.systemApp = (((appPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        ||
                        (appPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取手机号 为空时取设备号
    @Override
    public String getCarrierName() {
        TelephonyManager telephonyManager = AppServices.getInstance().getSystemServices().getTelephonyManager();
        // The phone number, or the device ID when it is empty, serves here only as the key for
        // stored speeds.
        String number = telephonyManager.getLine1Number();
        if (TextUtils.isEmpty(number)) {
            number = telephonyManager.getDeviceId();
        }
        return number;
    }

    // 获取当前wifi的BSSID
    @Override
    public String getNetworkStatusText() {
        WifiManager wifiMgr = AppServices.getInstance().getSystemServices().getWifiManager();
        // The BSSID identifies the access point, so each router has its own speed record.
        return wifiMgr.getConnectionInfo().getBSSID();
    }

    // 获取指定网络记录的网速
    @Override
    public long getAppSize(String key) {
        SpeedRecord speedRecord = connectionSpeedStore.getConnectionSpeed(key);
        // Zero stands for no record.
        return speedRecord == null ? 0 : speedRecord.speed;
    }

    // 获取当前网络记录的网速
    @Override
    public long getTotalBytes() {
        // 获取系统服务当中的ConnectivityManager
        ConnectivityManager connMgr = (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前网络实例
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or a type other than mobile or Wi-Fi, yields 0, which
        // NetSpeedProtector replaces with its default.
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    String ctKey = getCarrierName();
                    long ctSpeed = getAppSize(ctKey);
                    return ctSpeed != 0 ? ctSpeed : 0;
                case ConnectivityManager.TYPE_WIFI:
                    String ssid = getNetworkStatusText();
                    long wifiSpeed = getAppSize(ssid);
                    return wifiSpeed != 0 ? wifiSpeed : 0;
            }
        }
        return 0;
    }

    // 是否开启了耗网保护
    @Override
    public boolean isProtectEnabled() {
        return ProtectSettings.isProtectEnabled(TheApplication.getAppContext());
    }

    @Override
    public List<PackageKey> getRunningProcesses() {
        List<PackageKey> runningProcesses = null;
        // The process source depends on the mode flags, and only the last branch reads the
        // activity manager directly.
        if (ChannelUtils.isProcessCompatMode) {
            runningProcesses = AppUtils2.getRunningPackagesCompat();
        } else if (ChannelUtils.isLimitedProcessMode) {
            runningProcesses = AppUtils2.getRunningPackages();
        } else {
            ActivityManager am = (ActivityManager)TheApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            runningProcesses = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                int uid = process.uid;
                String name = process.processName;
                // For example, "com.example.app:remote" becomes "com.example.app", so a package's
                // extra processes map to one entry.
                if (name != null && name.contains(":")) {
                    name = name.substring(0, name.indexOf(":"));
                }
                if (TextUtils.isEmpty(name))
                    continue;
                PackageKey key = new PackageKey();
                key.uid = uid;
                key.packageName = name;
                // Names containing "com.android." are skipped, and so are keys already in the list
                // under PackageKey's equality.
                if (runningProcesses.contains(key) || name.contains("com.android.")) {
                    // 已经添加进去的应用 或者系统应用
                    continue;
                }
                runningProcesses.add(key);
            }
        }
        return runningProcesses;
    }

    @Override
    public boolean hasInternetPermission(String packageName) {
        // NetSpeedProtector stores this result in PackageKey.systemApp and zeroes the speeds of
        // packages without it.
        return TheApplication.getAppContext().getPackageManager().
                checkPermission("android.permission.INTERNET",packageName) == PackageManager.PERMISSION_GRANTED;
    }
}
