/*
 * Holds the topic list from a JSON response's "items" array.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NewsTopicResponse {
    @SerializedName(value = "items")
    List<Topic> mTopicList;

    public List<Topic> getTopicList() {
        return mTopicList;
    }
}
