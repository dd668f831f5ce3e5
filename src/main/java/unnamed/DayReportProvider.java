/*
 * Backs a daily-report popup with device, preference and traffic queries. It decides whether the
 * popup may appear: screen lock, a setup flag, a remote time window, and once-per-day tracking
 * stored as a date value. It sums per-app rows from a traffic content provider, either today's
 * mobile and Wi-Fi bytes or the current billing cycle's mobile bytes. loadTodayTraffic() caches
 * the formatted total and the top app's name in fields, so getTodayTraffic() and getTopAppName()
 * return null or stale values until it has run. loadAdThenRun() may request an ad and then
 * schedule a caller's task after a fixed delay.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayReportProvider implements NetworkProtectorContracts.ModelOperations {

    private final String tag = "DayReportSupport";
    /**
     * Taken once from the application context and used by both traffic queries.
     */
    private ContentResolver resolver;
    /**
     * Set only by loadTodayTraffic() and null when today's total is zero or less.
     */
    private String trafficSummary;
    private String topAppName;
    /**
     * Delay before the deferred task runs, counted from when loadAdThenRun() schedules it.
     */
    private final long delayMillis = 30000;

    public DayReportProvider() {
        this.resolver = TheApplication.getAppContext().getContentResolver();
    }

    /**
     * Reports whether the keyguard is currently restricting input, using the application context's
     * keyguard service.
     */
    @Override
    public boolean isScreenLocked() {
        Context context = TheApplication.getAppContext();
        KeyguardManager k = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return k.inKeyguardRestrictedInputMode();
    }

    /**
     * Reads a stored boolean setup flag and returns false if it was never written.
     */
    @Override
    public boolean isFlowSetUp() {
        Context context = TheApplication.getAppContext();
        return ConfigStore.getInstance(context).getBoolean("flow_set_up", false);
    }

    /**
     * Returns false when no remote daily-report config is available. Otherwise the config decides.
     */
    @Override
    public boolean isInReportTimeRange() {
        DailyReportConfig config = RemoteConfigManager.getInstance().getDailyReportConfig();
        return config == null ? false : config.isInTimeRange();

    }

    /**
     * The stored value defaults to 0, so the popup counts as not shown until markShownToday() runs
     * once.
     */
    @Override
    public boolean isNotShownToday() {
        int d2 = getTodayDateValue();
        Context context = TheApplication.getAppContext();
        int d1 = ConfigStore.getInstance(context).getInt("key_day_report_dlg_pop_date", 0);
        // Once markShownToday() stores today's value this turns false until the date value grows on a
        // later day.
        return d2 > d1;
    }

    /**
     * Reads a static flag owned by another presenter rather than querying any view.
     */
    @Override
    public boolean isAutoScanOverlayShowing() {
        return AutoScanPresenter.isFloatViewShowing;
    }


    @Override
    public void markShownToday() {
        Context context = TheApplication.getAppContext();
        int d2 = getTodayDateValue();
        // Records today so isNotShownToday() stays false for the rest of the day.
        ConfigStore.getInstance(context).putInt("key_day_report_dlg_pop_date", d2);
    }

    /**
     * Encodes the local date as year*10000 + month*100 + day, with Calendar's zero-based month.
     * For example, month index 2 and day 5 add 205 to the year term. Later days always give larger
     * values, which isNotShownToday() relies on.
     */
    private int getTodayDateValue() {
        Calendar c2 = new GregorianCalendar();
        int y2 = c2.get(Calendar.YEAR) * 10000;
        int m2 = c2.get(Calendar.MONTH) * 100;
        return c2.get(Calendar.DAY_OF_MONTH) + y2 + m2;
    }

    @Override
    public String getTodayTraffic() {
        return trafficSummary;
    }

    @Override
    public String getTopAppName() {
        return topAppName;
    }

    /**
     * Computes the monthly allowance minus the usage recorded before tracking began and the mobile
     * bytes summed for the current cycle. For example, 1000 - (100 + 300) = 600 bytes, which is
     * then formatted as number plus unit. The result is negative when usage exceeds the allowance.
     */
    @Override
    public String getRemainingTraffic() {
        ContentResolver resolver = TheApplication.getAppContext().getContentResolver();
        long month_total_traffic = Settings.System.getLong(resolver, "month_total_traffic", 0);
        // The cycle start day defaults to 1 when the setting is absent.
        int record_start_day = Settings.System.getInt(resolver, "record_start_day", 1);
        long used_traffic = getTrafficBytes(record_start_day, new Date());
        // The initial 1 remains only if reading the setting throws. A missing setting gives 0.
        long unrecord_used_traffic = 1L;
        try {
            unrecord_used_traffic = Settings.System.getLong(resolver, "unrecord_used_traffic", 0);
        } catch (Exception e) {

        }
        long left_traffic = month_total_traffic - (unrecord_used_traffic + used_traffic);
        String left_traffic_formats[] = SizeFormatter.formatParts(left_traffic);
        return left_traffic_formats[0] + left_traffic_formats[1];
    }

    /**
     * Returns the sum of mobile receive and submit bytes over all packages in the cycle range. It
     * returns 0 when no range exists. If the query throws, it returns whatever was summed before
     * the exception.
     */
    private long getTrafficBytes(int record_start_day, Date now) {
        long bytes = 0;
        long dateFrom;
        long dateTo;
        long[] dateRange = DateUtils.getCycleRange(record_start_day, now);
        if (dateRange == null) {
            return 0;
        }
        dateFrom = dateRange[0];
        dateTo = dateRange[1];
        Uri uri = Uri.parse("content://com.jb.networkprotector.database.contentprovider.TrafficContentProvider/network_traffic_detail");
        String[] projection = {"app_package_name", "SUM(app_mobile_receive_bytes)", "SUM(app_mobile_submit_bytes)"};
        // The grouping clause is appended to the selection text, so the provider returns one
        // summed row per package. The loop below then adds those rows together.
        String selection = "date>=" + dateFrom + " AND " + "date<=" + dateTo + " group by app_package_name";
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bytes += cursor.getLong(cursor.getColumnIndex("SUM(app_mobile_receive_bytes)"));
                    bytes += cursor.getLong(cursor.getColumnIndex("SUM(app_mobile_submit_bytes)"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both success and failure.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return bytes;
    }

    /**
     * Does nothing when the task is null. For non-buy users it returns without ever scheduling the
     * task. If ads are turned off, it logs and still schedules the task after the delay.
     */
    @Override
    public void loadAdThenRun(Runnable deferred) {
        if (deferred == null) {
            return;
        }

        if (!BuyChannelManager.getInstance().isBuyUser()) {
            Logger.log("buy_user_ad_block", "每日流量报告广告已屏蔽");
            return;
        }

        Context context = TheApplication.getAppContext();
        boolean isNoAd = AdSdkApi.isNoad(context);

        if (isNoAd) {
            Logger.log("Ad_SDK_noad", "每日流量报告广告已屏蔽");
        } else {
// 新建ViewBinder
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad).
                    iconImageId(R.id.ad_icon).
                    mainImageId(R.id.ad_head)
                    .
                            titleId(R.id.ad_info_title).
                            textId(R.id.ad_info_detail).
                            callToActionId(R.id.ad_action).
                            privacyInformationIconImageId(R.id.ad_mopub_logo).build();

// 新建MoPubStaticNativeAdRenderer
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
// 新建MoPubAdConfig
            MoPubAdConfig moPubAdConfig = new MoPubAdConfig().moPubNativeConfig(
                    new MoPubNativeConfig(moPubStaticNativeAdRenderer,null));
            // Uses the same ad id and count as the presenter's request, but passes a native
            // renderer config instead of null.
            AdManager2.getInstance().loadAd(108, 1, moPubAdConfig, true);
        }
        TheApplication.postToMainDelayed(deferred, delayMillis);
    }

    /**
     * Sums mobile and Wi-Fi bytes across every row stored under today's date key. It then formats
     * the total into trafficSummary and picks the largest app other than this one as topAppName.
     */
    @Override
    public void loadTodayTraffic() {
        Uri uri = Uri.parse("content://com.jb.networkprotector.database.contentprovider.TrafficContentProvider/network_traffic_detail");

        String[] projection = {"app_mobile_receive_bytes", "app_mobile_submit_bytes", "app_wifi_receive_bytes", "app_wifi_submit_bytes", "app_name", "app_package_name", "date"};
        String selection = "date=?";
        String[] selectionArgs = {String.valueOf(DateUtils.getDateKey(new Date()))};
        Cursor cursor = null;
        long bytes = 0;
        long max = 0;
        // Cleared first so a failed or empty query cannot leave an earlier day's top app.
        topAppName = null;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long mobile_receive_bytes = cursor.getLong(cursor.getColumnIndex("app_mobile_receive_bytes"));
                    long mobile_submit_bytes = cursor.getLong(cursor.getColumnIndex("app_mobile_submit_bytes"));
                    long wifi_receive_bytes = cursor.getLong(cursor.getColumnIndex("app_wifi_receive_bytes"));
                    long wifi_submit_bytes = cursor.getLong(cursor.getColumnIndex("app_wifi_submit_bytes"));
                    String app_name = cursor.getString(cursor.getColumnIndex("app_name"));
                    String app_package_name = cursor.getString(cursor.getColumnIndex("app_package_name"));

                    long temp = mobile_receive_bytes + mobile_submit_bytes + wifi_submit_bytes + wifi_receive_bytes;

                    // This app's own rows can never become the top app, but their bytes still
                    // count toward the total.
                    if (app_package_name.contains("com.jb.networkprotector")) {
                        //本应用
                    } else {
                        // The strict comparison keeps the first app seen when totals are equal.
                        // For example, rows X 50, own app 200 and Y 80 give top app Y and a total
                        // of 330.
                        if (temp > max) {
                            max = temp;
                            topAppName = app_name;
                        }
                    }
                    bytes += temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        String[] lineParts = SizeFormatter.formatParts(bytes);
        String line = lineParts[0] + lineParts[1];
        trafficSummary = line;
        // With no traffic today, both cached values become null, so callers can tell there is
        // nothing to report.
        if(bytes <= 0){
            trafficSummary = null;
            topAppName = null;
        }
    }


    /**
     * True when the active network is either a connected mobile network or Wi-Fi.
     */
    @Override
    public boolean isNetworkConnected() {
        return isMobileConnected() || isWifiConnected();
    }

    private boolean isMobileConnected() {
        ConnectivityManager cm = AppServices.getInstance().getSystemServices().getConnectivityManager();
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected()) && (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Requires both that Wi-Fi is switched on and that the active network's type is Wi-Fi. The
     * active network's connected state is not checked here.
     */
    private boolean isWifiConnected() {
        WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
        ConnectivityManager cm = AppServices.getInstance().getSystemServices().getConnectivityManager();
        if (wifiManager == null || cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }

        boolean isEnabled = wifiManager.isWifiEnabled();
        boolean isConnected = ni.getType() == ConnectivityManager.TYPE_WIFI;
        return isEnabled && isConnected;
    }
}
