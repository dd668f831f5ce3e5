/*
 * Request body for posting a comment, fixed at construction and serialized by Gson to news_id,
 * content and an optional comment_id.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sending Comment Protocol Class
 */
public class CommentBody {

    @SerializedName(value = "news_id")
    private String mNewsId;

    @SerializedName(value = "content")
    private String mContent;

    @SerializedName(value = "comment_id")
    private String mCommentId;

    public CommentBody(String newsId, String content) {
        mNewsId = newsId;
        mContent = content;
    }

    /**
     * Use this form to attach a comment_id; the two-argument constructor leaves it null, and Gson
     * omits null fields by default.
     */
    public CommentBody(String newsId, String content, String commentId) {
        mNewsId = newsId;
        mContent = content;
        mCommentId = commentId;
    }

}
