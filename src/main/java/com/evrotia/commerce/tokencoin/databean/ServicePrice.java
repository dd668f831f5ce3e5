/*
 * Pairs a service id and ad position with a price and its unit (integral, diamond or money), and
 * carries them as a Parcelable.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePrice implements Parcelable {

	public static final int SERVICE_ID_GOSMS_VIP = 2; // GoSMS会员
	public static final int SERVICE_ID_THEME = 1; // 主题
	public static final int SERVICE_ID_GOWEATHER_PRIME = 5; // GoWeather高级版

	public static final int PRICE_TYPE_INTEGRAL = 1;// 价格单位是积分
	public static final int PRICE_TYPE_DIAMOND = 2;// 价格单位是钻石
	public static final int PRICE_TYPE_MONEY = 3;// 价格单位是钱

	/**
	 * Parameter order differs from field order: new ServicePrice(SERVICE_ID_THEME, 12, 100,
	 * PRICE_TYPE_INTEGRAL) sets service 1, ad position 12 and price 100.0 in integral units.
	 */
	public ServicePrice(int serviceId, int adPosition, double price, int priceType) {
		mServiceId = serviceId;
		mPrice = price;
		mPriceType = priceType;
		mAdPosition = adPosition;
	}

	/** 服务ID */
	public int mServiceId;
	/** 价格 */
	public double mPrice;
	/** 单位 */
	public int mPriceType;

	/** 服务的广告位ID */
	public int mAdPosition;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order (service id, price, unit, ad position) is the parcel format that the Parcel
	 * constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mServiceId);
		out.writeDouble(mPrice);
		out.writeInt(mPriceType);
		out.writeInt(mAdPosition);
	}

	/**
	 * Omits the ad position.
	 */
	@Override
	public String toString() {
		return String.format("{[ServicePrice] mServiceId:%d, mPrice:%f, mPriceType:%d}",
				mServiceId, mPrice, mPriceType);
	}
	
	public static final Parcelable.Creator<ServicePrice> CREATOR = new Parcelable.Creator<ServicePrice>() {
		public ServicePrice createFromParcel(Parcel in) {
			return new ServicePrice(in);
		}

		public ServicePrice[] newArray(int size) {
			return new ServicePrice[size];
		}
	};

	public ServicePrice(Parcel in) {
		mServiceId = in.readInt();
		mPrice = in.readDouble();
		mPriceType = in.readInt();
		mAdPosition = in.readInt();
	}
}
