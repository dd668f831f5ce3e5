/*
 * Shows per-day traffic detail through a DayDetailPresenter, which is created with a TrafficStats2
 * source and the Date taken when the activity object is built. initViews wires the views and asks
 * the presenter to load. The presenter answers through the DayDetailView callbacks: it fills the
 * fixed first-day view or inserts extra SingleDayView rows, and it toggles the day container and
 * the show-more button. Each exit path (back icon, back key, home key) uploads a quit record whose
 * tab code comes from presenter.getHasData(). EventBus2 registration spans onCreate to onDestroy,
 * and the home-key receiver listens only between onResume and onPause.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.view.SingleDayView;

import java.util.Date;
import java.util.List;

import unnamed.AppTrafficRecord;
import unnamed.DayDetailContract;
import unnamed.DayDetailPresenter;
import unnamed.DensityUtils;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.AppUtils2;
import unnamed.StatsReporter2;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.TrafficStats2;

// 展开多日显示的界面
public class FlowManyDaysActivity extends BaseActivity implements DayDetailContract.DayDetailView {
    private TextView showMoreButton;
    private LinearLayout otherDaysLayout;
    private SingleDayView dayView;
    /**
     * Built during construction, before onCreate, so it holds this activity before any view field
     * is assigned; the Date fixes the reference day at that moment.
     */
    private final DayDetailPresenter presenter = new DayDetailPresenter(
            this, new TrafficStats2(), new Date()
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.init(getApplicationContext());
        // Balanced by the unregister in onDestroy.
        EventBus2.getInstance().register((Object) this);
        setContentView(R.layout.activity_flow_many_days);
        initViews();
        StatsReporter2.reportEvent("f000_datagl_detail");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is entrance code 2; the event still goes to the superclass afterwards, so
        // normal back handling continues after the report.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.getHasData()) {
                reportQuit(2, 1);
            } else {
                reportQuit(2, 2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigns every view field before the final loadDayDetails call, because the callbacks use
     * those fields: showDayItem uses dayView, showDayEmpty uses otherDaysLayout and
     * setMonthEnabled uses showMoreButton.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.flow_many_days_iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon is entrance code 1; tab code 1 means the presenter has data and 2
                // means it has none, the same mapping the key and home paths use.
                if (presenter.getHasData()) {
                    reportQuit(1, 1);
                } else {
                    reportQuit(1, 2);
                }
                finish();
            }
        });
        dayView = (SingleDayView) findViewById(R.id.flow_many_days_first_day);
        showMoreButton = (TextView) findViewById(R.id.flow_many_days_btn_show_more);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads the tap before asking the presenter for the summary; a separate event
                // also goes through StatsReporter2.
                reportMore();
                presenter.showSummary();
                StatsReporter2.reportEvent("c000_datagl_more");
            }
        });
        otherDaysLayout = (LinearLayout) findViewById(R.id.flow_many_days_ll_other_days);
        presenter.loadDayDetails();
    }

    /**
     * Fills the single day view declared in the layout; with data it shows the per-app list, and
     * without data it shows only the no-traffic tip and leaves the list untouched.
     */
    @Override
    public void showDayItem(Date date, String[] items, boolean hasData, List<AppTrafficRecord> appList) {
        dayView.setDateShow(date);
        dayView.setDailyTotalTraffic(items);
        if (hasData) {
            dayView.setNoTrafficTipVisibility(false);
            dayView.setShowDataVisibility(true);
            dayView.setListViewData(appList);
        } else {
            dayView.setNoTrafficTipVisibility(true);
            dayView.setShowDataVisibility(false);
        }
    }

    /**
     * Builds a new SingleDayView on each call and fills it the same way as showDayItem, then
     * inserts it at index 0, so each added day sits above those added before; the call ends with
     * the container hidden through setRangeEnabled(false).
     */
    @Override
    public void showDayEmpty(Date date, String[] items, boolean hasData, List<AppTrafficRecord> appList) {
        SingleDayView singleDayView = new SingleDayView(this);
        singleDayView.setDateShow(date);
        singleDayView.setDailyTotalTraffic(items);
        if (hasData) {
            singleDayView.setNoTrafficTipVisibility(false);
            singleDayView.setShowDataVisibility(true);
            singleDayView.setListViewData(appList);
        } else {
            singleDayView.setNoTrafficTipVisibility(true);
            singleDayView.setShowDataVisibility(false);
        }
        otherDaysLayout.addView(singleDayView, 0);
        // After addView the parent has supplied LinearLayout params, which this cast relies on;
        // the 15 dp top margin is converted to pixels before being applied.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) singleDayView.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dpToPx(15.0F);
        singleDayView.setLayoutParams(layoutParams);
        setRangeEnabled(false);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden container takes no layout space.
     */
    @Override
    public void setRangeEnabled(boolean enabled) {
        if (enabled) {
            otherDaysLayout.setVisibility(View.VISIBLE);
        } else {
            otherDaysLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMonthEnabled(boolean enabled) {
        if (enabled) {
            showMoreButton.setVisibility(View.VISIBLE);
        } else {
            showMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh bean with the entrance code (1 back icon, 2 back key, 3 home key) and the tab
     * code (1 with data, 2 without) as strings, uploads it and logs the same pair; for example,
     * the back key with no data sends entrance "2" and tab "2".
     */
    private void reportQuit(int entrance, int tab) {
        Statistics101Bean data = Statistics101Bean.create();
        data.operateId = "t000_day_detail_quit";
        data.entrance = String.valueOf(entrance);
        data.tab = String.valueOf(tab);
        StatsUploader.upload101(data);
        Logger.e("jdoe", "FLOW_DAYS_DETAIL_QUIT : entrance>>" + entrance + ">>tab : " + tab);
    }

    private void reportMore() {
        Statistics101Bean data = Statistics101Bean.create();
        data.operateId = "c000_day_more";
        StatsUploader.upload101(data);
        Logger.e("jdoe", "FLOW_DAYS_DETAIL_MORE ");
    }

    // Home Key, Recent Apps Key

    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * Compared against the "reason" extra of the close-system-dialogs broadcast; only the home-key
     * value leads to a report.
     */
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so home presses are seen only while
        // this screen is in front; the two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
        }
    }

    /**
     * TextUtils.equals tolerates a missing reason extra; the recent-apps branch does nothing.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // A home press counts as entrance 3 and is reported only when the app is in
                    // the foreground.
                    if (AppUtils2.isAppInForeground(FlowManyDaysActivity.this, getPackageName())) {
                        if (presenter.getHasData()) {
                            reportQuit(3, 1);
                        } else {
                            reportQuit(3, 2);
                        }
                    }
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate; the leave event is sent before the superclass
        // teardown.
        EventBus2.getInstance().unregister(this);
        StatsReporter2.reportEvent("f000_datagl_detail_quit");
        super.onDestroy();
    }
}
