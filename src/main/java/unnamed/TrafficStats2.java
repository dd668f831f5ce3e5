/*
 * Computes traffic figures from per-app records in a NetTrafficStore, combined with user settings:
 * the monthly total, a manually entered used amount and the start day, kept in Settings.System,
 * plus a setup flag and the first-install time kept in ConfigStore. Used traffic adds the recorded
 * traffic since the start day to the manual amount; remaining traffic subtracts used from the
 * monthly total; and the daily average divides remaining by the day count from DateUtils. The two
 * private merge helpers change the given list in place, folding system apps and uninstalled apps
 * into one summary record each. splitSystemAndUserApps sorts records into two groups and totals
 * one of them.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.processinfo.InstalledAppFinder;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Date;
import java.util.List;

/**
 * Flow 统计工具类
 */
public class TrafficStats2 {

    /**
     * The store is fetched once, when the object is constructed, and shared by all query methods.
     */
    private final NetTrafficStore dataSource = AppServices.getInstance().getNetTrafficStore();

    /**
     * 获取指定日期统计的App流量总和
     */
    public long getTotalTraffic(Date date) {
        long total = 0;
        List<AppTrafficRecord> traffic = dataSource.listTrafficByDate(date);
        for (AppTrafficRecord record : traffic) {
            total += record.mobileBytes;
            total += record.wifiBytes;
        }
        // A negative sum is reported as 0.
        return total >= 0 ? total : 0;
    }

    /**
     * 获取已用流量
     * 注意：已用流量 = 以记账日开始的App流量 + 手动填写的已用流量
     */
    public long getUsedTraffic(Date date) {
        long total = getRecordedTraffic(date);
        // If reading the manual value throws, the exception is ignored and used keeps its initial
        // value of 1.
        long used = 1;
        try {
            used = getUnrecordedUsedTraffic();
        } catch (Exception e) {
        }
        return (total + used);
    }

    /**
     * 获取以设置的记账日为开始至今的App流量总和
     *
     * @param date 截止日期
     */
    public long getRecordedTraffic(Date date) {
        long total = 0;
        List<AppTrafficRecord> appRecord = dataSource.listTrafficSummary(getRecordStartDay(), date);
        for (AppTrafficRecord record : appRecord) {
            total += record.mobileBytes;
            total += record.wifiBytes;
        }
        return total;
    }

    /**
     * 剩余流量
     */
    public long getRemainingTraffic(Date date) {
        // Can be negative; for example, a total of 1000 and used traffic of 1200 give -200, which
        // getDailyAverageTraffic clamps to 0.
        return getMonthTotalTraffic() - getUsedTraffic(date);
    }

    /**
     * 根据记账日与指定日期计算天数
     */
    public int getRecordDays(Date date) {
        return DateUtils.countRecordDays(getRecordStartDay(), date);
    }

    /**
     * 获取日均流量
     */
    public long getDailyAverageTraffic(Date date) {
        long remaining = getRemainingTraffic(date);
        int days = getRecordDays(date);
        // A day count of 0 is treated as 1 so the division cannot fail. For example, 3000
        // remaining over 10 days gives 300, and a negative result becomes 0.
        long daily = remaining / (days == 0 ? 1 : days);
        return daily >= 0 ? daily : 0;
    }

    /**
     * 返回指定日期统计的合并后的App流量
     */
    public List<AppTrafficRecord> getMergedAppTraffic(Date date) {
        return mergeSystemApps(dataSource.listTrafficByDate(date));
    }

    /**
     * 返回按记账日的参数返回App流量
     * <p>该方法已经整合Android系统和卸载App的流量，使其各显示为一条统计数据
     *
     * @param startDay 记账日号数
     * @param stopDate 终止日期
     */
    public List<AppTrafficRecord> getAppTraffic(int startDay, Date stopDate) {
        return mergeSystemAndUninstalledApps(dataSource.listTrafficSummary(startDay, stopDate));
    }

    /**
     * 返回用户设置的月总流量
     */
    public long getMonthTotalTraffic() {
        // Returns 0 when the total has never been set.
        return Settings.System.getLong(TheApplication.getAppContext().getContentResolver(), "month_total_traffic", 0);
    }

    /**
     * 用户手动填写的未记录的已用流量
     */
    public long getUnrecordedUsedTraffic() {
        return Settings.System.getLong(TheApplication.getAppContext().getContentResolver(), "unrecord_used_traffic", 0);
    }

    /**
     * 返回设置的记账日
     */
    public int getRecordStartDay() {
        // Defaults to day 1 when no start day has been stored.
        return Settings.System.getInt(TheApplication.getAppContext().getContentResolver(), "record_start_day", 1);
    }

    /**
     * 用户是否已经完成Flow的设置
     */
    public boolean isFlowSetUp() {
        // Returns false until setFlowSetUp(true) has stored the flag.
        return ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("flow_set_up", false);
    }

    /**
     * 该应用第一次安装的时间
     */
    public long getFirstInstallTime() {
        return ConfigStore.getInstance(TheApplication.getAppContext()).readLongDirect("key_first_install_time", 0);
    }

    /**
     * 设置标记是否完成Flow设置
     */
    public void setFlowSetUp(boolean isSetUp) {
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("flow_set_up", isSetUp);
    }

    /**
     * 设置月总流量
     */
    public void setMonthTotalTraffic(long total) {
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(), "month_total_traffic", total);
    }

    /**
     * 设置用户填写的未记录的已用流量
     */
    public void setUnrecordedUsedTraffic(long used) {
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(), "unrecord_used_traffic", used);
    }

    /**
     * 设置记账日
     */
    public void setRecordStartDay(int day) {
        Settings.System.putInt(TheApplication.getAppContext().getContentResolver(), "record_start_day", day);
    }

    /**
     * 合并所有系统应用流量为一项显示，卸载应用流量合并为另一项
     */
    private List<AppTrafficRecord> mergeSystemApps(List<AppTrafficRecord> list) {
        // Zero-traffic rows and the app's own package are dropped. After each remove, the index
        // steps back one so the element that shifted into slot i is still checked; for example, in
        // [A, B], removing A sets i to -1, and the loop increment brings it back to 0 for B.
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        AppTrafficRecord systemRecord = new AppTrafficRecord();
        AppTrafficRecord uninstallRecord = new AppTrafficRecord();

        for (int i = 0; i < list.size(); i++) {
            AppTrafficRecord record = list.get(i);

            if ((record.mobileBytes + record.wifiBytes) == 0 ||
                    "com.jb.networkprotector".equals(record.packageName)) { // 此处不把自己流量作为卸载App加入到流量列表
                list.remove(i);
                i--;
                continue;
            }

            try {
                // 如果是用户安装的APP，icon不为0
                ApplicationInfo installed = pm.getApplicationInfo(record.packageName, 0);
                // A record counts as system when the app's icon is 0, when its package starts with
                // "android", or when its display name starts with "com" or "org".
                if (installed.icon == 0 ||
                        record.packageName.startsWith("android") ||
                        record.appName.startsWith("com") ||
                        record.appName.startsWith("org")) {
                    systemRecord.appName = "Android System";
                    systemRecord.packageName = "android";
                    // Wifi bytes go into wifiBytes, which the emptiness check below also reads.
                    systemRecord.wifiBytes += record.wifiBytes;
                    systemRecord.mobileBytes += record.mobileBytes;
                    systemRecord.downloadBytes += record.downloadBytes;
                    systemRecord.uploadBytes += record.uploadBytes;
                    list.remove(i);
                    i--;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package the PackageManager cannot find goes into the uninstalled summary,
                // under a fixed package name and a localized label.
                e.printStackTrace();
                uninstallRecord.appName = TheApplication.getAppContext().getString(R.string.flow_uninstall_app_text);
                uninstallRecord.packageName = "xyuninstall";
                uninstallRecord.wifiBytes += record.wifiBytes;
                uninstallRecord.mobileBytes += record.mobileBytes;
                uninstallRecord.downloadBytes += record.downloadBytes;
                uninstallRecord.uploadBytes += record.uploadBytes;
                list.remove(i);
                i--;
            }
        }

        // Each summary is appended at the end of the list, and only when its mobile plus Wi-Fi
        // bytes are positive.
        if ((systemRecord.mobileBytes + systemRecord.wifiBytes) > 0) {
            list.add(systemRecord);
        }
        if ((uninstallRecord.mobileBytes + uninstallRecord.wifiBytes) > 0) {
            list.add(uninstallRecord);
        }

        return list;
    }

    /**
     * 将系统应用流量与卸载应用流量合并为单个流量项在流量列表中显示
     *
     * @param list 日期范围内流量统计列表
     * @return 对输入的列表进行修改后返回到外部
     */
    private List<AppTrafficRecord> mergeSystemAndUninstalledApps(List<AppTrafficRecord> list) {
        // Works like mergeSystemApps with two differences. A row is dropped only when all four
        // counters are zero, so a row with only upload or download bytes is kept. The uninstalled
        // summary is kept when any of its four counters is positive, while the system summary
        // still needs mobile plus Wi-Fi bytes.
        PackageManager pm = TheApplication.getAppContext().getPackageManager();
        AppTrafficRecord systemRecord = new AppTrafficRecord();
        AppTrafficRecord uninstallRecord = new AppTrafficRecord();

        for (int i = 0; i < list.size(); i++) {
            AppTrafficRecord record = list.get(i);

            // 此处把Android系统或其附带应用记录合并输出为一条记录
            if ((record.mobileBytes + record.wifiBytes + record.uploadBytes + record.downloadBytes) == 0 ||
                    "com.jb.networkprotector".equals(record.packageName)) { // 此处不把自己流量作为卸载App加入到流量列表
                list.remove(i);
                i--;
                continue;
            }

            try {
                // 如果是用户安装的APP，icon不为0
                ApplicationInfo installed = pm.getApplicationInfo(record.packageName, 0);
                if (installed.icon == 0 ||
                        record.packageName.startsWith("android") ||
                        record.appName.startsWith("com") ||
                        record.appName.startsWith("org")) {
                    systemRecord.appName = "Android System";
                    systemRecord.packageName = "android";
                    systemRecord.wifiBytes += record.wifiBytes;
                    systemRecord.mobileBytes += record.mobileBytes;
                    systemRecord.downloadBytes += record.downloadBytes;
                    systemRecord.uploadBytes += record.uploadBytes;
                    list.remove(i);
                    i--;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("FS", "uninstall");
                uninstallRecord.appName = TheApplication.getAppContext().getString(R.string.flow_uninstall_app_text);
                uninstallRecord.packageName = "xyuninstall";
                uninstallRecord.wifiBytes += record.wifiBytes;
                uninstallRecord.mobileBytes += record.mobileBytes;
                uninstallRecord.downloadBytes += record.downloadBytes;
                uninstallRecord.uploadBytes += record.uploadBytes;
                list.remove(i);
                i--;
            }
        }

        if ((systemRecord.mobileBytes + systemRecord.wifiBytes) > 0) {
            list.add(systemRecord);
        }
        if ((uninstallRecord.uploadBytes + uninstallRecord.downloadBytes + uninstallRecord.mobileBytes + uninstallRecord.wifiBytes) > 0) {
            list.add(uninstallRecord);
        }

        // 到此，流量列表中已经显示为合并后的流量
        return list;
    }

    /**
     * 将流量记录分为系统应用（含查不到信息的应用）与用户应用两组
     */
    @CheckResult
    @NonNull
    public MonthlyFlowData splitSystemAndUserApps(@NonNull List<AppTrafficRecord> records) {
        MonthlyFlowData data = new MonthlyFlowData();
        // Null or empty input gives empty groups and a total of 0.
        if (records == null || records.isEmpty()) {
            return data;
        }

        final InstalledAppFinder appFinder = new InstalledAppFinder(TheApplication.getAppContext());
        final int lenRecords = records.size();
        for (int i=0; i< lenRecords; i++) {
            final AppTrafficRecord record = records.get(i);

            // A record whose package cannot be resolved is treated like a system app. It goes into
            // primaryItems, and its mobile plus Wi-Fi bytes are added to totalBytes.
            final ApplicationInfo application = appFinder.findByProcessName(record.packageName);
            if (application == null) {
                data.primaryItems.add(record);
                data.totalBytes += (record.mobileBytes + record.wifiBytes);
                continue;
            }

            // Apps flagged FLAG_SYSTEM also go into primaryItems and add to totalBytes. User apps
            // go into detailItems and do not add to totalBytes; for example, a system record of
            // 100 bytes and a user record of 50 give totalBytes 100.
            if ((application.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                data.primaryItems.add(record);
                data.totalBytes += (record.mobileBytes + record.wifiBytes);
            } else {
                data.detailItems.add(record);
            }
        }

        return data;
    }
}
