/*
 * Check-in kinds; getType gives the string sent as the type parameter and compared against it.
 */
package com.tortetix.vpnbusiness;

/**
 * 签到类型
 */
public enum CheckinType {
    CUSTOM("CUSTOM"),
    /**
     * 每日签到
     */
    DAILY("DAILY");

    private String mType;

    CheckinType(String type){
        mType = type;
    }

    public String getType(){
        return mType;
    }
}
