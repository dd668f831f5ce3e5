/*
 * Defines one news item as it arrives from the server as JSON, as it is kept in the Room table
 * "news", and as it is passed between Android components in a Parcel. The image lists, label, hot
 * label, channel list and type-specific payload are excluded from the table. encode() turns them
 * into JSON strings in the *_json columns, and decode() rebuilds them, so encode must run before a
 * row is saved and decode after one is loaded. mArticleType decides which single payload (article,
 * video, gif, gallery or large images) goes through mObjectJson. The Parcel constructor and
 * writeToParcel must list their fields in exactly the same order.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import unnamed.GsonCodec;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

@Entity(tableName = NewsBean.TABLE_NAME)
public class NewsBean implements Parcelable {
    public static final String TABLE_NAME = "news";

    /**
     * Highest type value handled by encode and decode: 5 selects the fifth array slot,
     * mLargeImages, in encode, and the last switch case in decode.
     */
    public static final int ARTICLE_TYPE_LARGE_IMAGE = 5;
    /**
     * Held only in memory: encode leaves it out and writeToParcel skips it, so a stored or
     * parcelled copy comes back with this list null.
     */
    @Ignore
    @SerializedName(value = "raw_images")
    private List<NewsImage> mRawImages; //原始图片集
    @SerializedName(value = "highlight_title")
    @ColumnInfo(name = "highlight_title")
    private String mHighlightTitle;
    /**
     * Primary key of the table, filled from the JSON key "news_id"; a row cannot be stored without
     * it.
     */
    @SerializedName(value = "news_id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    private String mId;
    @SerializedName(value = "title")
    @ColumnInfo(name = "title")
    private String mTitle;
    /**
     * Chooses which payload field encode and decode move through mObjectJson; 1 to 5 match the
     * ARTICLE_TYPE constants, and other values persist no payload.
     */
    @SerializedName(value = "type")
    @ColumnInfo(name = "article_type")
    private int mArticleType;
    @SerializedName(value = "url")
    @ColumnInfo(name = "article_url")
    private String mArticleUrl;
    @SerializedName(value = "source")
    @ColumnInfo(name = "source")
    private String mSource;
    @SerializedName(value = "bury_count")
    @ColumnInfo(name = "bury_count")
    private int mBuryCount;
    @SerializedName(value = "comment_count")
    @ColumnInfo(name = "comment_count")
    private int mCommentCount;
    /**
     * Kept out of the table; its contents reach the database only as mImagesJson.
     */
    @Ignore
    @SerializedName(value = "images")
    private List<NewsImage> mImages;
    @Ignore
    @SerializedName(value = "label")
    private Label mLabel;
    @SerializedName(value = "behot_time")
    @ColumnInfo(name = "behot_time")
    private long mBehotTime;
    @SerializedName(value = "sub_type")
    @ColumnInfo(name = "sub_type")
    private int mSubType;
    @SerializedName(value = "publish_time")
    @ColumnInfo(name = "publish_time")
    private long mPublishTime;
    /**
     * Only the payload whose position matches mArticleType is saved, so after a load the other
     * four stay null.
     */
    @Ignore
    @SerializedName(value = "article")
    private Article mArticle;
    @Ignore
    @SerializedName(value = "video")
    private Video mVideo;
    @Ignore
    @SerializedName(value = "gif")
    private Gif mGif;
    @Ignore
    @SerializedName(value = "gallery")
    private Gallery mGallery;
    @Ignore
    @SerializedName(value = "large_images")
    private List<NewsImage> mLargeImages;
    @Ignore
    @SerializedName(value = "hot_label")
    @ColumnInfo(name = "hot_label")
    private HotLabel mHotLabel;

    /**
     * Database-only mirrors of the ignored fields above: written by encode, read back by decode,
     * and never parcelled.
     */
    @ColumnInfo(name = "images_json")
    private String mImagesJson;
    @ColumnInfo(name = "label_json")
    private String mLabelJson;
    /**
     * Its JSON shape depends on mArticleType, so changing the type of a loaded row without
     * re-encoding makes decode parse this text as the wrong class.
     */
    @ColumnInfo(name = "object_json")
    private String mObjectJson;
    @ColumnInfo(name = "hot_label_json")
    private String mHotLabelJson;
    @ColumnInfo(name = "channel_json")
    private String mChannelsJson;

    /**
     * Stored as channel_json and parcelled with writeSerializable, so it must stay an ArrayList,
     * not any List.
     */
    @Ignore
    @SerializedName(value = "channels")
    private ArrayList<Integer> mChannel; //新闻所在的频道

    @ColumnInfo(name = "save")
    private boolean mSaved = false; //是否已保存

    /**
     * Starts at -1. It is not parcelled, so a copy made from a Parcel always gets -1 back.
     */
    @ColumnInfo(name = "desktop_tab")
    private int mDesktopTag = -1; //桌面新闻频道

    @ColumnInfo(name = "read")
    private boolean mRead; //是否已读
    /**
     * Has no JSON key, so it is only set locally; it is stored and parcelled.
     */
    @ColumnInfo(name = "like_state")
    private int mLikeState;
    @SerializedName(value = "like_count")
    @ColumnInfo(name = "like_count")
    private int mLikeNum;
    @SerializedName(value = "dislike_count")
    @ColumnInfo(name = "dislike_count")
    private int mDislikeNum;
    /**
     * Local flag with no JSON key, stored in the table but not parcelled.
     */
    @ColumnInfo(name = "ad_show")
    private boolean mAdShow;
    @SerializedName(value = "partner_id")
    @ColumnInfo(name = "partner_id")
    private int mPartnerId;
    @SerializedName(value = "detail_type")
    @ColumnInfo(name = "detail_type")
    private int mDetailType;

    /**
     * Stored but not parcelled, so a copy made from a Parcel has it false.
     */
    @ColumnInfo(name = "is_desktop_ad")
    private boolean mIsDesktopAd = false;
    public static final int OPEN_TYPE_CLICK = 1;
    public static final int OPEN_TYPE_SLIDE = 2;
    /**
     * Stored but not parcelled, so a copy made from a Parcel comes back as OPEN_TYPE_CLICK.
     */
    @ColumnInfo(name = "open_type")
    private int mOpenType = OPEN_TYPE_CLICK;

    /**
     * 新闻类型:文章
     */
    public static final int ARTICLE_TYPE_ARTICLE = 1;

    /**
     * 新闻类型:视频
     */
    public static final int ARTICLE_TYPE_VIDEO = 2;

    /**
     * 新闻类型:GIF
     */
    public static final int ARTICLE_TYPE_GIF = 3;

    /**
     * 新闻类型:图片集
     */
    public static final int ARTICLE_TYPE_GALLERY = 4;

    /**
     * Has no JSON key or column name of its own and is not written to the Parcel, so a copy made
     * from a Parcel gets 0.
     */
    private int mModuleId;

    public NewsBean() {
    }

    /**
     * Serializes the ignored object fields into their JSON columns; call it before inserting or
     * updating the row.
     */
    public void encode() {
        GsonCodec codec = new GsonCodec();
        mImagesJson = codec.toJson(mImages);
        mLabelJson = codec.toJson(mLabel);
        // The array order must match the ARTICLE_TYPE constants minus one: type 1 selects mArticle
        // at index 0, and type 5 selects mLargeImages at index 4.
        Object[] objs = {mArticle, mVideo, mGif, mGallery, mLargeImages};
        // Guards the index: type 0, a negative type or a type above 5 skips the assignment, so
        // mObjectJson keeps whatever it held before rather than being cleared.
        if (mArticleType > 0 && mArticleType - 1 < objs.length) {
            mObjectJson = codec.toJson(objs[mArticleType - 1]);
        }
        mHotLabelJson = codec.toJson(mHotLabel);
        mChannelsJson = codec.toJson(mChannel);
    }

    /**
     * Inverse of encode, run after a row is read from the table. It rebuilds the ignored fields
     * from their JSON strings using the concrete types the codec needs.
     */
    public void decode() {
        GsonCodec codec = new GsonCodec();
        // An anonymous TypeToken keeps the generic element type, so the list is rebuilt as
        // NewsImage objects.
        mImages = codec.fromJson(mImagesJson, new TypeToken<ArrayList<NewsImage>>() {
        }.getType());
        mLabel = codec.fromJson(mLabelJson, Label.class);
        mChannel = codec.fromJson(mChannelsJson, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        mHotLabel = codec.fromJson(mHotLabelJson, HotLabel.class);
        // Only the payload for the stored type is rebuilt. A type outside 1 to 5 matches no case,
        // and every payload field keeps its current value.
        switch (mArticleType) {
            case ARTICLE_TYPE_ARTICLE:
                mArticle = codec.fromJson(mObjectJson, Article.class);
                break;
            case ARTICLE_TYPE_VIDEO:
                mVideo = codec.fromJson(mObjectJson, Video.class);
                break;
            case ARTICLE_TYPE_GIF:
                mGif = codec.fromJson(mObjectJson, Gif.class);
                break;
            case ARTICLE_TYPE_GALLERY:
                mGallery = codec.fromJson(mObjectJson, Gallery.class);
                break;
            case ARTICLE_TYPE_LARGE_IMAGE:
                mLargeImages = codec.fromJson(mObjectJson, new TypeToken<ArrayList<NewsImage>>() {
                }.getType());
                break;
        }
    }

    public String getNewsId() {
        return mId;
    }

    /**
     * getId/setId and getNewsId/setNewsId read and write the same mId, so either pair can be used.
     */
    public String getId() {
        return mId;
    }

    public void setNewsId(String id) {
        mId = id;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getArticleType() {
        return mArticleType;
    }

    public void setArticleType(int articleType) {
        mArticleType = articleType;
    }

    public String getArticleUrl() {
        return mArticleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        mArticleUrl = articleUrl;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public int getBuryCount() {
        return mBuryCount;
    }

    public void setBuryCount(int buryCount) {
        mBuryCount = buryCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public List<NewsImage> getImages() {
        return mImages;
    }

    public void setImages(List<NewsImage> images) {
        mImages = images;
    }

    /**
     * 是否有图片
     */
    public boolean hasImage() {
        // Returns false both when the list is null and when it is empty.
        return (mImages != null && mImages.size() > 0);
    }

    public Label getLabel() {
        return mLabel;
    }

    public void setLabel(Label label) {
        mLabel = label;
    }

    public Article getArticle() {
        return mArticle;
    }

    public void setArticle(Article article) {
        mArticle = article;
    }

    public Video getVideo() {
        return mVideo;
    }

    public Gif getGif() {
        return mGif;
    }

    public Gallery getGallery() {
        return mGallery;
    }

    public List<NewsImage> getLargeImages() {
        return mLargeImages;
    }

    public long getBehotTime() {
        return mBehotTime;
    }

    public void setBehotTime(long behotTime) {
        mBehotTime = behotTime;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public long getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(long publishTime) {
        mPublishTime = publishTime;
    }

    public String getImagesJson() {
        return mImagesJson;
    }

    public void setImagesJson(String imagesJson) {
        mImagesJson = imagesJson;
    }

    public String getLabelJson() {
        return mLabelJson;
    }

    public void setLabelJson(String labelJson) {
        mLabelJson = labelJson;
    }

    public String getObjectJson() {
        return mObjectJson;
    }

    public void setObjectJson(String objectJson) {
        mObjectJson = objectJson;
    }

    public String getHotLabelJson() {
        return mHotLabelJson;
    }

    public void setHotLabelJson(String hotLabelJson) {
        mHotLabelJson = hotLabelJson;
    }

    public String getChannelsJson() {
        return mChannelsJson;
    }

    public void setChannelsJson(String channelsJson) {
        mChannelsJson = channelsJson;
    }

    public List<Integer> getChannel() {
        return mChannel;
    }

    public String getHighlightTitle() {
        return mHighlightTitle;
    }

    public int getDesktopTag() {
        return mDesktopTag;
    }

    public void setDesktopTag(int desktopTag) {
        mDesktopTag = desktopTag;
    }

    public boolean isDesktopAd() {
        return mIsDesktopAd;
    }

    public void setIsDesktopAd(boolean desktopAd) {
        mIsDesktopAd = desktopAd;
    }

    /**
     * Writes the same mIsDesktopAd flag as setIsDesktopAd.
     */
    public void setDesktopHeadlineAd(boolean neadDisplay){
        mIsDesktopAd = neadDisplay;
    }

    public int getOpenType() {
        return mOpenType;
    }

    public void setOpenType(int openType) {
        mOpenType = openType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The no-argument form can only mark the item read; use setRead(boolean) to clear it.
     */
    public void setRead() {
        mRead = true;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public boolean isRead() {
        return mRead;
    }

    /**
     * Sets mAdShow to true only; setAdShow(boolean) can also reset it.
     */
    public void setAdShowed() { mAdShow = true; }

    public boolean isAdShow() { return mAdShow; }

    /**
     * Always returns false, whatever the item's data.
     */
    public boolean isTop() {
        return false;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        mSaved = saved;
    }

    public int getLikeState() {
        return mLikeState;
    }

    public void setLikeState(int likeState) {
        mLikeState = likeState;
    }


    public HotLabel getHotLabel() {
        return mHotLabel;
    }

    public void setHotLabel(HotLabel hotLabel) {
        mHotLabel = hotLabel;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int likeNum) {
        mLikeNum = likeNum;
    }

    public int getDislikeNum() {
        return mDislikeNum;
    }

    public void setDislikeNum(int dislikeNum) {
        mDislikeNum = dislikeNum;
    }

    public void setHighlightTitle(String highlightTitle) {
        mHighlightTitle = highlightTitle;
    }

    public void setAdShow(boolean adShow) {
        mAdShow = adShow;
    }

    public int getPartnerId() {
        return mPartnerId;
    }

    public int getDetailType() {
        return mDetailType;
    }

    public void setPartnerId(int partnerId) {
        mPartnerId = partnerId;
    }

    public void setDetailType(int detailType) {
        mDetailType = detailType;
    }

    public List<NewsImage> getRawImages() {
        return mRawImages;
    }

    public void setRawImages(List<NewsImage> rawImages) {
        mRawImages = rawImages;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value. The fields that are not parcelled keep their declared defaults.
     */
    protected NewsBean(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mArticleType = in.readInt();
        mArticleUrl = in.readString();
        mSource = in.readString();
        // Uses NewsImage.CREATOR to rebuild each element, pairing with writeTypedList on the
        // writing side.
        mImages = in.createTypedArrayList(NewsImage.CREATOR);
        mLabel = in.readParcelable(Label.class.getClassLoader());
        mArticle = in.readParcelable(Article.class.getClassLoader());
        mVideo = in.readParcelable(Video.class.getClassLoader());
        mGif = in.readParcelable(Gif.class.getClassLoader());
        mGallery = in.readParcelable(Gallery.class.getClassLoader());
        mLargeImages = in.createTypedArrayList(NewsImage.CREATOR);
        mHotLabel = in.readParcelable(HotLabel.class.getClassLoader());
        // Booleans travel as ints: 1 means read, and any other value means not read.
        mRead = in.readInt() == 1;
        mBehotTime = in.readLong();
        mSubType = in.readInt();
        mPublishTime = in.readLong();
        // Unchecked cast: it relies on writeToParcel having written an ArrayList of Integer in
        // this slot.
        mChannel = (ArrayList<Integer>) in.readSerializable();
        mLikeState = in.readInt();
        mLikeNum = in.readInt();
        mDislikeNum = in.readInt();
        mPartnerId = in.readInt();
        mDetailType = in.readInt();
        mBuryCount = in.readInt();
        mCommentCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the Parcel constructor reads back
        // field for field.
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeInt(mArticleType);
        dest.writeString(mArticleUrl);
        dest.writeString(mSource);
        dest.writeTypedList(mImages);
        dest.writeParcelable(mLabel, flags);
        dest.writeParcelable(mArticle, flags);
        dest.writeParcelable(mVideo, flags);
        dest.writeParcelable(mGif, flags);
        dest.writeParcelable(mGallery, flags);
        dest.writeTypedList(mLargeImages);
        dest.writeParcelable(mHotLabel, flags);
        dest.writeInt(mRead ? 1 : 0);
        dest.writeLong(mBehotTime);
        dest.writeInt(mSubType);
        dest.writeLong(mPublishTime);
        dest.writeSerializable(mChannel);
        dest.writeInt(mLikeState);
        dest.writeInt(mLikeNum);
        dest.writeInt(mDislikeNum);
        dest.writeInt(mPartnerId);
        dest.writeInt(mDetailType);
        dest.writeInt(mBuryCount);
        dest.writeInt(mCommentCount);
    }

    /**
     * Lets Android rebuild NewsBean objects and arrays of them from a Parcel through the protected
     * constructor.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            return new NewsBean(in);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };
}
