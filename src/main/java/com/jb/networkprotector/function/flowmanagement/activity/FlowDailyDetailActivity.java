/*
 * Shows per-app mobile traffic for one day when a SIM is ready, or a back-only placeholder
 * otherwise. The day arrives as a Serializable "date" extra and is handed to FlowPresenter, which
 * drives this activity through the FlowContract.MonthlyView callbacks. showDetailData installs the
 * bean and adapter, showMonthlyData later swaps the rows in place, and the visibility setters
 * switch between the list and the empty tip. Row taps go to the presenter, which answers through
 * showAppDetail with a dialog. The system-process row opens FlowDailyDetailSystemAPPActivity for
 * the same date.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import java.io.Serializable;
import java.util.Date;

import unnamed.AppFlowInfo;
import unnamed.EventBus2;
import unnamed.FlowContract;
import unnamed.FlowDailyDetailDialog;
import unnamed.FlowPresenter;
import unnamed.Logger;
import unnamed.MonthlyFlowData;
import unnamed.SizeFormatter;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.TrafficDetailAdapter;
import unnamed.TrafficStats2;

public class FlowDailyDetailActivity extends BaseActivity implements FlowContract.MonthlyView {

    /**
     * Day being shown. It is set from the intent only in the SIM branch of onCreate and stays null
     * otherwise.
     */
    private Date date;

    private TextView dateText;
    private ListView listView;
    private TrafficDetailAdapter adapter;
    private TextView noTrafficTip;
    /**
     * Null until showDetailData runs. showMonthlyData and openSystemApps both do nothing while it
     * is null.
     */
    private MonthlyFlowData data;//整个页面的数据bean
    /**
     * Created only in initViews, so it stays null on the no-SIM layout. onResume checks for that.
     */
    private FlowContract.MonthlyPresenter presenter;
    private FlowDailyDetailDialog dialog;
    private RelativeLayout lastItemLayout;
    private TextView sysTaskText;
    private TextView appCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the SIM check, so both layouts are registered, and onDestroy
        // unregisters without a condition.
        EventBus2.init(getApplicationContext());
        EventBus2.getInstance().register(this);
        // The layout is chosen once here. A SIM that becomes ready later does not switch this
        // instance to the detail layout.
        if (hasSim()) {
            setContentView(R.layout.activity_flow_daily_detail);
            Serializable extra = getIntent().getSerializableExtra("date");
            date = (Date) extra;
            initViews();
        } else {
            setContentView(R.layout.activity_flow_daily_detail_no_sim);
            initNoSimView();
        }
    }

    private void initNoSimView() {
        ImageView ivBack = (ImageView) findViewById(R.id.flow_daily_detail_no_sim_iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * True only for SIM_STATE_READY. Absent, locked or unknown states, and a missing
     * TelephonyManager, all count as no SIM.
     */
    private boolean hasSim() {
        final TelephonyManager simManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (simManager != null) {
            return simManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }

    private void initViews() {

        ImageView ivBack = (ImageView) findViewById(R.id.flow_daily_detail_iv_back);
        dateText = (TextView) findViewById(R.id.flow_daily_detail_tv_date);
        listView = (ListView) findViewById(R.id.flow_daily_detail_lv);
        TextView btnOptimize = (TextView) findViewById(R.id.flow_daily_detail_btn_optimize);
        noTrafficTip = (TextView) findViewById(R.id.flow_daily_detail_no_traffic_tv_tip);
        lastItemLayout = (RelativeLayout) findViewById(R.id.item_lv_ignore_apps_last_item);
        sysTaskText = (TextView) findViewById(R.id.tv_sys_task);
        appCountText = (TextView) findViewById(R.id.tv_app_count);
        lastItemLayout.setBackgroundColor(Color.WHITE);
        lastItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSystemApps();
            }
        });

        // The presenter gets this view, the day and a fresh TrafficStats2. refresh runs once here,
        // while load runs again on every resume.
        presenter = new FlowPresenter(this, date, new TrafficStats2());
        presenter.refresh();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows named "android" or "xyuninstall" open nothing. Every other row is logged
                // and then passed to the presenter, which replies through showAppDetail.
                String packageName = adapter.getAppName(i);
                if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                    trackDetailShown();
                    presenter.openAppDetail(packageName);
                }
            }
        });
        btnOptimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "待跳转", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //打开系统进程
    private void openSystemApps() {
        // Stays on this screen until the presenter has delivered data whose primaryItems list has
        // at least one entry.
        if (data == null || data.primaryItems == null || data.primaryItems.isEmpty()) {
            return;
        }

        Intent intent = new Intent(this, FlowDailyDetailSystemAPPActivity.class);
        // Forwards the same Date so the system list covers the same day.
        intent.putExtra("date", date);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the no-SIM layout, where initViews never created the presenter.
        if (presenter != null)
            presenter.load();
    }

    @Override
    public void showMonthlyData(MonthlyFlowData data) {

        // Ignored until showDetailData has stored a bean and created the adapter; this branch
        // relies on both.
        if (this.data != null){
            // Appends the new rows, then removes the old ones from the front. The same list
            // object, the one given to the adapter's constructor, ends up holding only the new
            // rows. Example: 3 old rows plus 5 new make 8, and three removals at index 0 leave the
            // 5 new ones.
            int size = this.data.detailItems.size();
            this.data.detailItems.addAll(data.detailItems);
            for (int i = 0;i < size;i++){
                this.data.detailItems.remove(0);
            }
            adapter.notifyDataSetChanged();
            // The text comes from the incoming bean's totalBytes formatted by SizeFormatter, not
            // from the stored bean.
            appCountText.setText(SizeFormatter.format(data.totalBytes));
        }
    }

    @Override
    public void showDateTitle(String dateStr) {
        dateText.setText(dateStr);
    }

    @Override
    public void showDetailData(MonthlyFlowData data) {
        // Replaces the stored bean and builds a new adapter around its detailItems list. Later
        // in-place updates in showMonthlyData go into that list.
        this.data = data;
        adapter = new TrafficDetailAdapter(this.data.detailItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void setDataVisible(boolean visible) {
        // The system-process row follows the list's visibility.
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            lastItemLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            lastItemLayout.setVisibility(View.GONE);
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

    @Override
    public void showAppDetail(AppFlowInfo info) {
        // A dialog already on screen is updated with the new info instead of a second one being
        // opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.setAppInfo(info);
        } else {
            dialog = null;
            dialog = new FlowDailyDetailDialog(this, info, 3);
            if (getContext() != null) {
                // Any exception from show is printed rather than propagated, so a failed show
                // leaves the activity running.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a showing dialog before the activity is torn down.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Uploads a statistics bean with operate id "f000_day_win" and writes a debug log line. It
     * runs before each app detail request.
     */
    private void trackDetailShown() {
        //data101  f000_day_win
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_day_win";
        StatsUploader.upload101(bean);
        Logger.log("flowdev", "FLOW_DAILY_DETAIL_WIN ");
    }
}
