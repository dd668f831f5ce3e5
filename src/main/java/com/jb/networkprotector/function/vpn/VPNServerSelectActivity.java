/*
 * Shows a picker of VPN lines whose first row stands for the fastest server, and returns the
 * tapped line to the caller. onCreate reads the current vpn_id and line_id, then loadServers asks
 * VpnSdk for servers and flattens them into one row per line via buildLineList. That pass also
 * finds the row of the current selection and the lowest latency for the first row. A tap sets
 * result code 101 with the line's ids, name, loss and average time, then finishes. For buy users a
 * coin icon opens the integral wall; its bounce animation runs only between onResume and onPause,
 * restarted through the shared handler.
 */
package com.jb.networkprotector.function.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetix.vpnsdk.VpnSdk;
import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.fullscreenlocker.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ClickFilter;
import unnamed.AppUtils2;
import unnamed.BuyChannelManager;
import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.VpnInfoBean;
import unnamed.VpnManager;

public class VPNServerSelectActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "VPNServerSelectActivity";

    /**
     * Adapter data: index 0 is the fastest-server row, then one entry per line in sorted server
     * order.
     */
    private List<VpnInfoBean> serverItems;

    //服务器列表
    private RecyclerView serverListView;

    //返回按钮和标题
    private TextView titleView;

    //金币入口
    private ImageView coinView;

    private ValueAnimator coinAnimator;
    /**
     * Set before the animation starts and cleared before it is cancelled, so only a resumed screen
     * schedules the next bounce.
     */
    private boolean resumed;

    /**
     * Posts the delayed restarts of the coin bounce; nulled in onDestroy, which the end listener
     * checks.
     */
    private Handler handler;

    /**
     * The server and line the caller marked as current; both must match for a row to be
     * preselected.
     */
    private String vpnId;
    private String lineId;
    /**
     * Adapter row of the current line; stays 0, the fastest-server row, when nothing matches.
     */
    private int selectedPosition;
    /**
     * Lowest average time seen across all lines; 0 means no value taken yet.
     */
    private int minLatency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpnserver_select);
        handler = new Handler();
        serverItems = new ArrayList<>();
        Intent intent = getIntent();
        vpnId = intent.getStringExtra("vpn_id");
        lineId = intent.getStringExtra("line_id");
        initViews();
        loadServers();
        bindListeners();
        VpnManager.getInstance().loadIntegral();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_action_bar_title);
        FrameLayout mCheckDayContainer = (FrameLayout) findViewById(R.id.fl_day_check_container);
        View titleDividerView = findViewById(R.id.v_title_divider);
        coinView = (ImageView) findViewById(R.id.iv_vpn_title_coin);
        mCheckDayContainer.setVisibility(View.GONE);
        titleDividerView.setVisibility(View.GONE);
        serverListView = (RecyclerView) findViewById(R.id.rv_vpn_server);
        titleView.setText(R.string.vpn_select_title);
        if (BuyChannelManager.getInstance().isBuyUser()) {
            coinView.setVisibility(View.VISIBLE);
        } else {
            coinView.setVisibility(View.GONE);
        }

    }


    /**
     * Must run after the ids are read, because buildLineList needs them to compute
     * selectedPosition before the adapter is built.
     */
    private void loadServers() {
        List<VpnInfoBean> list = VpnSdk.getServerList(getApplicationContext());
        // 添加自动选择最快服务器的条目
        VpnInfoBean autoSelectBean = new VpnInfoBean();
        autoSelectBean.setCountry(getString(R.string.select_the_fast_server));
        List<VpnInfoBean.LineBean> lineBeans = new ArrayList<>();
        VpnInfoBean.LineBean lineBean = new VpnInfoBean.LineBean();
        // minLatency has not been computed yet here (zero on first load); the real value is
        // written back after buildLineList runs.
        lineBean.setAvgTime(minLatency);
        lineBeans.add(lineBean);
        autoSelectBean.setLineBeans(lineBeans);
        serverItems.add(0, autoSelectBean);
        // A null or empty server list is skipped, so the screen then shows only the
        // fastest-server row.
        if (list != null && list.size() > 0) {
            serverItems.addAll(buildLineList(list));
            // Copies the minimum found during buildLineList into the fastest-server row, replacing
            // the placeholder set above.
            serverItems.get(0).getLineBeans().get(0).setAvgTime(minLatency);
        }

        serverListView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ServerListAdapter adapter = new ServerListAdapter(serverItems, selectedPosition);
        adapter.setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                VpnInfoBean serverInfo = serverItems.get(position);
                // Every row holds exactly one line, so the first line is the tapped one. For row 0
                // the ids come from the fastest-server entry, which never had ids set.
                VpnInfoBean.LineBean lineBean = serverInfo.getLineBeans().get(0);
                intent.putExtra("vpn_id", serverInfo.getId());
                intent.putExtra("line_name", lineBean.getName());
                intent.putExtra("line_id", lineBean.getId());
                intent.putExtra("line_loss_percent", lineBean.getLossPercent());
                intent.putExtra("line_avg_time", lineBean.getAvgTime());
                setResult(101, intent);
                finish();
            }
        });
        serverListView.setAdapter(adapter);
    }

    /**
     * Sorts serverList in place, then emits one row per line.
     */
    private List<VpnInfoBean> buildLineList(List<VpnInfoBean> serverList) {
        List<VpnInfoBean> resultList = new ArrayList<>();
        Collections.sort(serverList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareLines((VpnInfoBean) o1, (VpnInfoBean) o2);
            }

            public int compareLines(VpnInfoBean serverInfo1, VpnInfoBean serverInfo2) {
                // Reads each server's first line, so the sort expects every server to carry at
                // least one line.
                VpnInfoBean.LineBean lineBean1 = serverInfo1.getLineBeans().get(0);
                VpnInfoBean.LineBean lineBean2 = serverInfo2.getLineBeans().get(0);
                // Orders by country code text first; within the same country, the int-cast
                // difference of first-line average times puts lower latency first.
                int nFlag = serverInfo1.getCountry().compareTo(serverInfo2.getCountry());
                if (nFlag == 0) {
                    nFlag = (int) (lineBean1.getAvgTime() - lineBean2.getAvgTime());
                }
                return nFlag;
            }
        });

        // Counts rows from 1 because row 0 of the adapter is the fastest-server entry. Example:
        // servers A with one line and B with two give rows 1 A, 2 B-1, 3 B-2; a match on B's
        // second line sets selectedPosition to 3.
        int listIndex = 0;
        for (VpnInfoBean serverInfo : serverList) {
            List<VpnInfoBean.LineBean> lineList = serverInfo.getLineBeans();
            if (lineList != null && lineList.size() > 0) {
                for (int i = 0; i < lineList.size(); i++) {
                    listIndex++;
                    VpnInfoBean.LineBean line = lineList.get(i);
                    // Empty ids never match; if several lines matched, the last one would win.
                    if (!TextUtils.isEmpty(lineId) && lineId.equals(line.getId()) && !TextUtils.isEmpty(vpnId) && vpnId.equals(serverInfo.getId())) {
                        selectedPosition = listIndex;
                    }
                    // Takes the line's time while the minimum is still 0, else keeps the smaller
                    // one. Times 120, 80, 95 give 120, 80, 80; a line with time 0 sets it back to
                    // 0, so the next line replaces it.
                    minLatency = minLatency == 0 ?
                            (int) line.getAvgTime() : Math.min(minLatency == 0 ? (int) line.getAvgTime() : minLatency, (int) line.getAvgTime());
                    VpnInfoBean item = new VpnInfoBean();
                    // Servers with several lines get a 1-based suffix, such as "-1" and "-2", so
                    // their rows can be told apart.
                    if (lineList.size() > 1) {
                        item.setCountry(getCountryName(serverInfo.getCountry()) + "-" + (i + 1));
                    } else {
                        item.setCountry(getCountryName(serverInfo.getCountry()));
                    }
                    item.setId(serverInfo.getId());
                    item.setId(serverInfo.getId());
                    List<VpnInfoBean.LineBean> lineBeans = new ArrayList<>();
                    lineBeans.add(line);
                    item.setLineBeans(lineBeans);
                    resultList.add(item);
                    Logger.log(TAG, line.getName());
                }
            }

        }
        return resultList;
    }

    /**
     * Maps four country codes to localized names; any other value, including null, is returned
     * unchanged.
     */
    private String getCountryName(String country) {
        if ("CN".equals(country)) {
            country = AppUtils2.getString(R.string.china);
        } else if ("US".equals(country)) {
            country = AppUtils2.getString(R.string.united_states);
        } else if ("IN".equals(country)) {
            country = AppUtils2.getString(R.string.india);
        } else if ("HK".equals(country)) {
            country = AppUtils2.getString(R.string.hong_kong);
        }
        return country;
    }

    private void bindListeners() {
        titleView.setOnClickListener(this);
        coinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When the filter reports a rapid repeat for this view id, the click is dropped.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_common_action_bar_title:
                finish();
                break;
            case R.id.iv_vpn_title_coin:
                VpnManager.getInstance().openIntegralWall(this, true, true
                        , getResources().getInteger(R.integer.cfg_tokencoin_app_download_ad_id), 8);
                reportCoinClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCoinAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCoinAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending posts stops a queued restart from running after the screen is gone; the
        // null is what the end listener tests.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void resumeCoinAnimation() {
        // Drops any restart still pending so only one bounce cycle is scheduled at a time.
        handler.removeCallbacksAndMessages(null);
        resumed = true;
        startCoinAnimation();
    }

    private void pauseCoinAnimation() {
        // resumed goes false before the cancel, so the end callback that cancel fires posts no
        // restart.
        handler.removeCallbacksAndMessages(null);
        resumed = false;
        stopCoinAnimation();
    }

    private void startCoinAnimation() {
        if (coinView != null) {
            // Before layout the measured size is 0, and the pivot keeps its default; once
            // measured, the pivot moves to the bottom center so squashes stay anchored to the
            // base.
            int height = coinView.getMeasuredHeight();
            int width = coinView.getMeasuredWidth();
            int area = height * width;
            if (area > 0) {//获取成功
                coinView.setPivotY(height);
                coinView.setPivotX(width / 2);
            }
            // Built lazily, and rebuilt after every pause because stopCoinAnimation drops it.
            if (coinAnimator == null) {
                // Negative so that translationY lifts the coin 10 dp upward.
                final int offset = -DensityUtils.dpToPx(10.0f);
                // Keyframes 0, -0.2, 0, 1: a squash dip, then a rise. With REVERSE and one repeat
                // it plays forward then backward, 1200 ms per cycle.
                coinAnimator = ValueAnimator.ofFloat(0.0f, -0.2f, 0.0f, 1.0f);
                coinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        // Top of the rise: width narrows from 0.9 toward 0.82 at value 1 while the
                        // coin reaches the full offset.
                        if (animatedValue > 0.8f) {
                            coinView.setScaleX(0.9f - 0.4f * (animatedValue - 0.8f));
                            coinView.setScaleY(1.0f);
                            coinView.setTranslationY(animatedValue * offset);
                        } else if (animatedValue < 0.0f) {
                            coinView.setScaleX(1.0f + 1.0f * Math.abs(animatedValue));
                            coinView.setScaleY(1.0f - 1.5f * Math.abs(animatedValue));
                        } else {
                            coinView.setScaleX(0.9f);
                            coinView.setScaleY(1.0f);
                            coinView.setTranslationY(animatedValue * offset);
                        }
                    }
                });
                coinAnimator.setDuration(600);
                coinAnimator.setInterpolator(new DecelerateInterpolator());
                coinAnimator.setRepeatMode(ValueAnimator.REVERSE);
                coinAnimator.setRepeatCount(1);
                coinAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Starts from the raised position at full scale before the first frame
                        // applies.
                        coinView.setTranslationY(offset);
                        coinView.setScaleX(1.0f);
                        coinView.setScaleY(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        coinView.setScaleX(1.0f);
                        coinView.setScaleY(1.0f);
                        // Schedules the next bounce after 4200 ms; the runnable checks resumed
                        // again in case the screen paused meanwhile.
                        if (resumed && handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (resumed) {
                                        startCoinAnimation();
                                    }
                                }
                            }, 2100 * 2);
                        }
                    }
                });
            }
            coinAnimator.start();
        }
    }

    private void stopCoinAnimation() {
        if (coinAnimator != null) {
            // Cancelling fires onAnimationEnd, which resets the scale; nulling makes the next
            // resume build a fresh animator.
            coinAnimator.cancel();
            coinAnimator = null;
        }
    }

    /**
     * Records a click on the coin entrance with entrance "2", uploads it, then logs the same
     * values.
     */
    private void reportCoinClick() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_Vpn_Coin";
        statistics101Bean.entrance = String.valueOf(2);
        StatsUploader.upload101(statistics101Bean);
        Logger.log("VPNServerSelectActivity:statistics", "[]:点击积分墙  OperateId" + statistics101Bean.operateId + " entrance" + statistics101Bean.entrance);
    }
}
