/*
 * Defines a news channel that comes from JSON ("channel_id", "name"), is stored in the Room table
 * "channel", and can be passed in a Parcel. The string constants name channels and sources that
 * other code compares against. The Parcel constructor reads back the three fields in the same
 * order writeToParcel writes them.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = NewsChannel.TABLE_NAME)
public class NewsChannel implements Parcelable {
    public static final String TABLE_NAME = "channel";
    /**
     * 桌面频道
     */
    public static final String CHANNEL_DESKTOP = "Suspension";
    /**
     * 锁屏频道
     */
    public static final String CHANNEL_LOCKER = "Locker";

    /**
     * 锁屏搜索
     */
    public static final String CHANNEL_LOCKER_SEARCH = "LockerSearch";
    /**
     * 推荐频道
     */
    public static final String CHANNEL_RECOMMEND = "DailyRecommendation";
    /**
     * 同城频道
     */
    public static final String CHANNEL_LOCAL = "Local";
    /**
     * 置顶频道
     */
    public static final String CHANNEL_TOP = "For You";
    /**
     * 搜索频道
     */
    public static final String CHANNEL_SEARCH = "Search";

    /**
     * PushNews
     */
    public static final String NOTIFICATION = "NotificationBar";
    /**
     * RecommendedNews
     */
    public static final String NOTIFICATION_RECOMMENDATION_NEWS = "RecommendedNotificationBar";
    /**
     * Video
     */
    public static final String CHANNEL_VIDEO = "Video";

    /**
     * Source label for hot news, in the same set as the other channel names.
     */
    public static final String HOTNEWS = "HotNews";

    /**
     * 没有匹配的来源
     */
    public static final String CHANNEL_OTHER = "Other";

    /**
     * widget_news
     */
    public static final String WIDGET_NEWS_CHANNEL_NAME = "widget_news";

    /**
     * Primary key of the channel table, filled from the JSON key "channel_id".
     */
    @SerializedName(value = "channel_id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int mId;

    @SerializedName(value = "name")
    @ColumnInfo(name = "name")
    private String mName;

    /**
     * Has no JSON key, so it is filled locally and then stored and parcelled.
     */
    @ColumnInfo(name = "order_number")
    private int mOrderNumber;

    /**
     * getChannelId/setChannelId and getId/setId read and write the same mId.
     */
    public int getChannelId() {
        return mId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setChannelId(int channelId) {
        mId = channelId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, name, order number must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mOrderNumber);
    }

    public NewsChannel() {
    }

    /**
     * Reads in the order writeToParcel wrote the fields.
     */
    protected NewsChannel(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mOrderNumber = in.readInt();
    }

    public static final Creator<NewsChannel> CREATOR = new Creator<NewsChannel>() {
        @Override
        public NewsChannel createFromParcel(Parcel in) {
            return new NewsChannel(in);
        }

        @Override
        public NewsChannel[] newArray(int size) {
            return new NewsChannel[size];
        }
    };
}
