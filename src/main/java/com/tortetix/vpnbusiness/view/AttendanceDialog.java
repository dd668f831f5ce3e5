/*
 * Shows a daily check-in dialog with one tile per reward rule, where the first consecutiveDays
 * tiles are marked as already checked, plus optional top and bottom ad views supplied by the
 * caller. The constructor only stores data, and onCreate inflates the layout, builds the tiles and
 * attaches the ads. The request parameters and the callback must be set before the claim button is
 * tapped. Tapping claim sends a daily check-in through DailyCheckinManager, forwards the outcome
 * to the caller's callback and dismisses the dialog on both success and error; the close icon only
 * dismisses it.
 */
package com.tortetix.vpnbusiness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetix.vpnbusiness.AppConfig;
import com.tortetix.vpnbusiness.CheckinType;
import com.tortetix.vpnbusiness.DailyCheckinManager;
import com.tortetix.vpnbusiness.R;

import java.util.Calendar;
import java.util.List;

import unnamed.DailyCheckinBean;
import unnamed.DailyCheckinCallback;
import unnamed.DailyCheckinInfoBean;
import unnamed.PrefsStore;

/**
 * 签到弹出框.
 */

public class AttendanceDialog extends Dialog implements View.OnClickListener {

    private LinearLayout checkDaysLayout;
    private TextView consecutiveDaysText;
    private Button getFreeButton;
    private ImageView closeButton;
    private LinearLayout adBottomLayout;
    private LinearLayout adTopLayout;
    private Context context;
    /**
     * Number of days already checked in; tiles whose index is below this use the checked layout,
     * so 3 with seven rules shows days 1 to 3 as checked and days 4 to 7 as pending.
     */
    private int consecutiveDays;
    /**
     * Reward rules in display order; each entry becomes one tile whose day label is its index plus
     * one.
     */
    private List<DailyCheckinInfoBean.DailyCheckinRuleBean> dayFlowItems;
    /**
     * When false the claim button gets no click listener and is styled as disabled, so no check-in
     * request can start from it.
     */
    private boolean checkinEnabled;
    /**
     * Passed unchanged as the request arguments of DailyCheckinManager.checkin, together with
     * requestParamTwo.
     */
    private String requestParamOne;
    private String requestParamTwo;
    private ProgressBar progressBar;
    private View topAdView;
    private View bottomAdView;
    /**
     * Blocks repeated taps: cleared when a request starts and set again only in the request's
     * success or error callback, so one dialog has at most one check-in request in flight.
     */
    private boolean canCheckin = true;
    private DailyCheckinCallback checkinCallback;

    /**
     * Only stores the arguments and does no view work until onCreate; either ad view may be null,
     * which leaves its slot unused.
     */
    public AttendanceDialog(@NonNull Context context, @StyleRes int themeResId, int consecutiveDays, List<DailyCheckinInfoBean.DailyCheckinRuleBean> dayFlowItems,
                            View topAdView, View bottomAdView, boolean checkinEnabled) {
        super(context, themeResId);
        this.context = context;
        this.consecutiveDays = consecutiveDays;
        this.dayFlowItems = dayFlowItems;
        this.topAdView = topAdView;
        this.bottomAdView = bottomAdView;
        this.checkinEnabled = checkinEnabled;
    }

    public void setRequestParamTwo(String requestParamTwo) {
        this.requestParamTwo = requestParamTwo;
    }

    public void setRequestParamOne(String requestParamOne) {
        this.requestParamOne = requestParamOne;
    }

    public void setCheckinCallback(DailyCheckinCallback checkinCallback) {
        this.checkinCallback = checkinCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View attendanceView = LayoutInflater.from(context).inflate(R.layout.layout_attendance_dialog, null);
        setContentView(attendanceView);
        checkDaysLayout = (LinearLayout) findViewById(R.id.check_days_ll);
        // Tiles are built before the ads are attached; dayFlowItems must be non-null here, because
        // the loop calls size() on it.
        populateCheckinDays(context, checkDaysLayout, consecutiveDays, dayFlowItems);
        adBottomLayout = (LinearLayout) findViewById(R.id.show_ad_bottom_ll);
        adTopLayout = (LinearLayout) findViewById(R.id.show_ad_top_ll);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // 填充广告
        if (null != bottomAdView) {
            // The bottom ad fills its container in both directions, while the top ad below keeps
            // its wrap-content size.
            attachFullSizeAdView(adBottomLayout, bottomAdView);
        }
        if (null != topAdView) {
            attachWrapContentAdView(adTopLayout, topAdView);
        }
        consecutiveDaysText = (TextView) findViewById(R.id.tv_consecutive_days);
        // The resource string needs one integer placeholder, which is filled with the consecutive
        // day count.
        String content = String.format(context.getResources().getString(R.string.consecutive_checkin_content), consecutiveDays);
        consecutiveDaysText.setText(content);
        getFreeButton = (Button) findViewById(R.id.btn_getfreedata);
        closeButton = (ImageView) findViewById(R.id.iv_close_checkinDialgo);
        closeButton.setOnClickListener(this);
        getFreeButton.setText(context.getString(R.string.get_free_data));
        // Only an enabled dialog registers the claim listener; the disabled branch also turns off
        // clickability and swaps the background and text color.
        if (checkinEnabled) {
            getFreeButton.setOnClickListener(this);
        } else {
            getFreeButton.setClickable(false);
            getFreeButton.setBackgroundResource(R.drawable.checkin_button_bg_not_clickable);
            getFreeButton.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Removes the ad view from any current parent first, because a View can have only one parent
     * and addView fails if it already has one. Then adds it with match-parent size and makes the
     * container visible.
     */
    private void attachFullSizeAdView(LinearLayout parent, View adView) {
        ViewGroup viewGroup = (ViewGroup) adView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(adView);
        }
        parent.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        parent.setVisibility(View.VISIBLE);
    }

    /**
     * Same detach-then-add steps as attachFullSizeAdView, but with wrap-content params so the ad
     * keeps its own measured size.
     */
    private void attachWrapContentAdView(LinearLayout parent, View adView) {
        ViewGroup viewGroup = (ViewGroup) adView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(adView);
        }
        parent.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.setVisibility(View.VISIBLE);
    }


    /**
     * Adds one tile per rule to parent, using the checked layout for indices below consecutiveDays
     * and the pending layout for the rest. Each tile shows the rule's flow divided by 1024 (51200
     * shows as 50) and the day number index + 1. Each tile gets a 10dp right margin so the tiles
     * are spaced apart. If consecutiveDays is larger than the number of rules, every tile is
     * checked and the extra days draw nothing.
     */
    private void populateCheckinDays(Context context, LinearLayout parent, int consecutiveDays, List<DailyCheckinInfoBean.DailyCheckinRuleBean> dayFlowItems) {
        for (int index = 0; index < dayFlowItems.size(); index++) {
            if (index < consecutiveDays) {
                View view = LayoutInflater.from(context).inflate(R.layout.checkined_days, null);
                TextView flowText = (TextView) view.findViewById(R.id.tv_checkined_flow);
                flowText.setText(String.format(this.context.getResources().getString(R.string.daily_checkin_flow), dayFlowItems.get(index).getFlow() / 1024L));
                TextView dayText = (TextView) view.findViewById(R.id.tv_checkined_day);
                dayText.setText(String.valueOf(index + 1));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, AppConfig.dpToPx(this.context, 10f), 0);
                parent.addView(view, layoutParams);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.checkining_days, null);
                TextView flowText = (TextView) view.findViewById(R.id.tv_checkining_flow);
                flowText.setText(String.format(this.context.getResources().getString(R.string.daily_checkin_flow), dayFlowItems.get(index).getFlow() / 1024L));
                TextView dayText = (TextView) view.findViewById(R.id.tv_checkining_day);
                dayText.setText(String.valueOf(index + 1));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, AppConfig.dpToPx(this.context, 10f), 0);
                parent.addView(view, layoutParams);
            }
        }
    }

    /**
     * The claim button and the close icon share this listener and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_getfreedata) {
            // A tap while a request is pending is ignored; the flag is cleared before the call so
            // that no second request can start.
            if (canCheckin) {
                progressBar.setVisibility(View.VISIBLE);
                canCheckin = false;
                // 领取免费流量
                DailyCheckinManager.checkin(context, DailyCheckinManager.getTimeKey(),
                        CheckinType.DAILY.getType(), requestParamOne, requestParamTwo,
                        new DailyCheckinCallback() {
                            @Override
                            public void onSuccess(DailyCheckinBean dailyCheckinBean) {
                                // The caller's callback runs before dismiss, so it receives the
                                // result while the dialog is still showing.
                                if (null != checkinCallback) {
                                    checkinCallback.onSuccess(dailyCheckinBean);
                                }
                                AttendanceDialog.this.dismiss();
                                canCheckin = true;
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError(int code, String msg, String instruction, Exception e) {
                                if (null != checkinCallback) {
                                    checkinCallback.onError(code, msg, instruction, e);
                                }
                                // Only error code -30 stores today's day of month; any other error
                                // leaves the stored day unchanged.
                                if (code == -30) {
                                    saveLastCheckinDay(context);
                                }
                                // Errors also close the dialog, and the flag and spinner are reset
                                // afterwards in case the same instance is shown again.
                                AttendanceDialog.this.dismiss();
                                canCheckin = true;
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
            }
        } else if (id == R.id.iv_close_checkinDialgo) {
            this.dismiss();
        }
    }

    /**
     * 保存上次签到的日期（当月第几天）
     */
    private void saveLastCheckinDay(Context context) {
        // Stores only the day of month (1 to 31), so 15 is written both on the 15th of one month
        // and on the 15th of the next.
        PrefsStore.getInstance(context).putInt2("last_daily_checkin_day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
