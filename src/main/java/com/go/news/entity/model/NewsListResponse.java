/*
 * Holds one page of the news list from the server: the feed items, the hot items, a paging offset
 * and the server time.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NewsListResponse {
    @SerializedName(value = "offset")
    int mOffset;

    @SerializedName(value = "items")
    List<NewsBean> mNewsList;

    @SerializedName(value = "hot_items")
    List<NewsBean> mHotNewsList;

    /**
     * Boxed Long, so it stays null when the JSON has no "server_time", unlike mOffset, which stays
     * 0.
     */
    @SerializedName(value = "server_time")
    Long mServerTime;

    public List<NewsBean> getHotNewsList() {
        return mHotNewsList;
    }

    public Long getServerTime() {
        return mServerTime;
    }

    public List<NewsBean> getNewsList() {
        return mNewsList;
    }

    public int getOffset() {
        return mOffset;
    }
}
