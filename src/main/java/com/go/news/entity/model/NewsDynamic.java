/*
 * Holds a news item's like, dislike and collect state and its counters, parsed from JSON. It is
 * read-only after parsing because it has getters and no setters.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class NewsDynamic {
    @SerializedName(value = "like")
    private boolean mLike;
    @SerializedName(value = "like_count")
    private int mLikeCount;
    @SerializedName(value = "dislike")
    private boolean mDislike;
    @SerializedName(value = "dislike_count")
    private int mDislikeCount;
    @SerializedName(value = "collect")
    private boolean mCollect;
    @SerializedName(value = "comment_count")
    private int mCommentCount;

    public boolean isLike() {
        return mLike;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public boolean isDislike() {
        return mDislike;
    }

    public int getDislikeCount() {
        return mDislikeCount;
    }

    public boolean isCollect() {
        return mCollect;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    /**
     * Builds a readable summary for logging. The comment count is left out of the summary.
     */
    @Override
    public String toString() {
        return "喜欢" + isLike()
                + "，喜欢的个数" + getLikeCount()
                + "不喜欢" + isDislike()
                + ",不喜欢的个数" + getDislikeCount()
                + "，收藏" + isCollect();
    }
}
