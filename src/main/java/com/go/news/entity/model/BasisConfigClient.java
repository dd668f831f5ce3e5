/*
 * Mutable Gson model that describes the client by language, country, channel and version name and
 * number, each under the JSON key in its @SerializedName.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Basis Config Client Object
 */
public class BasisConfigClient {

    @SerializedName("lang")
    private String mLang;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("channel")
    private String mChannel;

    /**
     * The version is held twice, as a display string here and as an integer below; each is set
     * separately, so callers must keep them in step.
     */
    @SerializedName("cversion_name")
    private String mCversionName;

    /**
     * Serialized as 0 if never set.
     */
    @SerializedName("cversion_number")
    private int mCversionNumber;

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getCversionName() {
        return mCversionName;
    }

    public void setCversionName(String cversionName) {
        mCversionName = cversionName;
    }

    public int getCversionNumber() {
        return mCversionNumber;
    }

    public void setCversionNumber(int cversionNumber) {
        mCversionNumber = cversionNumber;
    }
}
