/*
 * Collects check-in data and ad views, then builds and shows an AttendanceDialog from them. The
 * Builder fixes the ad views and dialog style at construction. The context, day lists, request
 * parameters and callback come in through setters and are read only when show() runs, so all of
 * them must be set before that call.
 */
package com.tortetix.vpnbusiness.view;

import android.content.Context;
import android.view.View;

import com.tortetix.vpnbusiness.R;

import java.util.List;

import unnamed.DailyCheckinCallback;
import unnamed.DailyCheckinInfoBean;

/**
 * 签到工具类.
 */

public class CheckinDialogHelper {

    private Context context;
    // 每日签到的流量列表
    private List<DailyCheckinInfoBean.DailyCheckinRuleBean> dayFlowList;
    // 签到记录列表
    private List<DailyCheckinInfoBean.CheckinRecordBean> dayInfoList;
    // 请求参数
    private String requestParamOne, requestParamTwo;
    // 是否能领取免费流量
    private boolean canGetFreeData;
    // 回调信息
    private DailyCheckinCallback checkinCallback;
    // 默认对话框样式
    private int dialogStyle = R.style.DailyCheckinDialogStyle;
    /**
     * Optional ad views passed through to the dialog; null leaves the matching slot empty.
     */
    private View topAdView;
    private View bottomAdView;

    /**
     * Leaves both ad views null and keeps the default style.
     */
    public CheckinDialogHelper() {

    }

    /**
     * Copies only non-null ad views and a non-zero style, so setDialogStyle(0) keeps
     * DailyCheckinDialogStyle.
     */
    public CheckinDialogHelper(Builder builder) {
        if (null != builder.topAdView) {
            this.topAdView = builder.topAdView;
        }
        if (null != builder.bottomAdView) {
            this.bottomAdView = builder.bottomAdView;
        }
        if (0 != builder.dialogStyle) {
            this.dialogStyle = builder.dialogStyle;
        }
    }

    public void setDayInfoList(List<DailyCheckinInfoBean.CheckinRecordBean> dayInfoList) {
        this.dayInfoList = dayInfoList;
    }

    public void setDayFlowList(List<DailyCheckinInfoBean.DailyCheckinRuleBean> dayFlowList) {
        this.dayFlowList = dayFlowList;
    }

    public void setCanGetFreeData(boolean canGetFreeData) {
        this.canGetFreeData = canGetFreeData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequestParamOne(String requestParamOne) {
        this.requestParamOne = requestParamOne;
    }

    public void setRequestParamTwo(String requestParamTwo) {
        this.requestParamTwo = requestParamTwo;
    }

    public void setCheckinCallback(DailyCheckinCallback checkinCallback) {
        this.checkinCallback = checkinCallback;
    }

    /**
     * The consecutive-day count is the size of dayInfoList, so three records mark the first three
     * tiles as checked. A null dayInfoList throws here, and context and dayFlowList must also be
     * set before this call.
     */
    public void show() {
        AttendanceDialog dialog = new AttendanceDialog(context, dialogStyle, dayInfoList.size(),
                dayFlowList, topAdView, bottomAdView, canGetFreeData);
        dialog.setRequestParamOne(requestParamOne);
        dialog.setRequestParamTwo(requestParamTwo);
        dialog.setCheckinCallback(checkinCallback);
        dialog.show();
    }

    /**
     * Fluent builder: each setter returns the builder itself, so the calls chain into build().
     */
    public static class Builder {

        private int dialogStyle = R.style.DailyCheckinDialogStyle;
        private View topAdView;
        private View bottomAdView;

        public Builder() {
        }

        public Builder setTopAdView(View topAdView) {
            this.topAdView = topAdView;
            return this;
        }

        public Builder setBottomAdView(View bottomAdView) {
            this.bottomAdView = bottomAdView;
            return this;
        }

        public Builder setDialogStyle(int dialogStyle) {
            this.dialogStyle = dialogStyle;
            return this;
        }

        public CheckinDialogHelper build() {
            return new CheckinDialogHelper(this);
        }
    }
}
