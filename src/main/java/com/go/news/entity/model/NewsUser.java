/*
 * Holds a user's id, name and avatar, read by Gson from the JSON keys "aid", "name" and "avatar".
 * It is Parcelable, so the object can be passed between Android components.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsUser implements Parcelable {

    @SerializedName("aid")
    private String mUserId;
    @SerializedName("name")
    private String mName;
    @SerializedName("avatar")
    private String mAvatar;

    public NewsUser() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them. If one order
     * changes without the other, values land in the wrong fields.
     */
    protected NewsUser(Parcel in) {
        mUserId = in.readString();
        mName = in.readString();
        mAvatar = in.readString();
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mName);
        dest.writeString(mAvatar);
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<NewsUser> CREATOR = new Creator<NewsUser>() {
        @Override
        public NewsUser createFromParcel(Parcel in) {
            return new NewsUser(in);
        }

        @Override
        public NewsUser[] newArray(int size) {
            return new NewsUser[size];
        }
    };
}
