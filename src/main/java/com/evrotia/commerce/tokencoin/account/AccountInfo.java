/*
 * Holds one account's email, id, integral count and diamond count, and carries them across process
 * boundaries as a Parcelable. The setters for email, id and integral log the new value under the
 * tokencoin tag; the diamond setter does not.
 */
package com.evrotia.commerce.tokencoin.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;

public class AccountInfo implements Parcelable {

	private static final String LOG_TAG = "tokencoin";

	/** 账户Email */
	private String mGmail;
	/** 账户Id */
	private String mAccountId;
	/** 钻石数量 */
	private int mDiamond = -1;
	/** 积分数量 */
	private int mIntegral = 0;

	/**
	 * Leaves diamonds at -1 and integral at 0 until the setters run.
	 */
	public AccountInfo() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: email, account id, integral, then
	 * diamond. Changing one side without the other mixes up the values.
	 */
	public AccountInfo(Parcel in) {
		mGmail = in.readString();
		mAccountId = in.readString();
		mIntegral = in.readInt();
		mDiamond = in.readInt();
	}

	/**
	 * 返回账户email
	 * 
	 * @return
	 */
	public String getGmail() {
		return mGmail;
	}

	/**
	 * 设置账户Email
	 * 
	 * @param gmail
	 */
	public void setGmail(String gmail) {
		mGmail = gmail;
		LogUtils.i(LOG_TAG, "AccountInfo::setGmail-->gmail:" + gmail);
	}

	/**
	 * 返回账户id，应用没有时返回null
	 * 
	 * @return
	 */
	public String getAccountId() {
		return mAccountId;
	}

	/**
	 * 设置账户Id
	 * 
	 * @param accountId
	 */
	public void setAccountId(String accountId) {
		mAccountId = accountId;
		LogUtils.i(LOG_TAG, "AccountInfo::setAccountId-->accountId:" + accountId);
	}

	/**
	 * 返回积分数量
	 * 
	 * @return
	 */
	public int getIntegral() {
		return mIntegral;
	}

	/**
	 * 设置积分数量
	 * 
	 * @param integral
	 */
	public void setIntegral(int integral) {
		mIntegral = integral;
		LogUtils.i(LOG_TAG, "AccountInfo::setIntegral-->integral:" + integral);
	}

	/**
	 * 返回钻石数量
	 * 
	 * @return
	 */
	public int getDiamond() {
		return mDiamond;
	}

	/**
	 * 设置钻石数量
	 * 
	 * @param diamond
	 */
	public void setDiamond(int diamond) {
		mDiamond = diamond;
	}

	public boolean isAccountIdValid() {
		// Returns true when the account id is neither null nor empty.
		return !TextUtils.isEmpty(mAccountId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the wire format; the Parcel constructor must read in exactly this
	 * sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mGmail);
		dest.writeString(mAccountId);
		dest.writeInt(mIntegral);
		dest.writeInt(mDiamond);
	}

	/**
	 * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array.
	 */
	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};
}
