/*
 * Models a news source that is a Room row in table "topic", a Gson object and a Parcelable. Room
 * stores the id, image, latest news title, news id and news image, update time, cursor, icon
 * switch and logo. Name, description, subscribed and showed are @Ignore, so they live only in
 * memory or in the Parcel. getDesc and getImageUrl prefer the stored latest-news values over the
 * source's own, so refreshing those fields changes what callers get.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "topic")
public class Topic implements Parcelable {

	// 数据库表的名字
	public static final String TABLE_NAME = "topic";

	/**
	 * This value is both the JSON key "source_id" and the table's primary key, so each source id
	 * has at most one row.
	 */
	@ColumnInfo(name = "source_id")
	@SerializedName("source_id")
	@PrimaryKey
	private int mId;

	@Ignore
	@SerializedName("name")
	private String mName;

	@Ignore
	@SerializedName("description")
	private String mDesc;

	@ColumnInfo(name = "image")
	@SerializedName("image")
	private String mImageUrl;

	@ColumnInfo(name = "news_title")
	private String mNewsTitle;

	@ColumnInfo(name = "news_id")
	private String mNewsId;

	@ColumnInfo(name = "update_time")
	private long mUpdateTime;

	/**
	 * Not persisted and not written to the Parcel, so it is false after a reload or a Parcel round
	 * trip.
	 */
	@Ignore
	private boolean mShowed;

	@ColumnInfo(name = "cursor")
	private long mCursor;

	@Ignore
	@SerializedName("subscribe")
	private boolean mSubscribed;

	/**
	 * 更新信息流icon内容的开关
	 */
	@ColumnInfo(name = "image_turn")
	@SerializedName("image_turn")
	private boolean mSwitchImage;

	/**
	 * 更新信息流icon同时换取的资讯图
	 */
	@ColumnInfo(name = "news_image")
	private String mNewsImageUrl;

	/**
	 * 资讯源logo
	 */
	@ColumnInfo(name = "logo")
	@SerializedName("logo")
	private String mLogo;

	public Topic() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The two booleans are stored as
	 * ints, and only 1 reads back as true.
	 */
	protected Topic(Parcel in) {
		mId = in.readInt();
		mName = in.readString();
		mDesc = in.readString();
		mImageUrl = in.readString();
		mNewsTitle = in.readString();
		mNewsId = in.readString();
		mUpdateTime = in.readLong();
		mCursor = in.readLong();
		mSubscribed = in.readInt() == 1;
		mSwitchImage = in.readInt() == 1;
		mNewsImageUrl = in.readString();
		mLogo = in.readString();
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

	/**
	 * Returns the stored news title when it is set, otherwise the source description. For example,
	 * title "A" with description "B" gives "A", and a null title gives "B".
	 */
	public String getDesc() {
		return mNewsTitle != null ? mNewsTitle : mDesc;
	}

	/**
	 * Prefers the news image over the source image. After setImageUrl(x), this still returns the
	 * news image if one is set.
	 */
	public String getImageUrl() {
		return mNewsImageUrl != null ? mNewsImageUrl : mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public String getNewsTitle() {
		return mNewsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.mNewsTitle = newsTitle;
	}

	public String getNewsId() {
		return mNewsId;
	}

	public void setNewsId(String newsId) {
		mNewsId = newsId;
	}

	public long getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.mUpdateTime = updateTime;
	}

	public boolean isShowed() {
		return mShowed;
	}

	public void setShowed(boolean showed) {
		this.mShowed = showed;
	}

	public long getCursor() {
		return mCursor;
	}

	public void setCursor(long cursor) {
		this.mCursor = cursor;
	}

	public boolean isSubscribed() {
		return mSubscribed;
	}

	public void setSubscribed(boolean subscribed) {
		mSubscribed = subscribed;
	}

	public boolean isSwitchImage() {
		return mSwitchImage;
	}

	public void setSwitchImage(boolean switchImage) {
		this.mSwitchImage = switchImage;
	}

	public String getNewsImageUrl() {
		return mNewsImageUrl;
	}

	public void setNewsImageUrl(String newsImageUrl) {
		this.mNewsImageUrl = newsImageUrl;
	}

	public String getLogo() {
		return mLogo;
	}

	public void setLogo(String logo) {
		this.mLogo = logo;
	}

	public static final Creator<Topic> CREATOR = new Creator<Topic>() {
		@Override
		public Topic createFromParcel(Parcel in) {
			return new Topic(in);
		}

		@Override
		public Topic[] newArray(int size) {
			return new Topic[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mName);
		dest.writeString(mDesc);
		dest.writeString(mImageUrl);
		dest.writeString(mNewsTitle);
		dest.writeString(mNewsId);
		dest.writeLong(mUpdateTime);
		dest.writeLong(mCursor);
		dest.writeInt(mSubscribed ? 1 : 0);
		dest.writeInt(mSwitchImage ? 1 : 0);
		dest.writeString(mNewsImageUrl);
		dest.writeString(mLogo);
		dest.readString();
	}

}
