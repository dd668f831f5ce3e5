/*
 * Parcelable Gson model for a hot label with a style number and text, plus three flags marking
 * first, last and header positions in a run of hot news. Style and text come from JSON and cross
 * parcels; the flags are set by callers after parsing.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 热点标签对象
 */
public class HotLabel implements Parcelable {

    public static final Creator<HotLabel> CREATOR = new Creator<HotLabel>() {
        @Override
        public HotLabel createFromParcel(Parcel parcel) {
            return new HotLabel(parcel);
        }

        @Override
        public HotLabel[] newArray(int size) {
            return new HotLabel[size];
        }
    };

    /**
     * Plain int; this class gives its values no meaning.
     */
    @SerializedName(value = "style")
    private int mHotStyle;

    @SerializedName(value = "text")
    private String mHotText;

    public HotLabel() {
    }

    /**
     * Order must match writeToParcel: the int style first, then the text.
     */
    protected HotLabel(Parcel parcel) {
        mHotStyle = parcel.readInt();
        mHotText = parcel.readString();
    }

    public int getHotStyle() {
        return mHotStyle;
    }

    public String getHotText() {
        return mHotText;
    }

    public void setHotStyle(int hotStyle) {
        mHotStyle = hotStyle;
    }

    public void setHotText(String hotText) {
        mHotText = hotText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only style and text are written, so the three position flags are not carried across a
        // parcel.
        parcel.writeInt(mHotStyle);
        parcel.writeString(mHotText);
    }

    private boolean mIsFirstHotNews;

    private boolean mIsLastHotNews;

    private boolean mIsHotNewsHeader;

    public boolean isFirstHotNews() {
        return mIsFirstHotNews;
    }

    public void setFirstHotNews(boolean first) {
        mIsFirstHotNews = first;
    }

    public boolean isLastHotNews() {
        return mIsLastHotNews;
    }

    public void setLastHotNews(boolean last) {
        mIsLastHotNews = last;
    }

    public boolean isHotNewsHeader() {
        return mIsHotNewsHeader;
    }

    public void setHotNewsHeader(boolean hotNewsHeader) {
        mIsHotNewsHeader = hotNewsHeader;
    }
}
