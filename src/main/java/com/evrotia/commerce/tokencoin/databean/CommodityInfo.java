/*
 * Describes a purchasable commodity by id, point price, diamond count, icon and validity period in
 * days, plus its purchase state and transaction id once known. It travels between components as a
 * Parcelable, with the icon info nested as its own parcelable.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 商品信息类
 * 
 */
public class CommodityInfo implements Parcelable {

	/** 商品地图服务ID */
	public long mMapId;

	/** 商品id */
	public String mCommodityId;

	/** 积分数量 */
	public int mPoints;

	/** 钻石数量 */
	public int mDiamondNum;

	/** 商品图标信息 */
	public CommodityIconInfo mIconInfo;

	/** 设置使用时效信息，单位：day, 默认:-1 */
	public int mEffectiveTime = -1;

	private static final long serialVersionUID = 5593897237030455060L;

	/**
	 * 订单类型
	 */
	public int mType;

	/**
	 * 标记当前是否已经购买
	 */
	public boolean mIsPurchased = false;

	/**
	 * 交易ID
	 */
	public String mTransIden;

	/**
	 * 构造函数
	 * 
	 * @param commodityId
	 * @param points
	 * @param iconInfo
	 */
	public CommodityInfo(String commodityId, int points, CommodityIconInfo iconInfo) {
		// Delegates with an effective time of -1, which the four-argument constructor's doc marks
		// as permanent.
		this(commodityId, points, -1, iconInfo);
	}

	/**
	 * 构造函数
	 * 
	 * @param commodityId
	 * @param points
	 * @param effectiveTime
	 *            -1永久
	 */
	public CommodityInfo(String commodityId, int points, int effectiveTime, CommodityIconInfo iconInfo) {
		// mDiamondNum, mMapId and mType are not set here and stay zero until assigned directly.
		mCommodityId = commodityId;
		mPoints = points;
		mEffectiveTime = effectiveTime;
		mIconInfo = iconInfo;
	}

	/**
	 * 商品id是否有效
	 * 
	 * @return
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(mCommodityId);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("{[CommodityInfo] mCommodityId:%s, mPoints:%d, mIconInfo:%s}",
				mCommodityId, mPoints, mIconInfo != null ? mIconInfo.toString() : "null");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven values. mMapId and mType are not part of the parcel, so they come back as zero.
	 * The purchased flag goes out as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mCommodityId);
		out.writeInt(mPoints);
		out.writeInt(mDiamondNum);
		out.writeParcelable(mIconInfo, flags);
		out.writeInt(mEffectiveTime);
		out.writeInt(mIsPurchased ? 1 : 0);
		out.writeString(mTransIden);
	}

	public static final Parcelable.Creator<CommodityInfo> CREATOR = new Parcelable.Creator<CommodityInfo>() {
		public CommodityInfo createFromParcel(Parcel in) {
			return new CommodityInfo(in);
		}

		public CommodityInfo[] newArray(int size) {
			return new CommodityInfo[size];
		}
	};

	public CommodityInfo(Parcel in) {
		mCommodityId = in.readString();
		mPoints = in.readInt();
		mDiamondNum = in.readInt();
		// Uses CommodityIconInfo's class loader so the nested parcelable can be rebuilt; a null
		// icon written by writeParcelable reads back as null.
		mIconInfo = in.readParcelable(CommodityIconInfo.class.getClassLoader());
		mEffectiveTime = in.readInt();
		mIsPurchased = (in.readInt() == 1);
		mTransIden = in.readString();
	}
}
