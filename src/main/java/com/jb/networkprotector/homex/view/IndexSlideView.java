/*
 * Shows a slide-up panel of function shortcuts whose texts and visibility come from the network
 * state. refresh chooses which items appear from the SIM and CPU checks and fills the net-spy
 * count from the machines stored for the current Wi-Fi. It also registers a receiver that rewrites
 * that count when a scan-finished broadcast arrives; the owner drops it by calling
 * unregisterScanReceiver. resume starts an up-arrow bobbing loop and rereads the speed, safety and
 * connection texts, and pause stops the loop.
 */
package com.jb.networkprotector.homex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;

import unnamed.AppUtils2;
import unnamed.DensityUtils;
import unnamed.MachineStore;
import unnamed.SpeedRecord;
import unnamed.NetworkUtils;
import unnamed.ScanRecord;
import unnamed.SizeFormatter;

public class IndexSlideView extends LinearLayout {

    private FrameLayout upArrowContainer;
    private ImageView upArrow;
    private TextView detectFunctionText;
    private TextView speedFunctionText;
    private TextView safeFunctionText;
    private TextView vpnFunctionText;
    private TextView connectedFunctionText;
    private TextView wifiExpertFunctionText;
    private TextView dataManagerFunctionText;
    private View functionList;

    private FunctionItemView netProtectItem;
    private FunctionItemView firewallItem;
    private FunctionItemView netSpyItem;
    private FunctionItemView hotspotItem;
    private FunctionItemView cpuInfoItem;

    /**
     * The arrow's largest displacement: 5 dp, in pixels.
     */
    private static final long slideOffset = DensityUtils.dpToPx(5.0F);
    private ValueAnimator arrowAnimator;

    /**
     * Replaced on every refresh and set back to null by unregisterScanReceiver.
     */
    private SafeBroadcastReceiver statusReceiver;

    public IndexSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_index_slide, this);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        upArrowContainer = (FrameLayout) findViewById(R.id.fl_home_up_arrow_container);
        upArrow = (ImageView) findViewById(R.id.iv_home_up_arrow);
        detectFunctionText = (TextView) findViewById(R.id.tv_home_function_detect);
        speedFunctionText = (TextView) findViewById(R.id.tv_home_function_speed);
        safeFunctionText = (TextView) findViewById(R.id.tv_home_function_safe);
        vpnFunctionText = (TextView) findViewById(R.id.tv_home_function_vpn);
        connectedFunctionText = (TextView) findViewById(R.id.tv_home_function_connected);
        wifiExpertFunctionText = (TextView) findViewById(R.id.tv_home_function_wifi_expert);
        dataManagerFunctionText = (TextView) findViewById(R.id.tv_home_function_data_manager);
        functionList = findViewById(R.id.lv_function_list);

        netProtectItem = (FunctionItemView) findViewById(R.id.index_slide_fun_net_protect);
        firewallItem = (FunctionItemView) findViewById(R.id.index_slide_fun_firewall);
        netSpyItem = (FunctionItemView) findViewById(R.id.index_slide_fun_net_spy);
        hotspotItem = (FunctionItemView) findViewById(R.id.index_slide_fun_hot_pot);
        cpuInfoItem = (FunctionItemView) findViewById(R.id.index_slide_fun_cpu_info);
    }

    public void refresh() {
        boolean isSimReady = NetworkUtils.isSimReady(getContext());
        firewallItem.setVisibility(isSimReady ? VISIBLE : GONE);

        // Passing -1 tells setDefaultSpyMachineNumber to count the stored machines itself instead
        // of using a scan result.
        setDefaultSpyMachineNumber(-1);
        registerScanReceiver();

        boolean isSaveModel = NetworkUtils.isArmCpu();
        // The same CPU check decides both lines, so exactly one of the VPN and connected entries
        // is shown.
        vpnFunctionText.setVisibility(isSaveModel ? VISIBLE : GONE);
        connectedFunctionText.setVisibility(isSaveModel ? GONE : VISIBLE);

        setDefaultCPURate(-1);
    }

    private void registerScanReceiver() {
        // Dropping the old receiver first keeps repeated refresh calls from leaving several
        // receivers registered.
        unregisterScanReceiver();
        statusReceiver = new SafeBroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without this extra sets the count to 0.
                int total = intent.getIntExtra("total", 0);
                setDefaultSpyMachineNumber(total);
            }
        };
        IntentFilter statusFilter = new IntentFilter("com.jb.networkprotector.rubnetwork.SCANFINISH");
        if (!statusReceiver.isRegistered()) {
            statusReceiver.register(getContext(), statusFilter);
        }
    }

    public void resume() {
        startArrowAnimation();
        updateFunctionInfo();
    }

    public void pause() {
        stopArrowAnimation();
    }

    public void unregisterScanReceiver() {
        // A second call finds the field null and does nothing.
        if (statusReceiver != null && statusReceiver.isRegistered()) {
            statusReceiver.unregister(getContext());
            statusReceiver = null;
        }
    }

    public View getSlideView() {
        return functionList;
    }

    public void setDefaultSpyMachineNumber(int defaultNumber) {
        // A negative number means the count should be looked up. Any double quotes are stripped
        // from the SSID, and the store counts the active machines for it. With no SSID, the
        // negative value passes through and is formatted unchanged.
        if(defaultNumber < 0) {
            String ssid = NetworkUtils.getWifiSsid(getContext());
            if(!TextUtils.isEmpty(ssid)) {
                ssid = ssid.replace("\"","");
                MachineStore store = MachineStore.getInstance();
                defaultNumber = store.countActiveMachines(ssid);
            }
        }

        // Counts above 1 use the first string; 0 and 1 share the other one.
        String des = String.format(AppUtils2.getString(defaultNumber > 1 ? R.string.tv_new_6 : R.string.tv_new_6_6), defaultNumber);
        SpannableStringBuilder builder = new SpannableStringBuilder(des);
        String numberStr = String.valueOf(defaultNumber);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#4e86ea"));
        // Colours the first numberStr.length() + 1 characters, for example three characters for
        // 12. That covers the number when the formatted text begins with it.
        builder.setSpan(fcs, 0, numberStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        netSpyItem.setFunctionDes(builder);
    }

    public void setDefaultCPURate(int rate) {
        if (cpuInfoItem != null) {
            CharSequence des = NetworkUtils.buildCpuProcessInfo(rate);
            cpuInfoItem.setFunctionDes(des);
        }
    }

    public void setUpArrowState(boolean visible) {
        if (upArrow != null) {
            // INVISIBLE keeps the arrow's space, so the layout does not move when it hides.
            upArrow.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Every entry shares one listener, which has to tell them apart by view id.
     */
    public void setClickListener(OnClickListener listener) {
        detectFunctionText.setOnClickListener(listener);
        speedFunctionText.setOnClickListener(listener);
        safeFunctionText.setOnClickListener(listener);
        vpnFunctionText.setOnClickListener(listener);
        connectedFunctionText.setOnClickListener(listener);
        wifiExpertFunctionText.setOnClickListener(listener);
        dataManagerFunctionText.setOnClickListener(listener);

        netProtectItem.setOnClickListener(listener);
        firewallItem.setOnClickListener(listener);
        netSpyItem.setOnClickListener(listener);
        hotspotItem.setOnClickListener(listener);
        cpuInfoItem.setOnClickListener(listener);
    }


    /**
     * The speed and safety lines fall back to an undetected text when their record is null. The
     * connected line is rewritten on every call.
     */
    public void updateFunctionInfo() {
        SpeedRecord networkRecord = NetworkUtils.getWifiRecord(getContext());
        if (networkRecord != null) {//实时流量
            String des = SizeFormatter.formatSpeed(networkRecord.speed);
            speedFunctionText.setText(TheApplication.getAppContext().getString(R.string.notification_speed_style, des));
        } else {
            speedFunctionText.setText(TheApplication.getAppContext().getString(R.string.home_undetected));
        }

        ScanRecord record = NetworkUtils.getWifiState(getContext());
        if (record != null) {//网络安全
            int threatLevel = record.threatLevel;
            String safetyText = NetworkUtils.getWifiSafetyText(threatLevel);
            safeFunctionText.setText(safetyText);
        } else {
            safeFunctionText.setText(AppUtils2.getString(R.string.home_undetected));
        }

        if (connectedFunctionText != null) {
            String statusText = NetworkUtils.getWifiStatusText(getContext());
            connectedFunctionText.setText(statusText);
        }
    }

    //startArrow
    private void startArrowAnimation() {
        if (arrowAnimator == null) {
            // Uses the same timing as the home animation: 0 to 5 linearly over 8000 ms after a 1 s
            // delay, repeating forever. The listener below skips frames that moved less than 0.02.
            arrowAnimator = ValueAnimator.ofFloat(0f, 5f);
            arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private float lastProgress;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    if (Math.abs(lastProgress - progress) >= 0.02) {
                        moveArrow(progress);
                        lastProgress = progress;
                    }
                }
            });
            arrowAnimator.setInterpolator(new LinearInterpolator());
            arrowAnimator.setStartDelay(1000);
            arrowAnimator.setDuration(8000);
            arrowAnimator.setRepeatMode(ValueAnimator.RESTART);
            arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        arrowAnimator.start();
    }

    private void stopArrowAnimation() {
        if (arrowAnimator != null) {
            // The animator is cancelled and discarded, so the next resume builds a new one.
            arrowAnimator.cancel();
            arrowAnimator.removeAllUpdateListeners();
            arrowAnimator.removeAllListeners();
            arrowAnimator = null;
        }
    }

    /**
     * 箭头移动
     *
     * @param progress
     */
    private void moveArrow(float progress) {
        // Progress is split into 0.25-wide steps of a four-step cycle: up from 0 to -5 dp, back to
        // 0, down to +5 dp and back to 0. One cycle is one progress unit (1.6 s), so there are
        // five cycles per run. For example, at 0.3 the step is 1 and the remainder 0.05, giving -5
        // dp + 0.2 × 5 dp = -4 dp.
        float speed = 0;

        float reminder = progress % 0.25f;

        switch ((int)(progress / 0.25f) % 4) {
            case 0:
                speed = 0 - reminder / 0.25f * slideOffset;
                break;
            case 1:
                speed = -slideOffset + reminder / 0.25f * slideOffset;
                break;
            case 2:
                speed = reminder / 0.25f * slideOffset;
                break;
            case 3:
                speed = slideOffset - reminder / 0.25f * slideOffset;
                break;
        }
        upArrow.setTranslationY(speed);
    }

}
