/*
 * Shows monthly traffic in a two-page ViewPager. Page 0 is a MonthLeftFragment, kept in
 * monthlyFragment and given the "entrance" extra from the launching intent; page 1 is a
 * MonthRightFragment. Scrolling fades the two tab labels and slides an indicator by half the
 * screen width, and tapping a label moves to its page. Each exit path uploads a quit record whose
 * tab code comes from monthlyFragment.isDataReady(), so that fragment must exist before any of
 * these paths can run. EventBus2 registration spans onCreate to onDestroy, and the home-key
 * receiver is active only between onResume and onPause.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.BaseFragment;
import com.jb.networkprotector.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils2;
import unnamed.EventBus2;
import unnamed.Logger;
import unnamed.MainPagerAdapter;
import unnamed.MonthLeftFragment;
import unnamed.MonthRightFragment;
import unnamed.StatsReporter2;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;

// 月流量详情
public class FlowMonthlyDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView tab1Text;
    private TextView tab2Text;
    private View indicatorView;
    private int screenWidth;
    private MonthLeftFragment monthlyFragment;
    private int halfScreenWidth;
    private int entrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.init(getApplicationContext());
        EventBus2.getInstance().register((Object) this);
        setContentView(R.layout.activity_flow_monthly_detail);
        halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
        // Read before initViews, which copies it into the left fragment's arguments; a missing
        // extra gives 0.
        entrance = getIntent().getIntExtra("entrance", 0);
        initViews();
        StatsReporter2.reportEvent("c000_datagl_pla");
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate; the leave event is sent after the superclass
        // teardown.
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
        StatsReporter2.reportEvent("f000_datagl_detail_tuichu ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is entrance code 2; tab code 1 means the left fragment reports its data
            // ready and 2 means it does not; the superclass still handles the key afterwards.
            if (monthlyFragment.isDataReady()) {
                reportQuit(2, 1);
            } else {
                reportQuit(2, 2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        // Created first because the back-icon listener, onKeyDown and the home receiver all
        // dereference monthlyFragment.
        monthlyFragment = new MonthLeftFragment();
        ((ImageView) findViewById(R.id.flow_monthly_detail_iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthlyFragment.isDataReady()) {
                    reportQuit(1, 1);
                } else {
                    reportQuit(1, 2);
                }
                finish();
            }
        });
        tab1Text = (TextView) findViewById(R.id.flow_monthly_detail_tab1);
        tab2Text = (TextView) findViewById(R.id.flow_monthly_detail_tab2);
        indicatorView = findViewById(R.id.flow_monthly_detail_indicator);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The starting alphas match page 0 at rest: tab1 fully opaque and tab2 at half, the same
        // values onPageScrolled gives for position 0 with offset 0.
        tab2Text.setAlpha(0.5f);
        viewPager = (ViewPager) findViewById(R.id.flow_monthly_detail_vp);
        List<BaseFragment> list = new ArrayList<BaseFragment>();
        Bundle bundle = new Bundle();
        bundle.putInt("entrance", entrance);
        // The arguments are attached before the fragment goes into the adapter, while it is still
        // unattached.
        monthlyFragment.setArguments(bundle);
        list.add(monthlyFragment);
        list.add(new MonthRightFragment());

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Here position is the left page of the pair on screen and the offset runs from 0
                // to 1. From page 0, tab1 alpha is 1 - 0.5p, tab2 alpha is 0.5 + 0.5p and the
                // indicator sits at (screenWidth / 2) * p. With a width of 1080 and p 0.5, both
                // alphas are 0.75 and the translation is 270. screenWidth / 2 is integer division,
                // so a width of 1081 also gives 540 before scaling.
                if (position == 0) {
                    tab1Text.setAlpha(1 - 0.5f * positionOffset);
                    tab2Text.setAlpha(0.5f + 0.5f * positionOffset);
                    int translationToLeft = (int) (screenWidth / 2 * positionOffset);
                    indicatorView.setTranslationX(translationToLeft);
                } else if (position == 1) {
                    tab1Text.setAlpha(0.5f + 0.5f * positionOffset);
                    tab2Text.setAlpha(1 - 0.5f * positionOffset);
                    int translationToLeft = (int) (screenWidth / 2 * (1 - positionOffset));
                    indicatorView.setTranslationX(translationToLeft);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setCurrentItem scrolls smoothly once the pager is laid out, so the labels and indicator
        // follow through onPageScrolled as the page moves.
        tab1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tab2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Has the same shape as the day screen's quit record but a monthly operate id: entrance 1 is
     * the back icon, 2 the back key and 3 the home key, and tab 1 means the left fragment's data
     * is ready, 2 that it is not. For example, a home press before the data is ready uploads
     * entrance "3" and tab "2".
     */
    private void reportQuit(int entrance, int tab) {
        Statistics101Bean data = Statistics101Bean.create();
        data.operateId = "t000_mon_detail_quit";
        data.entrance = String.valueOf(entrance);
        data.tab = String.valueOf(tab);
        StatsUploader.upload101(data);
        Logger.e("jdoe", "FLOW_MONTHLY_DETAIL_QUIT : entrance>>" + entrance + ">>tab : " + tab);
    }

    // Home Key, Recent Apps Key

    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on every resume and removed in onPause, so the two calls must stay paired;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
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
     * Reacts only to a home-key reason (TextUtils.equals tolerates a missing extra) and only when
     * the app is in the foreground, reporting entrance 3; the recent-apps branch is empty.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    if (AppUtils2.isAppInForeground(FlowMonthlyDetailActivity.this, getPackageName())) {
                        if (monthlyFragment.isDataReady()) {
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
}
