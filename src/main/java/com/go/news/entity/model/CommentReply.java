/*
 * Extends NewsComment with reply data, a reply id, a reply time and a list of details that each
 * pair a user with text, all filled by Gson from the keys in @SerializedName.
 */
package com.go.news.entity.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Comment Reply Object
 */
public class CommentReply extends NewsComment {

    @SerializedName(value = "reply_id")
    private String mReplyId;

    /**
     * Long value as sent; no unit conversion happens here.
     */
    @SerializedName(value = "reply_time")
    private long mReplyTime;

    //Comment reply detail
    @SerializedName(value = "details")
    private List<CommentReplyDetail> mReplyDetails;

    /**
     * Returns the stored list itself, null if the details key was absent.
     */
    public List<CommentReplyDetail> getReplyDetails() {
        return mReplyDetails;
    }

    public String getReplyId() {
        return mReplyId;
    }

    public long getReplyTime() {
        return mReplyTime;
    }

    public void setReplyDetails(List<CommentReplyDetail> replyDetails) {
        mReplyDetails = replyDetails;
    }

    public void setReplyId(String replyId) {
        mReplyId = replyId;
    }

    public void setReplyTime(long replyTime) {
        mReplyTime = replyTime;
    }
}
