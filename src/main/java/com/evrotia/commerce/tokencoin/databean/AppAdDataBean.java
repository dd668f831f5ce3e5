/*
 * Describes one app advertisement entry: its position and map ids, package and app name, points
 * offered, download count, icon, banner and target URLs, and related scoring and operation data.
 * Instances move between components as a Parcelable and are stored as JSON through toDbJSON and
 * fromDbJSON, which share one set of key names. The parcel form carries all sixteen fields, while
 * the JSON form carries all but the banner URL, so after a JSON round trip mBannerUrl is null.
 * Adding a field means updating writeToParcel, the Parcel constructor and both JSON methods
 * together.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jb.ga0.commerce.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdDataBean implements Parcelable {

	private int mAdvPosid;
	private int mMapid;
	private String mPkgName;
	/** 应用名称 */
	private String mAppName;
	/** 可得积分 */
	private int mIntegral;
	/** 下载量 */
	private String mDownCount;
	/**
	 * 直接跳转目标市场 0: 默认，跳转地址
	 * 1:GP下载
	 */
	private int mPreClick;

	private String mIconUrl;
	/** 是否需要计算激活码 0：不用 1：需要 */
	private int mNeedUA;
	/** 目标地址（mPreClick为0时，跳转地址） */
	private String mTargetUrl;

	private String mBannerUrl;
	private String mSize;

	private String mCorpId;
	private double mScore;
	private String mOperInfo;

	private String mTransactionIden;

	public AppAdDataBean() {
	}

	/**
	 * Sets only the five display-related fields; all others keep their defaults (zero or null)
	 * until their setters run.
	 */
	public AppAdDataBean(String appName, String pkgName, int integral, int mapId, String iconUrl) {
		mPkgName = pkgName;
		mIntegral = integral;
		mMapid = mapId;
		mIconUrl = iconUrl;
		mAppName = appName;
	}

	public double getScore() {
		return mScore;
	}

	public void setScore(double mScore) {
		this.mScore = mScore;
	}

	public String getCorpId() {
		return mCorpId;
	}

	public void setCorpId(String mCorpId) {
		this.mCorpId = mCorpId;
	}

	public int getMapid() {
		return mMapid;
	}

	public void setMapid(int mapid) {
		this.mMapid = mapid;
	}

	public int getPreClick() {
		return mPreClick;
	}

	public void setPreClick(int preClick) {
		this.mPreClick = preClick;
	}

	public int getIntegral() {
		return mIntegral;
	}

	public void setIntegral(int integral) {
		this.mIntegral = integral;
	}

	public String getDownloadCount() {
		return mDownCount;
	}

	public void setDownloadCount(String downCount) {
		this.mDownCount = downCount;
	}

	public int getNeedUA() {
		return mNeedUA;
	}

	public void setNeedUA(int needUA) {
		this.mNeedUA = needUA;
	}

	public String getPackageName() {
		return mPkgName;
	}

	public void setPackageName(String pkgName) {
		this.mPkgName = pkgName;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.mTargetUrl = targetUrl;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.mBannerUrl = bannerUrl;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String sz) {
		this.mSize = sz;
	}

	public int getAdvPosid() {
		return mAdvPosid;
	}

	public void setAdvPosid(int advPosid) {
		this.mAdvPosid = advPosid;
	}

	public String getOperInfo() {
		return mOperInfo;
	}

	public void setOperInfo(String operInfo) {
		this.mOperInfo = operInfo;
	}

	public String getTransactionIden() {
		return mTransactionIden;
	}

	public void setTransactionIden(String transactionIden) {
		this.mTransactionIden = transactionIden;
	}

	/**
	 * Prints only six of the fields; score uses %f, so 3.0 shows as 3.000000.
	 */
	@Override
	public String toString() {
		return String.format("{[AppAdDataBean] mAdvPosid:%d, mMapid:%d, mAppName:%s, "
				+ "mPkgName:%s, mTargetUrl:%s, mScore:%f}", mAdvPosid, mMapid, mAppName, mPkgName,
				mTargetUrl, mScore);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here (position id, map id, package, score, corp id, and so on) is the parcel
	 * format and differs from the declaration order; the Parcel constructor below reads it back in
	 * the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mAdvPosid);
		out.writeInt(mMapid);
		out.writeString(mPkgName);
		out.writeDouble(mScore);
		out.writeString(mCorpId);
		out.writeInt(mPreClick);
		out.writeInt(mIntegral);
		out.writeString(mDownCount);
		out.writeInt(mNeedUA);
		out.writeString(mTargetUrl);
		out.writeString(mAppName);
		out.writeString(mIconUrl);
		out.writeString(mBannerUrl);
		out.writeString(mSize);
		out.writeString(mOperInfo);
		out.writeString(mTransactionIden);
	}

	public static final Parcelable.Creator<AppAdDataBean> CREATOR = new Parcelable.Creator<AppAdDataBean>() {
		public AppAdDataBean createFromParcel(Parcel in) {
			return new AppAdDataBean(in);
		}

		public AppAdDataBean[] newArray(int size) {
			return new AppAdDataBean[size];
		}
	};

	/**
	 * Must read each value with the same type and in the same order as writeToParcel; a mismatch,
	 * such as reading a double where an int was written, shifts every later field.
	 */
	public AppAdDataBean(Parcel in) {
		mAdvPosid = in.readInt();
		mMapid = in.readInt();
		mPkgName = in.readString();
		mScore = in.readDouble();
		mCorpId = in.readString();
		mPreClick = in.readInt();
		mIntegral = in.readInt();
		mDownCount = in.readString();
		mNeedUA = in.readInt();
		mTargetUrl = in.readString();
		mAppName = in.readString();
		mIconUrl = in.readString();
		mBannerUrl = in.readString();
		mSize = in.readString();
		mOperInfo = in.readString();
		mTransactionIden = in.readString();
	}

	/**
	 * Returns null for a null input. Each missing key falls back to a default instead of failing:
	 * zero for the int fields, an empty string for most strings, "0" for the download count, "--"
	 * for the size and 3.0 for the score. For example, an object holding only {"mapid": 7} yields
	 * map id 7, score 3.0 and size "--". The banner URL is not read here.
	 */
	public static AppAdDataBean fromDbJSON(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		AppAdDataBean appAdDataBean = new AppAdDataBean();
		appAdDataBean.setAdvPosid(jsonObject.optInt("advposid", 0));
		appAdDataBean.setMapid(jsonObject.optInt("mapid", 0));
		appAdDataBean.setPackageName(jsonObject.optString("packageName", ""));
		appAdDataBean.setAppName(jsonObject.optString("appName", ""));
		appAdDataBean.setIntegral(jsonObject.optInt("integral", 0));
		appAdDataBean.setDownloadCount(jsonObject.optString("downloadCount", "0"));
		appAdDataBean.setPreClick(jsonObject.optInt("preClick", 0));
		appAdDataBean.setIconUrl(jsonObject.optString("iconUrl", ""));
		appAdDataBean.setNeedUA(jsonObject.optInt("needUA", 0));
		appAdDataBean.setTargetUrl(jsonObject.optString("targetUrl", ""));
		appAdDataBean.setSize(jsonObject.optString("size", "--"));
		appAdDataBean.setCorpId(jsonObject.optString("corpId", ""));
		appAdDataBean.setScore(jsonObject.optDouble("score", 3d));
		appAdDataBean.setOperInfo(jsonObject.optString("operInfo", ""));
		appAdDataBean.setTransactionIden(jsonObject.optString("transactionIden", ""));

		return appAdDataBean;
	}

	/**
	 * Writes under the same keys that fromDbJSON reads. A null string field is dropped, since
	 * org.json put removes the key for a null value, and fromDbJSON then restores its default.
	 */
	public JSONObject toDbJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("advposid", mAdvPosid);
			jsonObject.put("mapid", mMapid);
			jsonObject.put("packageName", mPkgName);
			jsonObject.put("appName", mAppName);
			jsonObject.put("integral", mIntegral);
			jsonObject.put("downloadCount", mDownCount);
			jsonObject.put("preClick", mPreClick);
			jsonObject.put("iconUrl", mIconUrl);
			jsonObject.put("needUA", mNeedUA);
			jsonObject.put("targetUrl", mTargetUrl);
			jsonObject.put("size", mSize);
			jsonObject.put("corpId", mCorpId);
			jsonObject.put("score", mScore);
			jsonObject.put("operInfo", mOperInfo);
			jsonObject.put("transactionIden", mTransactionIden);
		} catch (JSONException e) {
			LogUtils.e("tokencoin", "error-->", e);
		}

		return jsonObject;
	}
}
