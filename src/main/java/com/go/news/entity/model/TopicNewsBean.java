/*
 * Models one news item that Gson fills from the server and Room stores in table "topic_news",
 * keyed by the server's "news_id" in column "id". It is also Parcelable, but the Parcel carries
 * only the twelve fields from mCreateTime to mSourceSubscribed. The image-loaded flag, ad info,
 * showed flag and rss topic are back at their defaults after a round trip. Of those four, only the
 * rss topic is a Room column. It has no @SerializedName, so Gson reads it only from a key named
 * after the field itself.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "topic_news")
public class TopicNewsBean implements Parcelable {

	// 数据库表的名字
	public static final String TABLE_NAME = "topic_news";

	@ColumnInfo(name = "create_time")
	@SerializedName("create_time")
	private long mCreateTime;

	@ColumnInfo(name = "update_time")
	@SerializedName("update_time")
	private long mUpdateTime;

	@ColumnInfo(name = "publish_time")
	@SerializedName("publish_time")
	private long mPublishTime;

	@ColumnInfo(name = "source_id")
	@SerializedName("source_id")
	private int mSourceId;

	@ColumnInfo(name = "source")
	@SerializedName("source")
	private String mSource;

	@ColumnInfo(name = "title")
	@SerializedName("title")
	private String mTitle;

	@ColumnInfo(name = "description")
	@SerializedName("description")
	private String mDescription;

	@ColumnInfo(name = "image")
	@SerializedName("image")
	private String mImage;

	@ColumnInfo(name = "url")
	@SerializedName("url")
	private String mUrl;

	/**
	 * The primary key column "id" is filled from the JSON key "news_id" and is declared non-null.
	 * An item therefore needs a news id before it is stored.
	 */
	@PrimaryKey
	@NonNull
	@ColumnInfo(name = "id")
	@SerializedName("news_id")
	private String mNewsId;

	@ColumnInfo(name = "content")
	@SerializedName("content")
	private String mContent;

	/**
	 * Not stored and not parceled, so it is false again after a reload or a Parcel round trip.
	 */
	@Ignore
	private boolean mImageLoaded;

	@ColumnInfo(name = "source_subscribe")
	@SerializedName("source_subscribe")
	private boolean mSourceSubscribed;

	/**
	 * Ad data is attached in memory only. Room does not store it and the Parcel does not carry it.
	 */
	@Ignore
	private AdModuleInfoBean mAdModuleInfoBean;

	@Ignore
	private boolean mShowed;

	/**
	 * Persisted by Room but not parceled. A bean rebuilt from a Parcel has a null rss topic even
	 * if the sender's bean had one.
	 */
	@ColumnInfo(name = "rss_topic")
	private String mRssTopic;

	public TopicNewsBean() {
	}

	/**
	 * Reads in the same order as writeToParcel. The subscribed flag is an int, and only 1 reads
	 * back as true.
	 */
	protected TopicNewsBean(Parcel in) {
		mCreateTime = in.readLong();
		mUpdateTime = in.readLong();
		mPublishTime = in.readLong();
		mSourceId = in.readInt();
		mSource = in.readString();
		mTitle = in.readString();
		mDescription = in.readString();
		mImage = in.readString();
		mUrl = in.readString();
		mNewsId = in.readString();
		mContent = in.readString();
		mSourceSubscribed = in.readInt() == 1;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}

	public long getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.mUpdateTime = updateTime;
	}

	public long getPublishTime() {
		return mPublishTime;
	}

	public void setPublishTime(long publishTime) {
		this.mPublishTime = publishTime;
	}

	public int getSourceId() {
		return mSourceId;
	}

	public void setSourceId(int sourceId) {
		this.mSourceId = sourceId;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getNewsId() {
		return mNewsId;
	}

	public void setNewsId(String newsId) {
		this.mNewsId = newsId;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public boolean isImageLoaded() {
		return mImageLoaded;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.mImageLoaded = imageLoaded;
	}

	public boolean isSourceSubscribed() {
		return mSourceSubscribed;
	}

	public void setSourceSubscribed(boolean sourceSubscribed) {
		this.mSourceSubscribed = sourceSubscribed;
	}

	public AdModuleInfoBean getAdModuleInfoBean() {
		return mAdModuleInfoBean;
	}

	public void setAdModuleInfoBean(AdModuleInfoBean adModuleInfoBean) {
		this.mAdModuleInfoBean = adModuleInfoBean;
	}

	public boolean isShowed() {
		return mShowed;
	}

	public void setShowed(boolean showed) {
		this.mShowed = showed;
	}

	public String getRssTopic() {
		return mRssTopic;
	}

	public void setRssTopic(String rssTopic) {
		this.mRssTopic = rssTopic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field, starting with the
		// three timestamps.
		dest.writeLong(mCreateTime);
		dest.writeLong(mUpdateTime);
		dest.writeLong(mPublishTime);
		dest.writeInt(mSourceId);
		dest.writeString(mSource);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mImage);
		dest.writeString(mUrl);
		dest.writeString(mNewsId);
		dest.writeString(mContent);
		dest.writeInt(mSourceSubscribed ? 1 : 0);
	}

	/**
	 * Lets the framework rebuild beans from a Parcel and create typed arrays.
	 */
	public static final Creator<TopicNewsBean> CREATOR = new Creator<TopicNewsBean>() {
		@Override
		public TopicNewsBean createFromParcel(Parcel in) {
			return new TopicNewsBean(in);
		}

		@Override
		public TopicNewsBean[] newArray(int size) {
			return new TopicNewsBean[size];
		}
	};
}
