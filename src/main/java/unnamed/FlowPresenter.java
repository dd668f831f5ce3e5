package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.jb.networkprotector.TheApplication;

import java.util.Date;
import java.util.List;

/**
 * Loads one day's per-app traffic from TrafficStats2 for the daily detail screen, and the
 * figures of one app for its detail dialog.
 */
public class FlowPresenter implements FlowContract.MonthlyPresenter {
    private final FlowContract.MonthlyView view;
    private final Date date;
    private final TrafficStats2 repository;
    /**
     * The size result is posted to this main-thread handler, so the view is only updated on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MonthlyFlowData data;

    public FlowPresenter(FlowContract.MonthlyView view, Date date, TrafficStats2 repository) {
        this.view = view;
        this.date = date;
        this.repository = repository;
    }

    @Override
    public void refresh() {
        view.showDateTitle(DateUtils.formatDate(date));
        // refresh hands the view a new object to keep. load below refills the list the view
        // already holds.
        data = repository.splitSystemAndUserApps(repository.getMergedAppTraffic(date));
        view.showDetailData(data);
        showState();
    }

    @Override
    public void load() {
        data = repository.splitSystemAndUserApps(repository.getMergedAppTraffic(date));
        view.showMonthlyData(data);
        showState();
    }

    /**
     * Requires data, which refresh and load always set first. Empty means neither list has an
     * entry.
     */
    private void showState() {
        boolean empty = data.detailItems.isEmpty() && data.primaryItems.isEmpty();
        view.setDataVisible(!empty);
        view.setEmptyVisible(empty);
    }

    /**
     * Shows the app's mobile traffic of the day and its traffic of the billing period, then its
     * storage size once measured.
     */
    @Override
    public void openAppDetail(String packageName) {
        final AppFlowInfo info = new AppFlowInfo();
        info.packageName = packageName;
        info.isSystem = AppUtils2.isSystemApp(packageName);
        // Before any refresh or load, the label and the day's figures keep their defaults.
        if (data != null) {
            for (AppTrafficRecord record : data.detailItems) {
                if (packageName.equals(record.packageName)) {
                    info.label = record.label;
                    info.mobileBytes = record.mobileBytes;
                    info.uploadBytes = record.mobileBytes + record.wifiBytes;
                }
            }
            // Runs after the detail list, so a match here overrides one found there.
            for (AppTrafficRecord record : data.primaryItems) {
                if (packageName.equals(record.packageName)) {
                    info.label = record.label;
                    info.mobileBytes = record.mobileBytes;
                    info.uploadBytes = record.mobileBytes + record.wifiBytes;
                }
            }
        }
        // Traffic from the record start day up to the shown date. When several records match, the
        // last one wins.
        List<AppTrafficRecord> period = repository.getAppTraffic(repository.getRecordStartDay(), date);
        for (AppTrafficRecord record : period) {
            if (packageName.equals(record.packageName)) {
                info.downloadBytes = record.mobileBytes + record.wifiBytes;
            }
        }
        view.showAppDetail(info);
        // info is the object already shown above. It gets one more field and is shown again.
        new AppSizeLoader(new AppSizeLoader.SizeCallback() {
            @Override
            public void onSizeLoaded(long size) {
                info.elapsedMillis = size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showAppDetail(info);
                    }
                });
            }
        }).loadSize(TheApplication.getAppContext(), packageName);
    }
}
