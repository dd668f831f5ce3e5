/*
 * Gson data model for an A/B test server reply: the top object carries a success flag, a message
 * and a status code, and nests its payload as datas, then infos, then a list of cfgs entries. Gson
 * fills each field by reflection from the JSON key named in its @SerializedName, so the annotation
 * strings must match the server's keys while the Java names may change. Readers walk
 * getDatas().getInfos().getCfgs(), and any level is null when its key is missing, so each step
 * needs a null check. Only the Cfgs entries have setters, so a parsed ad configuration can be
 * adjusted in place.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * AB test server data
 * <p>
 * 1.AB test ID
 * 2.filter ID
 * 3.ad configuration
 */
public class ABTestResponse {

    /**
     * Gson leaves this false when the reply omits the key, so a truncated reply reads as
     * unsuccessful.
     */
    @SerializedName("success")
    private boolean mSuccess;

    /**
     * Null if the reply has no datas key or sends JSON null.
     */
    @SerializedName("datas")
    private Datas mDatas;

    @SerializedName("message")
    private String mMessage;

    /**
     * Stays 0 when absent; this class attaches no meaning to particular values.
     */
    @SerializedName("status")
    private int mStatus;

    public boolean isSuccess() {
        return mSuccess;
    }

    public Datas getDatas() {
        return mDatas;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Single-field wrapper that mirrors the JSON nesting, so Gson can reach the infos object one
     * level down.
     */
    public static class Datas {

        @SerializedName("infos")
        private Infos mInfos;

        public Infos getInfos() {
            return mInfos;
        }

        /**
         * Groups the filter and A/B test identifiers with the configuration entries from the same
         * reply.
         */
        public static class Infos {

            @SerializedName("filter_id")
            private int mFilterId;

            @SerializedName("abtest_id")
            private int mAbtestId;

            /**
             * Null when the key is missing and empty for an empty JSON array; getCfgs hands out
             * this same list, so changes made by callers alter this object.
             */
            @SerializedName("cfgs")
            private List<Cfgs> mCfgs;

            public int getFilterId() {
                return mFilterId;
            }

            public int getAbtestId() {
                return mAbtestId;
            }

            public List<Cfgs> getCfgs() {
                return mCfgs;
            }

            /**
             * One ad configuration entry; unlike the enclosing classes it is mutable, so
             * individual values can be overridden after parsing.
             */
            public static class Cfgs {

                @SerializedName("cfg_tb_id")
                private int mCfgTbId;

                @SerializedName("cfg_id")
                private int mCfgId;

                /**
                 * Position and switch arrive as strings rather than numbers or booleans, so
                 * callers must compare them as text.
                 */
                @SerializedName("ad_position")
                private String mAdPosition;

                @SerializedName("ad_switch")
                private String mAdSwitch;

                @SerializedName("ad_module_id")
                private int mAdModuleId;

                /**
                 * Integer settings stay 0 when the server omits them, which cannot be told apart
                 * from an explicit 0.
                 */
                @SerializedName("ad_show_times")
                private int mAdShowTimes;

                @SerializedName("ad_show_split")
                private int mAdShowSplit;

                @SerializedName("first_monitor_time")
                private int mFirstMonitorTime;

                public int getCfgTbId() {
                    return mCfgTbId;
                }

                public void setCfgTbId(int cfgTbId) {
                    mCfgTbId = cfgTbId;
                }

                public int getCfgId() {
                    return mCfgId;
                }

                public void setCfgId(int cfgId) {
                    mCfgId = cfgId;
                }

                public String getAdPosition() {
                    return mAdPosition;
                }

                public void setAdPosition(String adPosition) {
                    mAdPosition = adPosition;
                }

                public String getAdSwitch() {
                    return mAdSwitch;
                }

                public void setAdSwitch(String adSwitch) {
                    mAdSwitch = adSwitch;
                }

                public int getAdModuleId() {
                    return mAdModuleId;
                }

                public void setAdModuleId(int adModuleId) {
                    mAdModuleId = adModuleId;
                }

                public int getAdShowTimes() {
                    return mAdShowTimes;
                }

                public void setAdShowTimes(int adShowTimes) {
                    mAdShowTimes = adShowTimes;
                }

                public int getAdShowSplit() {
                    return mAdShowSplit;
                }

                public void setAdShowSplit(int adShowSplit) {
                    mAdShowSplit = adShowSplit;
                }

                public int getFirstMonitorTime() {
                    return mFirstMonitorTime;
                }

                public void setFirstMonitorTime(int firstMonitorTime) {
                    mFirstMonitorTime = firstMonitorTime;
                }
            }
        }
    }
}
