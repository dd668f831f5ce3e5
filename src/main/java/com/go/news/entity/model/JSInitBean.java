/*
 * Gson model with a placeholder string and an integer mode mapped to the placeholder and mode
 * keys; setters let callers build one to serialize.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * JS Initialization Object
 */
public class JSInitBean {

    @SerializedName("placeholder")
    private String mPlaceholder;

    /**
     * Stays 0 when absent from the JSON.
     */
    @SerializedName("mode")
    private int mMode;

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public void setPlaceholder(String placeholder) {
        mPlaceholder = placeholder;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }
}
