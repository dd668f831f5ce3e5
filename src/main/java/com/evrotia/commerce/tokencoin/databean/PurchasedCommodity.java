/*
 * Represents the purchase state of one commodity: its id, status, days value, transaction id and
 * operation time. Lists are built from a server data object keyed by commodity id (parse) or by
 * transaction id (parseForTransId), or from CommodityInfo entries that have no state yet
 * (createFromCommoditys). Instances are Parcelable.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.jb.ga0.commerce.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedCommodity implements Parcelable {

	public final static int STATUS_INVALID = 0;
	public final static int STATUS_VALID = 1;

	/** 商品地图服务ID */
	public long mMapId;

	public String mCommodityId;

	/** 商品状态：0：失效， 1：己购 */
	public int mStatus;

	/** 时间状态 */
	public int mDays;

	/** 交易ID */
	public String mTransId;

	/** 操作时间 */
	public long mOpTime;

	public PurchasedCommodity() {
	}

	/**
	 * Only STATUS_VALID (1) counts as purchased; 0 or any other status returns false.
	 */
	public boolean isPurchased() {
		return mStatus == STATUS_VALID;
	}

	/**
	 * 解析服务器返回的已购买商品信息
	 * @param jsonObject data节点
	 * @param commodityIden 需要查询的商品列表
	 * @return
	 */
	public static List<PurchasedCommodity> parse(JSONObject jsonObject,
			List<String> commodityIden) {
		// Both arguments must be non-null. Each requested id is looked up as a child object, and
		// ids with no entry are skipped, so the result can be shorter than the request. For
		// example, requesting [a, b] against {"a":{"status":1,"tdays":30}} gives one entry, for a.
		int size = commodityIden.size();
		List<PurchasedCommodity> purchasedList = new ArrayList<PurchasedCommodity>();
		try {
			for (int i = 0; i < size; i++) {
				JSONObject commodityJson = jsonObject.optJSONObject(commodityIden.get(i));
				if (commodityJson != null) {
					PurchasedCommodity commodityBean = new PurchasedCommodity();
					commodityBean.mCommodityId = commodityIden.get(i);
					commodityBean.mStatus = commodityJson.getInt("status");
					commodityBean.mDays = commodityJson.getInt("tdays");
					purchasedList.add(commodityBean);
				}
			}
		} catch (JSONException e) {
			LogUtils.e("tokencoin", "PurchasedCommodity::parse-->", e);
		}

		return purchasedList;
	}

	/**
	 * 解析服务器返回的已购买商品信息
	 * @param jsonObject data节点
	 * @param transactionIds 需要查询的交易ID列表
	 * @return
	 */
	public static List<PurchasedCommodity> parseForTransId(JSONObject jsonObject,
			List<String> transactionIds) {
		int size = transactionIds.size();
		List<PurchasedCommodity> purchasedList = new ArrayList<PurchasedCommodity>();
		try {
			for (int i = 0; i < size; i++) {
				// Keys are transaction ids here. The commodity id and opTime come from inside each
				// child and default to an empty string and 0, while status and tdays are required
				// as in parse.
				JSONObject commodityJson = jsonObject.optJSONObject(transactionIds.get(i));
				if (commodityJson != null) {
					PurchasedCommodity commodityBean = new PurchasedCommodity();
					commodityBean.mTransId = transactionIds.get(i);
					commodityBean.mCommodityId = commodityJson.optString("commodityId");
					commodityBean.mStatus = commodityJson.getInt("status");
					commodityBean.mDays = commodityJson.getInt("tdays");
					commodityBean.mOpTime = commodityJson.optLong("opTime");
					purchasedList.add(commodityBean);
				}
			}
		} catch (JSONException e) {
			LogUtils.e("tokencoin", "PurchasedCommodity::parse-->", e);
		}

		return purchasedList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * mMapId is not written, so it reads back as zero; the Parcel constructor must keep this read
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mStatus);
		out.writeInt(mDays);
		out.writeString(mCommodityId);
		out.writeString(mTransId);
		out.writeLong(mOpTime);
	}

	public static final Parcelable.Creator<PurchasedCommodity> CREATOR = new Parcelable.Creator<PurchasedCommodity>() {
		public PurchasedCommodity createFromParcel(Parcel in) {
			return new PurchasedCommodity(in);
		}

		public PurchasedCommodity[] newArray(int size) {
			return new PurchasedCommodity[size];
		}
	};

	public PurchasedCommodity(Parcel in) {
		mStatus = in.readInt();
		mDays = in.readInt();
		mCommodityId = in.readString();
		mTransId = in.readString();
		mOpTime = in.readLong();
	}

	/**
	 * Copies only the map id and commodity id; status stays 0 (STATUS_INVALID), so isPurchased is
	 * false for every entry.
	 */
	public static List<PurchasedCommodity> createFromCommoditys(List<CommodityInfo> commoditylist) {
		int size = commoditylist.size();
		List<PurchasedCommodity> purchasedList = new ArrayList<PurchasedCommodity>();
		for (int i = 0; i < size; i++) {
			PurchasedCommodity commodityBean = new PurchasedCommodity();
			commodityBean.mMapId = commoditylist.get(i).mMapId;
			commodityBean.mCommodityId = commoditylist.get(i).mCommodityId;
			purchasedList.add(commodityBean);
		}

		return purchasedList;
	}
}
