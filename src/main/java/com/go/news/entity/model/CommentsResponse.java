/*
 * Gson model for one page of comments: the comment list plus the next_cursor value returned with
 * it.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 获取评论响应
 */
public class CommentsResponse {

    @SerializedName(value = "comments")
    private List<NewsComment> mComments;

    /**
     * Stays 0 when the server omits the key.
     */
    @SerializedName(value = "next_cursor")
    private long mNextCursor;

    public List<NewsComment> getComments() {
        return mComments;
    }

    public long getNextCursor() {
        return mNextCursor;
    }

}
