/*
 * Gson wrapper that maps the JSON "topics" array to a list of RssTopic. The list stays null when
 * the key is absent.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RssTopicList {

    @SerializedName("topics")
    private List<RssTopic> mRssTopicList;

    public List<RssTopic> getRssTopicList() {
        return mRssTopicList;
    }

    public void setRssTopicList(List<RssTopic> rssTopicList) {
        this.mRssTopicList = rssTopicList;
    }
}
