/*
 * Parcelable Gson model for a module with an id, a name and two NewsBean lists, items and
 * hot_items. Gson builds it from JSON, while the parcel constructor and writeToParcel copy the
 * same four fields in the same order so a module can pass between Android components. There is no
 * public constructor, so instances come from Gson or from CREATOR.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 模块
 */
public class Module implements Parcelable {

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel parcel) {
            return new Module(parcel);
        }

        @Override
        public Module[] newArray(int i) {
            return new Module[i];
        }
    };

    @SerializedName(value = "id")
    private int mId;

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "items")
    private List<NewsBean> mNewsList;

    @SerializedName(value = "hot_items")
    private List<NewsBean> mHotNewsList;

    /**
     * Order must mirror writeToParcel: id, name, news list, hot list; each list element is rebuilt
     * through NewsBean.CREATOR.
     */
    protected Module(Parcel parcel) {
        mId = parcel.readInt();
        mName = parcel.readString();
        mNewsList = parcel.createTypedArrayList(NewsBean.CREATOR);
        mHotNewsList = parcel.createTypedArrayList(NewsBean.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<NewsBean> getNewsList() {
        return mNewsList;
    }

    public List<NewsBean> getHotNewsList() {
        return mHotNewsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mName);
        // writeTypedList writes a marker for a null list and createTypedArrayList reads it back as
        // null, so a missing list stays null across the parcel.
        parcel.writeTypedList(mNewsList);
        parcel.writeTypedList(mHotNewsList);
    }
}
