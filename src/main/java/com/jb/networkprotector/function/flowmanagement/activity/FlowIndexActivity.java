/*
 * Traffic-management home screen. onCreate picks one of three states: no SIM; SIM without setup
 * (the "flow_set_up" preference is false), which shows a set-up button; or SIM with setup, which
 * shows the wave ball and monthly figures. FlowSummaryPresenter is built with this listener, a
 * TrafficStats2 and the creation time. refreshPresenter asks it for every value, and it answers
 * through the ChartListener setters, each of which returns early while its view is missing. Every
 * navigation button stores setUpFlag first. onResume rereads the preference, reshows the matching
 * content, restarts the wave animation and refreshes all values.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.view.WaveAnimator;
import com.jb.networkprotector.function.flowmanagement.view.WaveView;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Date;

import unnamed.ChartContract;
import unnamed.DensityUtils;
import unnamed.FlowSummaryPresenter;
import unnamed.Statistics101Bean;
import unnamed.StatsReporter2;
import unnamed.StatsUploader;
import unnamed.Logger;
import unnamed.TrafficStats2;

/**
 * 流量管理的Activity
 */

public class FlowIndexActivity extends BaseActivity implements ChartContract.ChartListener {

    /**
     * Shown when the preference says traffic is set up. Both containers stay null on the no-SIM
     * layout.
     */
    private LinearLayout settedContent;
    private LinearLayout unsettedContent;

    private TextView monthTotalLabel;
    private TextView usedTrafficText;
    private TextView usedUnitText;
    private TextView monthTotalText;
    private TextView usingTrafficText;
    private TextView dailyBudgetText;
    private TextView remainDaysText;
    private TextView todayUsedText;
    private TextView monthUsedText;
    /**
     * Animator for waveView. It is stopped in onStop and recreated in onResume, so this field
     * holds at most one instance.
     */
    private WaveAnimator waveAnimation;
    private View contentView;
    private WaveView waveView;

    /**
     * Created with the instance, so its Date is when the activity object was built and does not
     * move forward on later resumes.
     */
    private final FlowSummaryPresenter presenter = new FlowSummaryPresenter(this, new TrafficStats2(), new Date());
    /**
     * Whether setup was done when the user last left through one of this screen's buttons.
     * onResume uses it to decide whether to call showPercentAndTotal.
     */
    private boolean setUpFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (waveAnimation != null) {
            waveAnimation.hide();
            waveAnimation = null;
        }
        //如果插了SIM卡
        if (hasSim()) {
            initViews();
            // Only the set-up state starts the wave; the unset state just swaps containers.
            if (isFlowSetUp()) {
                settedContent.setVisibility(View.VISIBLE);
                unsettedContent.setVisibility(View.GONE);
                waveAnimation = new WaveAnimator(waveView);
                waveAnimation.show();

            } else {
                settedContent.setVisibility(View.GONE);
                unsettedContent.setVisibility(View.VISIBLE);
            }
        } else {
            initNoSimView();
        }
        // Reported on every open, whichever layout was chosen.
        StatsReporter2.reportEvent("f000_datagl_play");
    }

    /**
     * Reads the "flow_set_up" boolean, which defaults to false when it was never stored.
     */
    private boolean isFlowSetUp() {
        ConfigStore store = ConfigStore.getInstance(getApplicationContext());
        return store.getBoolean("flow_set_up", false);
    }

    private void initNoSimView() {
        // The no-SIM layout has none of the views the setters use, so every presenter callback
        // becomes a no-op here.
        contentView = View.inflate(getApplicationContext(), R.layout.fragment_flow_index_no_sim, null);
        setContentView(contentView);
        contentView.setBackgroundResource(R.drawable.bg_flow_nosim_page);
        TextView goDetailBtn = (TextView) contentView.findViewById(R.id.flow_nosim_btn);
        goDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.isFastClick(view.getId())) {
                    return;
                }
                // Captured before leaving so onResume can act on the setup state when the user
                // returns.
                setUpFlag = isFlowSetUp();
                trackNoSimDetailShown();
                Intent intent = new Intent(FlowIndexActivity.this, FlowMonthlyWithoutSimActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Ready means SIM_STATE_READY only. Any other state, or a null TelephonyManager, takes the
     * no-SIM path.
     */
    private boolean hasSim() {
        final TelephonyManager simManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (simManager != null) {
            return simManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }

    private void initViews() {
        // Inflated with the application context and set as the whole content, so contentView is
        // the root that every lookup below searches.
        contentView = View.inflate(getApplicationContext(), R.layout.fragment_flow_index, null);
        setContentView(contentView);
        contentView.setBackgroundResource(R.drawable.bg_flow_nosim_page);
        findViewById(R.id.activity_flow_index_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                finish();
            }
        });
        settedContent = (LinearLayout) contentView.findViewById(R.id.flow_index_content_setted);
        unsettedContent = (LinearLayout) contentView.findViewById(R.id.flow_index_content_unsetted);
        TextView setUpBtn = (TextView) contentView.findViewById(R.id.flow_unsetted_btn);
        setUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helper.isFastClick(view.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                Intent intent = new Intent(FlowIndexActivity.this, FlowSetUpActivity.class);
                startActivity(intent);
            }
        });
        waveView = (WaveView) contentView.findViewById(R.id.flow_index_frag_traffic_progress);
        // Semi-transparent white border, 5 dp wide converted to pixels.
        waveView.setBorder(DensityUtils.dp(5.0F), 0x80FFFFFF);
        // Half full until the presenter supplies the real level through setRatio or setScale.
        waveView.setWaterRatio(0.5 );
        //已用流量
        usedTrafficText = (TextView) contentView.findViewById(R.id.flow_index_frag_setted_tv_traffic_used_in_ball);
        usedTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                Intent intent = new Intent(FlowIndexActivity.this, FlowMonthlyDetailActivity.class);
                // The "entrance" extra tells FlowMonthlyDetailActivity which control opened it: 2
                // for the ball text, 1 for the month details button.
                intent.putExtra("entrance", 2);
                startActivity(intent);
            }
        });
        usedUnitText = (TextView) contentView.findViewById(R.id.flow_index_frag_traffic_used_unit_in_ball);
        //月总量
        monthTotalText = (TextView) contentView.findViewById(R.id.flow_index_frag_setted_tv_month_total);
        monthTotalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                // Logs the package-setting click with tab 1 before opening setup.
                trackPackageSetting(1);
                Intent intent = new Intent(FlowIndexActivity.this, FlowSetUpActivity.class);
                startActivity(intent);
            }
        });
        //剩余用量/超出流量
        monthTotalLabel = (TextView) contentView.findViewById(R.id.flow_index_frag_setted_tv_month_total_text);
        //使用流量软件
        usingTrafficText = (TextView) contentView.findViewById(R.id.flow_index_frag_btn_using_traffic);
        usingTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                Intent intent = new Intent(FlowIndexActivity.this, FlowDailyDetailActivity.class);
                // The daily detail screen reads this Date from the "date" extra, so it shows the
                // day of the tap.
                intent.putExtra("date", new Date());
                startActivity(intent);
            }
        });
        //每日可用额
        dailyBudgetText = (TextView) contentView.findViewById(R.id.flow_index_frag_setted_tv_daily_budget);
        //距离月底天数
        remainDaysText = (TextView) contentView.findViewById(R.id.flow_index_frag_setted_tv_remain_days);
        //查看几日流量报告
        contentView.findViewById(R.id.flow_index_frag_btn_daily_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                Intent intent = new Intent(FlowIndexActivity.this, FlowManyDaysActivity.class);
                startActivity(intent);
            }
        });
        //今天用了
        todayUsedText = (TextView) contentView.findViewById(R.id.flow_index_frag_tv_today_used);
        //查看月流量详细
        contentView.findViewById(R.id.flow_index_frag_btn_month_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isFastClick(v.getId())) {
                    return;
                }
                setUpFlag = isFlowSetUp();
                Intent intent = new Intent(FlowIndexActivity.this, FlowMonthlyDetailActivity.class);
                intent.putExtra("entrance", 1);
                startActivity(intent);
            }
        });
        //本月已用
        monthUsedText = (TextView) contentView.findViewById(R.id.flow_index_frag_tv_month_used);
        // Values are requested only after every view above is assigned, so the setters can fill
        // them.
        refreshPresenter();
    }

    /**
     * Asks the presenter for each summary value. Results arrive through the ChartListener setters,
     * not as return values.
     */
    private void refreshPresenter() {
        presenter.showUsagePercent();
        presenter.showDailyTotal();
        presenter.showTotalText();
        presenter.showUploadTotal();
        presenter.showSomeCount();
        presenter.showDownloadTotal();
        presenter.showWifiTotal();
        presenter.showAppCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the wave while the screen is hidden. onResume builds a fresh animator rather than
        // restarting this one.
        if (waveAnimation != null) {
            waveAnimation.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a SIM nothing is refreshed, because the no-SIM layout has no views to update.
        if (hasSim()) {
            if (isFlowSetUp()) {
                // settedContent is null when onCreate took the no-SIM path. A SIM that became
                // ready later skips this block, and only refreshPresenter runs, with setters that
                // do nothing.
                if (settedContent != null) {
                    settedContent.setVisibility(View.VISIBLE);
                    // showPercentAndTotal is requested only when setup was already done at the
                    // moment the user left through a button.
                    if (setUpFlag) {
                        presenter.showPercentAndTotal();
                    }
                    // onResume always follows onCreate, so the animator started there is hidden
                    // here before a new one replaces it.
                    if (waveAnimation != null) {
                        waveAnimation.hide();
                    }
                    waveAnimation = new WaveAnimator(waveView);
                    waveAnimation.show();
                }
                if (unsettedContent != null) {
                    unsettedContent.setVisibility(View.GONE);
                }
            } else {
                if (settedContent != null) {
                    settedContent.setVisibility(View.GONE);
                }
                if (unsettedContent != null) {
                    unsettedContent.setVisibility(View.VISIBLE);
                }
            }
            refreshPresenter();
        }
    }

    @Override
    public void setRatio(float ratio) {
        /*
          1.首先要把从presenter实际获得的ratio传给WaveView，来控制水位。
          2.根据当月已使用的百分比，切换波浪颜色和提示文字
         */
        if (waveView == null) {
            return;
        }
        // Worked thresholds: ratio 0.75 gives 0.25, so the blue palette and the more-than-ten
        // text. Ratio 0.95f gives about 0.05, so the orange palette. Ratio 1 or more gives 0 or
        // less, so the red palette and the zero text.
        float usedRatio = 1.f - ratio;
        // The incoming ratio, not usedRatio, sets the water level.
        waveView.setWaterRatio(ratio);

        // Colours and label change only when a SIM is ready and setup is done. Otherwise only the
        // level moves.
        if(hasSim() && isFlowSetUp()){
            int color1, color2, color3, color4, color5, color6;
            // Four rectangles with 15 dp corners; each branch below fills them with its color3 to
            // color6.
            GradientDrawable drawable1 = new GradientDrawable();
            GradientDrawable drawable2 = new GradientDrawable();
            GradientDrawable drawable3 = new GradientDrawable();
            GradientDrawable drawable4 = new GradientDrawable();
            drawable1.setShape(GradientDrawable.RECTANGLE);
            drawable1.setCornerRadius(DensityUtils.dp(15.0F));

            drawable2.setShape(GradientDrawable.RECTANGLE);
            drawable2.setCornerRadius(DensityUtils.dp(15.0F));

            drawable3.setShape(GradientDrawable.RECTANGLE);
            drawable3.setCornerRadius(DensityUtils.dp(15.0F));

            drawable4.setShape(GradientDrawable.RECTANGLE);
            drawable4.setCornerRadius(DensityUtils.dp(15.0F));
            if (usedRatio > 0.1) {
                //流量更多
                color1 = Color.parseColor("#2aacd2");
                color2 = Color.parseColor("#1c72b4");
                color3 = Color.parseColor("#51a8f6");
                color4 = Color.parseColor("#429beb");
                color5 = Color.parseColor("#2fd8d6");
                color6 = Color.parseColor("#2bc8a8");
                drawable1.setColor(color3);
                drawable2.setColor(color4);
                drawable3.setColor(color5);
                drawable4.setColor(color6);
                monthTotalLabel.setText(getString(R.string.flow_index_more_than_ten_text));
            } else if (usedRatio > 0.0f && usedRatio <= 0.1) {
                //流量余10%
                color1 = Color.parseColor("#f9b30c");
                color2 = Color.parseColor("#f68940");
                color3 = Color.parseColor("#efc144");
                color4 = Color.parseColor("#e0b53f");
                color5 = Color.parseColor("#ff8436");
                color6 = Color.parseColor("#f5805f");
                drawable1.setColor(color3);
                drawable2.setColor(color4);
                drawable3.setColor(color5);
                drawable4.setColor(color6);
                monthTotalLabel.setText(getString(R.string.flow_index_ten_percent_text));
            } else {
                //流量余0
                color1 = Color.parseColor("#ff7573");
                color2 = Color.parseColor("#fe5450");
                color3 = Color.parseColor("#ff6b8a");
                color4 = Color.parseColor("#f56786");
                color5 = Color.parseColor("#fe5d5d");
                color6 = Color.parseColor("#f25757");
                drawable1.setColor(color3);
                drawable2.setColor(color4);
                drawable3.setColor(color5);
                drawable4.setColor(color6);
                monthTotalLabel.setText(getString(R.string.flow_index_zero_percent_text));
            }
            // The wave gets color2 and color1 of the chosen palette.
            if (contentView != null) {
                waveView.setWaveColor(color2, color1);
            }
        }
    }

    /**
     * Expects at least two strings: the amount in strings[0] and its unit in strings[1].
     */
    @Override
    public void setLabels(String[] strings) {
        // Null before initViews has run, which covers the no-SIM layout. The same early return
        // guards each setter below.
        if (usedTrafficText == null) {
            return;
        }
        usedTrafficText.setText(strings[0]);
        usedUnitText.setText(strings[1]);
    }

    @Override
    public void setLabel(String string) {
        if (monthTotalText == null) {
            return;
        }
        monthTotalText.setText(string);
    }

    /**
     * Formats the flow_index_frag_using_app string resource with the count as its argument.
     */
    @Override
    public void setCount(int string) {
        if (usingTrafficText == null) {
            return;
        }
        usingTrafficText.setText(getString(R.string.flow_index_frag_using_app, string));
    }

    @Override
    public void setUnit(String string) {
        if (dailyBudgetText == null) {
            return;
        }
        dailyBudgetText.setText(string);
    }

    /**
     * Number and unit are joined directly, for example 12 followed by the unit string.
     */
    @Override
    public void setLimit(int i) {
        if (remainDaysText == null) {
            return;
        }
        remainDaysText.setText(i + getString(R.string.flow_index_remain_days_unit));
    }

    @Override
    public void setTitle(String title) {
        if (todayUsedText == null) {
            return;
        }
        todayUsedText.setText(title);
    }

    @Override
    public void setSubtitle(String text) {
        if (monthUsedText == null) {
            return;
        }
        monthUsedText.setText(text);
    }

    /**
     * Sets the level through the two-argument setWaterRatio with false and, unlike setRatio,
     * changes no colours or labels.
     */
    @Override
    public void setScale(float scale) {
        if (waveView == null) {
            return;
        }
        waveView.setWaterRatio(scale, false);
    }

    /**
     * Uploads "f000_flow_wifi" with entrance "2" when the user leaves the no-SIM page for the
     * monthly screen.
     */
    private void trackNoSimDetailShown() {
        //data101  f000_flow_wifi
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_flow_wifi";
        bean.entrance = String.valueOf(2);
        StatsUploader.upload101(bean);
        Logger.log("flowdev", "FLOW_NO_SIM_DETAIL_SHOW : entrance>>2");
    }

    /**
     * Uploads "c000_pack_set" with the tab number as a string and logs it; the month total tap
     * passes 1.
     */
    private void trackPackageSetting(int tab) {
        //c000_pack_set
        Statistics101Bean statBean = Statistics101Bean.create();
        statBean.operateId = "c000_pack_set";
        statBean.tab = String.valueOf(tab);
        StatsUploader.upload101(statBean);
        Logger.log("flowdev", "FLOW_INDEX_SET_BTN : tab" + tab);

    }
}
