/*
 * Static helpers for the app's network-protection screens. They read device and network state from
 * Android system services (SIM, Wi-Fi, connectivity) and from /proc/loadavg. They turn stored scan
 * records and threat levels into display text or a safety score, and build UI pieces such as a
 * radial background and a highlighted CPU string. The Wi-Fi lookups share one key, the current
 * BSSID from getWifiBssid, which getWifiRecord, getWifiState and getWifiStatusText pass to the
 * app's stores. Ad loading goes through loadNativeAd, which binds one of two layouts and hands the
 * config to AdManager2; no state is kept between calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.privacy.PrivacyStore;
import com.jb.networkprotector.homex.AppCacheScanner;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public final class NetworkUtils {

    /**
     * Returns true only when the telephony service exists and reports SIM_STATE_READY; a missing
     * service or any other SIM state gives false.
     */
    public static boolean isSimReady(Context context) {
        boolean isSimRead = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int state = telephonyManager.getSimState();
            if (state == TelephonyManager.SIM_STATE_READY) {
                isSimRead = true;
            }
        }

        return isSimRead;
    }

    /**
     * Matches the ABI reported by VpnManager exactly against three ARM names; a null or empty ABI,
     * or any other ABI such as x86, gives false.
     */
    public static boolean isArmCpu() {
        boolean isArmCpu = false;
        String abi = VpnManager.getInstance().getCpuAbi();
        if (!TextUtils.isEmpty(abi)) {
            isArmCpu = "armeabi-v7a".equals(abi) || "armeabi".equals(abi) || "arm64-v8a".equals(abi);
        }

        return isArmCpu;
    }

    /**
     * Paints the view with the safe palette when isSafeStatus is true, otherwise with the unknown
     * palette, as one radial gradient.
     */
    public static void applyGradientBackground(View view, boolean isSafeStatus) {
        int startColor;
        int endColor;
        if (isSafeStatus) {
            startColor = ContextCompat.getColor(view.getContext(), R.color.home2_bg_safe_start_color);
            endColor = ContextCompat.getColor(view.getContext(), R.color.home2_bg_safe_end_color);
        } else {
            startColor = ContextCompat.getColor(view.getContext(), R.color.home2_bg_unknown_start_color);
            endColor = ContextCompat.getColor(view.getContext(), R.color.home2_bg_unknown_end_color);
        }
        int[] colors = {startColor, endColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // With a radial type the two colors spread outward from the centre set next.
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The centre sits halfway across and 30% down, as fractions of the view's bounds.
        gradientDrawable.setGradientCenter(0.5f, 0.3f);
        // The radius is the full screen height in pixels, so on a 1920-pixel-high screen the start
        // color blends into the end color over 1920 pixels.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        gradientDrawable.setGradientRadius(height);
        ViewCompat.setBackground(view, gradientDrawable);
    }

    /**
     * Loads a native ad into the general card layout, tied to the given activity.
     */
    public static void showNativeAd(Activity activity, int scene) {
        loadNativeAd(scene, R.layout.ad_twitter_layout_4, activity);
    }

    /**
     * Loads a native ad into the VPN result layout with no activity, so the activity-free loadAd
     * overload is used.
     */
    public static void showVpnResultAd(int scene) {
        loadNativeAd(scene, R.layout.ad_twitter_layout_for_vpn_get_data_result, null);
    }

    private static void loadNativeAd(int scene, @LayoutRes int layoutRes, Activity activity) {
        // Maps each native ad asset (icon, cover, title, text, button, privacy icon) to a view id;
        // the chosen layout must contain all of these ids.
        ViewBinder viewBinder = new ViewBinder.Builder(layoutRes)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_privacy)
                .build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubNativeConfig moPubNativeConfig = new MoPubNativeConfig(moPubStaticNativeAdRenderer, null);
        MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(moPubNativeConfig);
        // A null activity selects the loadAd overload without one; the other arguments are the
        // same in both calls.
        if (activity == null) {
            AdManager2.getInstance().loadAd(scene, 1, adConfig, true);
        } else {
            AdManager2.getInstance().loadAd(activity, scene, 1, adConfig, true);
        }
    }

    /**
     * 读取 /proc/loadavg 中的第一个平均负载值
     */
    public static float getCpuLoad() {
        String path = "/proc/loadavg";
        String line = null;
        float cpuLoad = 0.0F;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path), 8);
            String tempLine = reader.readLine();
            if (tempLine != null) {
                line = tempLine;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Takes the first space-separated field, the one-minute load average: a line "0.52 0.58
        // 0.59 1/389 1234" gives 0.52. If the read failed or the file was empty, 0.0 is returned.
        if (line != null) {
            String[] arr = line.split(" ");
            cpuLoad = Float.parseFloat(arr[0]);
        }

        return cpuLoad;
    }

    /**
     * 获取当前网络类型：1 无网络，2 移动网络，3 wifi，4 其他
     */
    public static int getNetworkType(Context context) {
        int netWorkType;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not available, gives code 1; any type other than Wi-Fi
        // or mobile, such as Ethernet, gives 4.
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkType = 3;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkType = 2;
            } else {
                netWorkType = 4;
            }
        } else {
            netWorkType = 1;
        }

        return netWorkType;
    }

    /**
     * 保存数据长值
     */
    public static void saveLongValue(Context context, String key, long value) {
        ConfigStore.getInstance(context).putLong(key, value);
    }

    /**
     * 获得wifi的ssid
     */
    public static String getWifiSsid(Context context) {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The SSID is returned as WifiInfo reports it, with no quote stripping; null only
                // when the service or the connection info is missing.
                ssid = wifiInfo.getSSID();
            }
        }
        return ssid;
    }

    /**
     * 获得wifi的bssid
     */
    public static String getWifiBssid(Context context) {
        String bssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The BSSID from here is the key that the speed-store and scan-result lookups below use.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    /**
     * 获取sim卡网络运营商
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM's carrier name as the telephony service reports it.
        return telephonyManager.getSimOperatorName();
    }

    //从8个标志中随机选出5个置为true
    public static boolean[] pickRandomFlags() {
        boolean[] mask = {false, false, false, false, false, false, false, false};
        int chosenCnt = 0;
        Random rand = new Random();
        // Draws indices until five distinct ones are set; a repeated index is skipped without
        // counting, so the loop always ends with exactly five true and three false entries.
        while (chosenCnt < 5) {
            int index = rand.nextInt(mask.length);
            if (!mask[index]) {
                mask[index] = true;
                chosenCnt++;
            }
        }
        return mask;
    }

    /**
     * 计算安全分数
     */
    public static int calcSafetyScore(List<WifiRecord> results, Context context) {
        int safetyScore;

        // An empty list scores 100.
        if (results.size() <= 0) {
            safetyScore = 100;
        } else {
            double totalScore = 0;
            // Each record's expireTime is summed, then divided by the weight sum and scaled to a
            // percentage: records summing to 30 against a weight sum of 60 give 50.
            for (WifiRecord safeInfo : results) {
                totalScore += safeInfo.expireTime;
            }

            safetyScore = (int) (totalScore / ScoreWeights.getWeightSum(context) * 100);

            // A score of 0 is replaced by a random value from 1 to 10 when AppCacheScanner reports
            // running apps; with none running, 0 stays.
            if (!AppCacheScanner.getInstance().hasNoRunningApps() && (safetyScore == 0)) {
                int numRange = 10;
                int randNum = new Random().nextInt(numRange);
                safetyScore = 1 + randNum;
            }
        }

        return safetyScore;
    }

    /**
     * 获取当前wifi的记录
     */
    public static SpeedRecord getWifiRecord(Context context) {
        AppServices appServices = AppServices.getInstance();
        // Looks up the speed record for the current BSSID and returns whatever the store gives for
        // that key.
        return appServices.getConnectionSpeedStore().getConnectionSpeed(getWifiBssid(context));
    }

    /**
     * 获取当前wifi的状态记录
     */
    public static ScanRecord getWifiState(Context context) {
        AppServices appServices = AppServices.getInstance();
        // Looks up the scan record stored under the current BSSID and returns whatever the DAO
        // finds.
        return appServices.getWifiScanResultDao().findByMac(getWifiBssid(context));
    }

    /**
     * 获取wifi安全状态信息
     */
    public static String getWifiSafetyText(int threatLevel) {
        String safetyText;

        boolean isSafety = false;
        // Levels 2 to 4 read as safe; 5 to 7, and any value with no case here such as 1 or 9,
        // leave isSafety false and read as not safe.
        switch (threatLevel) {
            case 2:
            case 3:
            case 4:
                isSafety = true;
                break;
            case 5:
            case 6:
            case 7:
                isSafety = false;
                break;
        }

        if (isSafety) {
            safetyText = AppUtils2.getString(R.string.home_wifi_safe);
        } else {
            safetyText = AppUtils2.getString(R.string.home_wifi_not_safe);
        }

        // 8 和 0 表示未检测
        if (threatLevel == 8
                || (threatLevel == 0)) {
            // This check runs last, so it overrides whichever safe or not-safe text was chosen
            // above.
            safetyText = AppUtils2.getString(R.string.home_undetected);
        }

        return safetyText;
    }

    /**
     * 获取网络状态信息
     */
    public static String getWifiStatusText(Context context) {
        // Starts as the undetected text, which stays unless the device is on Wi-Fi and a scan
        // record for its BSSID has state 10 or 11.
        String statusText = AppUtils2.getString(R.string.home_undetected);
        switch (NetworkUtils.getNetworkType(context)) {
            case 3: // wifi
                AppServices appServices = AppServices.getInstance();
                ScanRecord record = appServices.getWifiScanResultDao().findByMac(getWifiBssid(context));
                if (record != null) {
                    int state = record.state;
                    // Only states 10 and 11 change the text; any other state leaves it undetected.
                    switch (state) {
                        case 10:
                            statusText = AppUtils2.getString(R.string.failed);
                            break;
                        case 11:
                            statusText = AppUtils2.getString(R.string.connected);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return statusText;
    }

    //生成带高亮cpu占用率的描述文本
    public static CharSequence buildCpuProcessInfo(int debug) {
        int cpuRate = 0;
        // Before privacy agreement the stored value is not read and the live load average is used;
        // after it, the last saved scan result is read, with -1 meaning none is saved.
        if (PrivacyStore.isPrivacyAgreed()) {
            cpuRate = ConfigStore.getInstance(TheApplication.getAppContext())
                    .getInt("key_last_cpu_scan_result", -1);
            Logger.log("saveLastData", "====" + cpuRate);
        } else {
            Logger.log("setDefaultCPURate", "第一次进去，现场计算");
            cpuRate = (int) NetworkUtils.getCpuLoad();
        }

        // A positive debug argument overrides the rate; zero or a negative value leaves it alone.
        if (debug > 0) {
            Logger.log("saveLastData", "+++" + debug);
            cpuRate = debug;
        }

        // A missing stored value (-1) falls back to the live load, truncated by the cast: a load
        // of 2.7 shows as 2.
        if (cpuRate < 0) {
            Logger.log("setDefaultCPURate", "没取到数据，现场计算");
            cpuRate = (int) NetworkUtils.getCpuLoad();
        }

        // The resource format receives the rate with a percent sign, for example "35%".
        String realTimeProcessInfoDetail = String.format(AppUtils2.getString(R.string.home_item_real_time_process_info_detail), cpuRate + "%");

        SpannableStringBuilder spannable = new SpannableStringBuilder(realTimeProcessInfoDetail);
        // This is the length of the highlighted text: a rate of 35 gives "35%", length 3.
        int length = (cpuRate + "%").length();

        int result = 0;
        // The country of the system locale sets where the rate starts in the localized string: CN,
        // TW and HK use offset 8, while US and every other country use 0.
        String language = Resources.getSystem().getConfiguration().locale.getCountry();
        switch (language) {
            case "CN":
            case "TW":
            case "HK":
                result = 8;
                break;
            case "US":
                result = 0;
                break;
        }
        int start = result;
        // The span covers length + 1 characters from start: for a rate of 35 in the US, that is
        // characters 0 to 4. setSpan throws if end passes the text length, so the string resources
        // must keep these offsets in range.
        int end = start + length + 1;
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#4e86ea")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置不同颜色区别
        return spannable;
    }
}
