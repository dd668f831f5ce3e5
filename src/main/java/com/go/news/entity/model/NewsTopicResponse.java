package com.go.news.entity.model;

import java.util.List;

import unnamed.JsonKey;

/**
 * Topic list parsed from the items key.
 */
public class NewsTopicResponse {
    @JsonKey(value = "items")
    List<Topic> mTopicList;

    public List<Topic> getTopicList() {
        return mTopicList;
    }
}
