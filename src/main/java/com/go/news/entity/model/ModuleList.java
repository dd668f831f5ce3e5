/*
 * Gson model for one page of modules: an array of Module plus the next_cursor integer returned
 * with it.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * 模块列表
 */
public class ModuleList {

    /**
     * An array rather than a List; null when the key is missing.
     */
    @SerializedName(value = "modules")
    private Module[] mModules;

    /**
     * Stays 0 when the server omits the key.
     */
    @SerializedName(value = "next_cursor")
    private int mNextCursor;

    public Module[] getModules() {
        return mModules;
    }

    public int getNextCursor() {
        return mNextCursor;
    }

}
