/*
 * Describes a topic with an id, name, detail type and activated flag. Gson fills it, and it is
 * passed between components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order: int, string, int, byte.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

// 资讯平台rss id
public class RssTopic implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("detail_type")
    private int mDetailType;

    @SerializedName("activated")
    private boolean mActivated;

    /**
     * No other constructor is declared, so code outside this package and its subclasses cannot
     * create instances with new.
     */
    protected RssTopic(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDetailType = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        mActivated = in.readByte() != 0;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getDetailType() {
        return mDetailType;
    }

    public void setDetailType(int detailType) {
        this.mDetailType = detailType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mDetailType);
        dest.writeByte((byte) (mActivated ? 1 : 0));
    }


    public static final Creator<RssTopic> CREATOR = new Creator<RssTopic>() {
        @Override
        public RssTopic createFromParcel(Parcel in) {
            return new RssTopic(in);
        }

        @Override
        public RssTopic[] newArray(int size) {
            return new RssTopic[size];
        }
    };

    public boolean isActivated() {
        return mActivated;
    }

    public void setActivated(boolean activated) {
        this.mActivated = activated;
    }
}
