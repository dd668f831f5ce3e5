/*
 * Shows a month's per-app traffic list through a MonthlyPresenter, created with a TrafficStats2
 * source and the Date taken at construction. The presenter drives the screen through the
 * MonthlyView callbacks. showMonthlyList installs a list and a new adapter, showAppList swaps new
 * rows into that same list, two setters toggle the data block and the no-traffic tip, and
 * showAppDetail opens a FlowDailyDetailDialog for a tapped app. initViews asks for a refresh and
 * every onResume asks for a load, so the first start triggers both.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import java.util.Date;
import java.util.List;

import unnamed.AppFlowInfo;
import unnamed.AppTrafficRecord;
import unnamed.EventBus2;
import unnamed.FlowDailyDetailDialog;
import unnamed.MonthlyContract;
import unnamed.MonthlyPresenter;
import unnamed.StatsReporter2;
import unnamed.MonthlyLeftAdapter;
import unnamed.TrafficStats2;

// 月汇总，应用详情
public class FlowMonthlyWithoutSimActivity extends BaseActivity implements MonthlyContract.MonthlyView {
    private FlowDailyDetailDialog dialog;
    private TextView noTrafficTip;
    private LinearLayout contentLayout;
    private ListView listView;
    private MonthlyLeftAdapter adapter;
    private final MonthlyPresenter presenter = new MonthlyPresenter(
            this, new TrafficStats2(), new Date()
    );
    private List<AppTrafficRecord> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.init(getApplicationContext());
        EventBus2.getInstance().register((Object) this);
        setContentView(R.layout.activity_flow_index_no_sim);
        initViews();
        StatsReporter2.reportEvent("f000_datagl_wifi");
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.flow_monthly_detail_nosim_iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentLayout = (LinearLayout)findViewById(R.id.flow_monthly_nosim_data_block);
        noTrafficTip = (TextView) findViewById(R.id.flow_monthly_nosim_no_traffic_tip);
        listView = (ListView) findViewById(R.id.flow_index_nosim_lv);
        // Rows whose name is "android" or "xyuninstall" open no detail; any other row asks the
        // presenter for that package's detail.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    String packageName = adapter.getAppName(position);
                    if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                        presenter.loadAppDetail(packageName);
                    }
                }
            }
        });
        presenter.refreshMonthlyList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadMonthlyList();
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Replaces the contents in place, so the list object handed to the adapter stays the same: it
     * keeps the old size, appends the new rows, then removes that many rows from the front. For
     * example, 3 old rows and 5 new ones make 8, and removing 3 leaves the 5 new rows. Before
     * showMonthlyList has set appList, the call does nothing.
     */
    @Override
    public void showAppList(List list) {
        if (appList != null) {
            int size = appList.size();
            appList.addAll(list);
            for (int i = 0; i < size; ++i) {
                appList.remove(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * There are no tabs on this screen, so it always reports tab 0.
     */
    @Override
    public int getSelectedTab() {
        return 0;
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            noTrafficTip.setVisibility(View.VISIBLE);
        } else {
            noTrafficTip.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the presenter's list as the backing list and builds a fresh adapter over it; later
     * showAppList calls edit this same list.
     */
    @Override
    public void showMonthlyList(List<AppTrafficRecord> list) {
        appList = list;
        adapter = new MonthlyLeftAdapter(appList);
        listView.setAdapter(adapter);
    }

    /**
     * An open dialog is updated in place instead of stacking a second one. Otherwise a new dialog
     * is built and shown; an exception from show() is printed and dropped, which leaves a dialog
     * that is not showing, so the next call builds a new one.
     */
    @Override
    public void showAppDetail(AppFlowInfo info) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setAppInfo(info);
        } else {
            dialog = null;
            dialog = new FlowDailyDetailDialog(this, info, true,
                    false, 1);
            if (getActivityContext() != null) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An open dialog is dismissed so its window does not outlive the activity, and the presenter
     * is detached before the EventBus2 unregister and the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }
}
