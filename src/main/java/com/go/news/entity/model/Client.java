/*
 * Write-only Gson model describing the device and app: identifiers, app and SDK version numbers,
 * channel, country, language, network type, SIM region, package name, ad id, A/B test user type
 * and time-zone offset. It has setters but no getters, so callers fill it and Gson reads the
 * private fields by reflection when serializing under the keys in @SerializedName.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Client Object
 */
public class Client {

    @SerializedName(value = "aid")
    private String mAid;
    /**
     * Integers left unset are serialized as 0, not omitted, so the receiver sees 0 for any value
     * never set.
     */
    @SerializedName(value = "app_version")
    private int mAppVersion;
    @SerializedName(value = "sdk_version")
    private int mSdkVersion;
    /**
     * Unset strings stay null, and Gson drops null fields from its output unless the Gson instance
     * enables serializeNulls.
     */
    @SerializedName(value = "channel")
    private String mChannel;
    @SerializedName(value = "country")
    private String mCountry;
    @SerializedName(value = "lang")
    private String mLanguage;
    @SerializedName(value = "net_type")
    private String mNetType;
    @SerializedName(value = "sim_region")
    private String mSIMRegion;
    /**
     * Uses the same cversion_number key as BasisConfigClient, also as an int.
     */
    @SerializedName("cversion_number")
    private int mVersionNumber;
    @SerializedName("package_name")
    private String mPackageName;
    @SerializedName("gadid")
    private String mGAdId;
    /**
     * The field and setter names differ from the JSON key user_type, so searches by key must use
     * the annotation string.
     */
    @SerializedName(value = "user_type")
    private String mABTestUserType;
    /**
     * Sent as given; nothing here converts its unit.
     */
    @SerializedName("zone_offset")
    private int mZoneOffset;

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setAppVersion(int appVersion) {
        mAppVersion = appVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setNetType(String netType) {
        mNetType = netType;
    }

    public void setSIMRegion(String SIMRegion) {
        mSIMRegion = SIMRegion;
    }

    public void setVersionNumber(int versionNumber) {
        mVersionNumber = versionNumber;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setGAdId(String gAdId) {
        mGAdId = gAdId;
    }

    public void setABTestUserType(String userType) {
        mABTestUserType = userType;
    }

    public void setZoneOffset(int zoneOffset) {
        mZoneOffset = zoneOffset;
    }
}
