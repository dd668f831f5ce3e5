/*
 * Holds one image's URL, description and pixel size, parsed from JSON and passed in Parcels.
 * NewsBean rebuilds its image lists through this class's CREATOR, so the write and read order here
 * fixes the layout inside those lists.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsImage implements Parcelable {
    @SerializedName(value = "url")
    private String mUrl;
    @SerializedName(value = "description")
    private String mDescription;
    @SerializedName(value = "width")
    private int mWidth;
    @SerializedName(value = "height")
    private int mHeight;

    /**
     * Reads in the order writeToParcel writes the fields: URL, description, width, height.
     */
    protected NewsImage(Parcel in) {
        mUrl = in.readString();
        mDescription = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public NewsImage() {
    }

    /**
     * Used by NewsBean's createTypedArrayList calls to rebuild each image in a list.
     */
    public static final Creator<NewsImage> CREATOR = new Creator<NewsImage>() {
        @Override
        public NewsImage createFromParcel(Parcel in) {
            return new NewsImage(in);
        }

        @Override
        public NewsImage[] newArray(int size) {
            return new NewsImage[size];
        }
    };

    public String getUrl() {
        return mUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mDescription);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
