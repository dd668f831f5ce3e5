package com.go.news.entity.model;

import java.util.List;

import unnamed.JsonKey;

/**
 * One page of the news list from the server.
 */
public class NewsListResponse {
    @JsonKey(value = "offset")
    int mOffset;

    @JsonKey(value = "items")
    List<NewsBean> mNewsList;

    @JsonKey(value = "hot_items")
    List<NewsBean> mHotNewsList;

    /**
     * Boxed type, so null when the response has no server_time.
     */
    @JsonKey(value = "server_time")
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
