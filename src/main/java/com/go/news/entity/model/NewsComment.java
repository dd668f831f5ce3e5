/*
 * Holds one comment parsed from JSON: its id, time, text, author, like count, like flag and reply
 * count. It can be passed between components as a Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, including the nested NewsUser and the like flag written as an
 * int.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsComment implements Parcelable {
    @SerializedName(value = "comment_id")
    private String mId;
    @SerializedName(value = "comment_time")
    private long mCommentTime;
    @SerializedName(value = "content")
    private String mContent;
    /**
     * Nested author object, parcelled with writeParcelable and rebuilt with NewsUser's class
     * loader.
     */
    @SerializedName(value = "user")
    private NewsUser mUser;
    @SerializedName(value = "like_count")
    private int mLikeCount;
    @SerializedName(value = "like")
    private boolean mIsLike;
    @SerializedName(value = "reply_count")
    private int mReplyCount;

    public boolean isLike() {
        return mIsLike;
    }

    public void setLike(boolean like) {
        mIsLike = like;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getCommentTime() {
        return mCommentTime;
    }

    public void setCommentTime(long commentTime) {
        mCommentTime = commentTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public NewsUser getUser() {
        return mUser;
    }

    public void setUser(NewsUser user) {
        mUser = user;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int replyCount) {
        mReplyCount = replyCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel layout puts both counts before the user and the like flag last; the constructor
     * must read in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeLong(mCommentTime);
        dest.writeString(mContent);
        dest.writeInt(mLikeCount);
        dest.writeInt(mReplyCount);
        dest.writeParcelable(mUser, flags);
        dest.writeInt(mIsLike ? 1 : 0);
    }

    protected NewsComment(Parcel in) {
        mId = in.readString();
        mCommentTime = in.readLong();
        mContent = in.readString();
        mLikeCount = in.readInt();
        mReplyCount = in.readInt();
        // Uses NewsUser's class loader so the nested object can be found when the comment is
        // rebuilt.
        mUser = in.readParcelable(NewsUser.class.getClassLoader());
        // Any nonzero int restores true, matching the 1/0 written by writeToParcel.
        mIsLike = in.readInt() == 0 ? false : true;
    }

    public NewsComment() {
    }

    public static final Creator<NewsComment> CREATOR = new Creator<NewsComment>() {
        @Override
        public NewsComment createFromParcel(Parcel in) {
            return new NewsComment(in);
        }

        @Override
        public NewsComment[] newArray(int size) {
            return new NewsComment[size];
        }
    };
}
