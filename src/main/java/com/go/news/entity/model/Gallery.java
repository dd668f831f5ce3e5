/*
 * Parcelable Gson model holding two strings, mark and origin, so it can be parsed from JSON and
 * then passed between Android components.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 画廊对象
 */
public class Gallery implements Parcelable {

    /**
     * Parcelable requires this CREATOR so the framework can rebuild instances and arrays.
     */
    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel parcel) {
            return new Gallery(parcel);
        }

        @Override
        public Gallery[] newArray(int i) {
            return new Gallery[i];
        }
    };

    @SerializedName(value = "mark")
    private String mMark;

    @SerializedName(value = "origin")
    private String mOrigin;

    public Gallery() {
    }

    /**
     * Reads in the same order writeToParcel writes, mark then origin; changing one order without
     * the other swaps the two values.
     */
    protected Gallery(Parcel parcel) {
        mMark = parcel.readString();
        mOrigin = parcel.readString();
    }

    public String getMark() {
        return mMark;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mMark);
        parcel.writeString(mOrigin);
    }
}
