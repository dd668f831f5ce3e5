/*
 * Lists the system-process traffic rows for the day passed as the "date" extra and shows a detail
 * dialog for a tapped app. onCreate must run findViews, bindListeners, loadIntentData and
 * initAdapter in that order: the listeners need the views, and the adapter wraps the items loaded
 * for the intent's day. A tap builds an AppFlowInfo from the matching row, opens the dialog at
 * once, then starts AppSizeLoader. Its callback posts the same info object, now carrying the
 * loaded value, through a main-looper UiHandler back to showLoadingDialog, which updates the open
 * dialog.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.util.Date;
import java.util.List;

import unnamed.AppFlowInfo;
import unnamed.AppTrafficRecord;
import unnamed.AppUtils2;
import unnamed.FlowDailyDetailDialog;
import unnamed.Logger;
import unnamed.TrafficDetailAdapter;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.AppSizeLoader;
import unnamed.TrafficStats2;

public class FlowDailyDetailSystemAPPActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ListView listView;

    private Date date;
    private TrafficDetailAdapter adapter;
    /**
     * Rows shown in the list: the primaryItems half of TrafficStats2's split of the day's merged
     * app traffic. loadAppTraffic also searches them.
     */
    private List<AppTrafficRecord> items;

    private FlowDailyDetailDialog dialog;
    /**
     * Passed to each TrafficResultCallback, which replaces it with its own UiHandler before
     * sending.
     */
    private UiHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_daily_detail_system_app);
        findViews();
        bindListeners();
        loadIntentData();
        initAdapter();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = adapter.getAppName(position);
                if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                    trackDetailShown();
                    loadAppTraffic(packageName);
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new TrafficDetailAdapter(items);
        listView.setAdapter(adapter);
    }

    private void loadIntentData() {
        TrafficStats2 helper = new TrafficStats2();
        Serializable extra = getIntent().getSerializableExtra("date");
        date = (Date) extra;
        // Merging and splitting run synchronously on the main thread during onCreate, before the
        // adapter is built.
        items = helper.splitSystemAndUserApps(helper.getMergedAppTraffic(date)).primaryItems;
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.flow_daily_detail_iv_back);
        listView = (ListView) findViewById(R.id.flow_daily_detail_lv);
    }

    @Override
    public void onClick(View view) {
        // Repeated clicks on the same view id inside the guard's window are ignored. Only the back
        // button is handled.
        if (helper.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.flow_daily_detail_iv_back:
                finish();
                break;
        }
    }
    public void showLoadingDialog(AppFlowInfo info) {
        // Also the target of UiHandler, so the second call for a tap updates the dialog that the
        // first call opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.setAppInfo(info);
        } else {
            dialog = null;
            dialog = new FlowDailyDetailDialog(this, info, 3);
            if (AccessController.getContext() != null) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void loadAppTraffic(String packageName) {
        AppFlowInfo traffic = new AppFlowInfo();
        traffic.packageName = packageName;
        traffic.isSystem = AppUtils2.isSystemApp(packageName);
        // The loop does not stop at the first match, so if several rows share the package name,
        // the last one supplies the bytes and label. Upload and download are summed: 1200 up plus
        // 3400 down gives 4600 mobileBytes. With no match, those two fields are left as the new
        // AppFlowInfo had them.
        for (AppTrafficRecord item : items) {
            if (item.packageName != null && item.packageName.equals(packageName)) {
                traffic.mobileBytes = item.uploadBytes + item.downloadBytes;
                traffic.label = item.label;
            }
        }
        // The dialog opens before the size is known, and the callback refreshes it later.
        showLoadingDialog(traffic);
        AppSizeLoader loader = new AppSizeLoader(new TrafficResultCallback(traffic, handler, FlowDailyDetailSystemAPPActivity.this));
        loader.loadSize(TheApplication.getAppContext(), packageName);
    }
    /**
     * Runs on the main looper and holds the activity weakly, so a queued message neither keeps a
     * finished activity alive nor touches it after it is collected.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<FlowDailyDetailSystemAPPActivity> activityRef;

        public UiHandler(FlowDailyDetailSystemAPPActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // msg.obj is expected to be the AppFlowInfo posted by TrafficResultCallback.
            AppFlowInfo flowInfo = (AppFlowInfo) msg.obj;
            activityRef.get().showLoadingDialog(flowInfo);
        }
    }
    /**
     * Carries the tapped app's AppFlowInfo to the size loader's result. The activity is held
     * weakly so a pending load does not keep it alive.
     */
    private static class TrafficResultCallback implements AppSizeLoader.SizeCallback {

        private AppFlowInfo traffic;
        private Handler handler;

        private WeakReference<FlowDailyDetailSystemAPPActivity> activityRef;

        public TrafficResultCallback(AppFlowInfo traffic, Handler handler, FlowDailyDetailSystemAPPActivity activity) {
            this.traffic = traffic;
            this.handler = handler;
            activityRef = new WeakReference<FlowDailyDetailSystemAPPActivity>(activity);
        }

        @Override
        public void onSizeLoaded(long totalUsed) {
            // Drops the result if the activity has already been collected.
            if (activityRef.get() == null) {
                return;
            }
            // Writes the loaded total into the same object the dialog is already showing.
            traffic.elapsedMillis = totalUsed;

            Message message = Message.obtain();
            message.obj = traffic;
            // A new main-looper handler is made for each result, so showLoadingDialog runs on the
            // main thread whichever thread calls back.
            handler = new UiHandler(activityRef.get());
            handler.sendMessage(message);
        }
    }
    /**
     * Same statistics bean and log as the daily screen, sent before each detail load.
     */
    private void trackDetailShown() {
        //data101  f000_day_win
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_day_win";
        StatsUploader.upload101(bean);
        Logger.log("flowdev", "FLOW_DAILY_DETAIL_WIN ");
    }
}
