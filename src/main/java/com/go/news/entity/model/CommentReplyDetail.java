/*
 * One entry in a reply's details list that pairs the replying user with the reply text, mapped by
 * Gson from the user and content keys, with setters for building one in code.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Comment Reply Detail Object
 */
public class CommentReplyDetail {
    @SerializedName(value = "user")
    private NewsUser mUser;

    @SerializedName(value = "content")
    private String mContent;

    public NewsUser getUser() {
        return mUser;
    }

    public String getContent() {
        return mContent;
    }

    public void setUser(NewsUser user) {
        mUser = user;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
