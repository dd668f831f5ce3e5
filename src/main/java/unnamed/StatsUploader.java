/*
 * Builds "||"-delimited statistic records and hands them to StatisticsManager, holding them back
 * until privacy consent is given. The public entry points format their fields and route them
 * through dispatchStatistic. When consent is missing and flush is false, it queues a PendingUpload
 * in the singleton's list instead of sending. The singleton's constructor registers a one-shot
 * event-bus subscriber, and the first AppEvent on the main thread replays that queue.
 * uploadBasicInfo calls StatisticsManager directly and is never queued.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.abtest.ABTest;
import com.jb.networkprotector.function.privacy.PrivacyStore;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatsUploader {
    /**
     * Records held back for lack of consent. dispatchStatistic and dispatchNow fill it, and
     * flushPending drains it.
     */
    private final List<PendingUpload> pendingUploads;
    /**
     * Created at class load, so the event subscriber is registered the first time any static
     * method of this class runs.
     */
    private static final StatsUploader instance = new StatsUploader();

    private StatsUploader() {
        pendingUploads = new ArrayList<PendingUpload>();

        TheApplication.getEventBus().register(new EventSubscriber<AppEvent>() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(AppEvent event) {
                // Unregistering before flushing means only the first AppEvent replays the queue.
                TheApplication.getEventBus().unregister(this);
                flushPending();
            }
        });
    }

    private void flushPending() {
        // The list is copied and cleared before replay because execute can re-add an entry when
        // consent is still missing. Iterating the live list would then modify it mid-loop.
        List<PendingUpload> uploads = new ArrayList<PendingUpload>(pendingUploads);
        pendingUploads.clear();
        for (PendingUpload upload : uploads) {
            upload.execute();
        }
    }

    public static void upload101(Statistics101Bean statistics) {
        upload101(statistics, false);
    }

    public static void upload101(Statistics101Bean statistics, boolean flush) {
        // A record with an empty operateId is dropped, not queued.
        if (!statistics.operateId.equals("")) {
            StringBuffer builder = new StringBuffer();
            // Produces
            // "918||object||operateId||1||entrance||tab||location||relativeObject||remark", with
            // no trailing separator.
            builder.append(918).append("||");
            builder.append(statistics.statisticsObject).append("||");
            builder.append(statistics.operateId).append("||");
            builder.append("1").append("||");
            builder.append(statistics.entrance).append("||");
            builder.append(statistics.tab).append("||");
            builder.append(statistics.location).append("||");
            builder.append(statistics.relativeObject).append("||");
            builder.append(statistics.remark);

            // Passing flush as true sends even without consent.
            dispatchStatistic(101, 918, builder.toString(), flush);
        }
    }

    public static void uploadDailyReport() {
        uploadNetworkState();
        // The installed-package list is gathered and sent only after consent, while the other
        // three reports always go through dispatchStatistic's gate.
        if (PrivacyStore.isPrivacyAgreed()) {
            uploadInstalledPackages();
        }

        uploadDayReportSetting();
        uploadLockerSetting();
    }

    private static void uploadDayReportSetting() {
        // A missing key counts as disabled, so the content becomes "report;2".
        boolean enable = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_day_report_enable", false);
        ReportBean bean = ReportBean.create();
        bean.operateType = "s000_set_report";
        StringBuilder builder = new StringBuilder("report;");
        if (enable) {
            builder.append(String.valueOf(1));
        } else {
            builder.append(String.valueOf(2));
        }
        bean.content = builder.toString();
        sendReport(bean);
    }

    private static void uploadLockerSetting() {
        boolean enable = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_is_locker_open", false);
        ReportBean bean = ReportBean.create();
        bean.operateType = "s000_set_report";
        StringBuilder builder = new StringBuilder("intelligent;");
        if (enable) {
            builder.append(String.valueOf(1));
        } else {
            builder.append(String.valueOf(2));
        }
        bean.content = builder.toString();
        sendReport(bean);
    }

    private static void sendReport(ReportBean bean) {
        // Empty content is skipped, for example when uploadInstalledPackages finds no packages.
        if (!bean.content.equals("")) {
            StringBuffer builder = new StringBuffer();
            // For the day-report setting this yields "919||report;1||s000_set_report||||".
            builder.append(919).append("||");
            builder.append(bean.content).append("||");
            builder.append(bean.operateType).append("||");
            builder.append("").append("||");
            builder.append("");

            dispatchStatistic(102, 919, builder.toString(), false);
        }
    }

    public static void uploadForceInstall() {
        ForceInstallBean bean = ForceInstallBean.createForceInstall();
        // Sent under code 103, which dispatchStatistic always uploads with OptionBean(3, true).
        dispatchStatistic(103, 584, bean.join("||"), false);
    }

    private static void uploadNetworkState() {
        ReportBean bean = ReportBean.create();
        bean.operateType = "2";
        // Content is "1" when a network is available and "0" otherwise, tagged operateType "2".
        if (ChannelHelper.isNetworkAvailable(TheApplication.getAppContext())) {
            bean.content = "1";
        } else {
            bean.content = "0";
        }

        sendReport(bean);
    }

    private static void uploadInstalledPackages() {

        ReportBean bean = ReportBean.create();
        StringBuffer buffer = new StringBuffer();
        List<PackageInfo> packageInfos = AppUtils2.getInstalledPackageInfos(TheApplication.getAppContext());
        List<String> systemPackages = new ArrayList<String>();
        // If the query throws, systemPackages keeps whatever was added before the failure, so
        // later packages are marked "0".
        try {
            for (ApplicationInfo applicationInfo : TheApplication.getAppContext().getPackageManager().getInstalledApplications(0)) {
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemPackages.add(applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfos != null && packageInfos.size() > 0) {
            for (PackageInfo packageInfo : packageInfos) {
                // Each entry is "name;system;versionName;versionCode#", for example
                // "com.example.app;0;1.2;12#". A null name leaves the first two parts empty.
                if (packageInfo != null) {
                    if (packageInfo.packageName != null) {
                        buffer.append(packageInfo.packageName);
                    }
                    buffer.append(";");
                    if (packageInfo.packageName != null) {
                        buffer.append(systemPackages.contains(packageInfo.packageName) ? "1" : "0");
                    }
                    buffer.append(";");
                    if (packageInfo.versionName != null) {
                        buffer.append(packageInfo.versionName);
                    }
                    buffer.append(";");
                    buffer.append(packageInfo.versionCode);
                    buffer.append("#");
                }
            }

            // Drops the final "#" so entries are only separated by it.
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        bean.content = buffer.toString();
        bean.operateType = "3";
        sendReport(bean);
    }

    private static void dispatchStatistic(int code, int type, String content, boolean flush) {
        // Queues only when flush is false and consent is missing. Otherwise it uploads
        // immediately.
        if (!flush && !PrivacyStore.isPrivacyAgreed()) {
            instance.pendingUploads.add(new PendingUpload(code, type, content, flush, false));
        } else {
            final long curTime = System.currentTimeMillis();
            final long install_time = ConfigStore.getInstance(TheApplication.getAppContext()).getLong("key_first_install_time", curTime);
            // Whole days since first install, truncated. 30 hours gives 108,000,000 / 86,400,000 =
            // 1. A missing install time defaults to now and gives 0.
            int day = (int) ((curTime - install_time) / (1000 * 60 * 60 * 24));
            // On install day, code 101 adds OptionBean(3, true), and later days omit it. A code
            // other than 101 to 104 is neither sent nor queued.
            if (code == 101) {
                if (day == 0) {
                    StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null, new OptionBean(3, true));
                } else {
                    StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null);
                }
            } else if (code == 104) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).upLoadStaticData(code, type, content);
            } else if (code == 102) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null, new OptionBean(3, true));
            } else if (code == 103) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null, new OptionBean(3, true));
            }
        }
    }

    /**
     * Same consent gate as dispatchStatistic, but with no install-day check, so code 101 always
     * gets OptionBean(3, true). It queues with sendNow true, so replay comes back here.
     */
    private static void dispatchNow(int code, int type, String content, boolean flush) {
        if (!flush && !PrivacyStore.isPrivacyAgreed()) {
            instance.pendingUploads.add(new PendingUpload(code, type, content, flush, true));
        } else {
            if (code == 101) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null, new OptionBean(3, true));
            } else if (code == 104) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).upLoadStaticData(code, type, content);
            } else if (code == 102) {
                StatisticsManager.getInstance(TheApplication.getAppContext()).uploadStaticDataForOptions(code, type, content, null, new OptionBean(3, true));
            }
        }
    }

    public static void uploadBasicInfo() {
        // Sent directly to StatisticsManager on every call, regardless of consent, with only the
        // channel field gated below.
        final boolean isNewUser = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_is_new_user", false);
        // The value is 0 when the package is installed and 1 when it is not.
        final int isInstallCleverFirewall = AppUtils2.isPackageInstalled(TheApplication.getInstance(), "com.jb.networkprotector") ? 0 : 1;
        // The channel is included only after consent, and is otherwise left empty.
        final String showUserAction = PrivacyStore.isPrivacyAgreed() ? ChannelHelper.getChannel(TheApplication.getInstance()) : "";
        final String channelName = ChannelHelper.getChannelName(TheApplication.getInstance());
        final String testGroup = ABTest.getInstance().getUser();
        final int channelTag = ChannelHelper.getChannelVersion(TheApplication.getInstance());
        final String gaid_cid = ChannelHelper.getChannelTag(TheApplication.getInstance());

        StringBuffer buffer = new StringBuffer();
        // The result is "||language||channel||flag", with a leading empty field.
        buffer.append("").append("||");
        buffer.append(Machine.getLanguage(TheApplication.getInstance())).append("||");
        buffer.append(showUserAction).append("||");
        buffer.append(isInstallCleverFirewall);
        StatisticsManager.getInstance(TheApplication.getInstance()).upLoadBasicInfoStaticData("209", channelName, false, true, testGroup, isNewUser, channelTag, gaid_cid, buffer.toString());
    }

    /**
     * One deferred call holding the exact arguments of the queued dispatch.
     */
    private static class PendingUpload {
        private int code;
        private int type;
        private String content;
        private boolean flush;
        private boolean sendNow;

        public PendingUpload(int code, int type, String content, boolean flush, boolean sendNow) {
            this.code = code;
            this.type = type;
            this.content = content;
            this.flush = flush;
            this.sendNow = sendNow;
        }

        public void execute() {
            // sendNow picks which dispatcher replays the record. Both re-check consent, so a
            // record can be queued again.
            if (sendNow) {
                dispatchNow(code, type, content, flush);
            } else {
                dispatchStatistic(code, type, content, flush);
            }
        }
    }
}
