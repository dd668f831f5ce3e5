/*
 * Drives a monthly per-app traffic screen. refreshMonthlyList loads the month's app records,
 * toggles the empty and header views, and reports a statistics event. loadAppDetail shows one
 * app's totals at once, then again on the main thread through UiHandler after AppSizeLoader
 * reports back. items must be loaded by loadMonthlyList or refreshMonthlyList before loadAppDetail
 * runs. detachView drops the view so that later calls skip view updates.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.networkprotector.TheApplication;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class MonthlyPresenter {
    private boolean hasData = false;
    private MonthlyContract.MonthlyView view;
    private final TrafficStats2 repository;
    /**
     * Last list from getAppTraffic(1, date), shared by refreshMonthlyList and loadAppDetail.
     */
    private List<AppTrafficRecord> items;
    private final Date date;
    /**
     * Handed to DetailCallback, which builds its own UiHandler before sending.
     */
    private UiHandler uiHandler;

    public MonthlyPresenter(MonthlyContract.MonthlyView view, TrafficStats2 repository, Date date) {
        this.view = view;
        this.repository = repository;
        this.date = date;
    }

    public void loadMonthlyList() {
        items = repository.getAppTraffic(1, date);
        if (view != null) {
            view.showAppList(items);
        }
    }

    public void refreshMonthlyList() {
        items = repository.getAppTraffic(1, date);
        if (view != null) {
            int tab = view.getSelectedTab();
            // items must not be null here, because size() is called on it.
            if (items.size() > 0) {
                hasData = true;
                if (tab == 1) {
                    // The selected tab is sent as entrance, with 1 as tab when records exist and 2
                    // when the list is empty; tab values other than 1 or 2 send nothing.
                    reportMonthlyShow(tab, 1);
                } else if (tab == 2) {
                    reportMonthlyShow(tab, 1);
                }
                view.setEmptyVisible(false);
                view.setHeaderVisible(true);
                view.showMonthlyList(items);
            } else {
                hasData = false;
                if (tab == 1) {
                    reportMonthlyShow(tab, 2);
                } else if (tab == 2) {
                    reportMonthlyShow(tab, 2);
                }

                view.setEmptyVisible(true);
                view.setHeaderVisible(false);
            }
        }
    }

    public void loadAppDetail(String packageName) {
        AppFlowInfo appInfo = new AppFlowInfo();
        appInfo.packageName = packageName;
        appInfo.isSystem = AppUtils2.isSystemApp(packageName);
        // If several records share the package name, the last one wins. uploadBytes is mobile
        // received plus sent, and downloadBytes adds Wi-Fi received plus sent to that.
        for (AppTrafficRecord item: items) {
            if (packageName != null && item.packageName.equals(packageName)) {
                appInfo.uploadBytes = item.mobileRxBytes + item.mobileTxBytes;
                appInfo.downloadBytes = appInfo.uploadBytes + item.wifiRxBytes + item.wifiTxBytes;
                appInfo.label = item.label;
            }
        }
        if (view != null) {
            view.showAppDetail(appInfo);
        }
        // The callback holds the view only weakly, so a detached or collected view drops the late
        // result.
        AppSizeLoader usageLoader = new AppSizeLoader(new DetailCallback(appInfo, uiHandler, view));
        if (view != null) {
            usageLoader.loadSize(TheApplication.getAppContext(), packageName);
        }
    }

    public boolean getHasData() {
        return hasData;
    }

    public void detachView() {
        view = null;
    }

    private void reportMonthlyShow(int entrance, int tab) {
        Statistics101Bean stats101Bean = Statistics101Bean.create();
        stats101Bean.operateId = "f000_mon_detail";
        stats101Bean.entrance = String.valueOf(entrance);
        stats101Bean.tab = String.valueOf(tab);
        StatsUploader.upload101(stats101Bean);
        Logger.e("flowtrace", "FLOW_MONTHLY_DETAIL_SHOW : entrance>>" + entrance +">>" +"tab : " + tab);
    }

    private static class UiHandler extends Handler {
        private WeakReference<MonthlyContract.MonthlyView> viewRef;
        public UiHandler(MonthlyContract.MonthlyView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Ignores the message once the view has been collected.
            if (viewRef != null && viewRef.get() != null) {
                AppFlowInfo info = (AppFlowInfo) msg.obj;
                viewRef.get().showAppDetail(info);
            }
        }
    }

    private static class DetailCallback implements AppSizeLoader.SizeCallback {
        private AppFlowInfo item;
        private UiHandler handler;
        private WeakReference<MonthlyContract.MonthlyView> viewRef;

        public DetailCallback(AppFlowInfo item, UiHandler handler, MonthlyContract.MonthlyView view) {
            this.item = item;
            this.handler = handler;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSizeLoaded(long time) {
            if (viewRef.get() != null) {
                item.elapsedMillis = time;
                Message message = Message.obtain();
                message.obj = item;
                // A new handler bound to the main looper is made for each result, so showAppDetail
                // runs on the main thread whatever thread the loader calls back on.
                handler = new UiHandler(viewRef.get());
                handler.sendMessage(message);
            }
        }
    }
}
