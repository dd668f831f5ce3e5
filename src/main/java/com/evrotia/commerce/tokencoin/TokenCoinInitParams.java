/*
 * Holds the Google advertising id and account id used to initialise the token coin code, built
 * through the nested Builder and round-tripped through the encrypted preferences store. save
 * writes both values under fixed keys and load reads them back into a new instance, so the two
 * methods must keep the same key strings.
 */
package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.evrotia.commerce.tokencoin.manager.CryptPreferencesManager;
import com.evrotia.commerce.tokencoin.manager.SharePreferenceManager;

/**
 * 游戏百宝箱初始化参数类
 * 
 */
public class TokenCoinInitParams {

	/** 谷歌广告Id */
	public final String mGoogleAdId;
	/** 账户Id */
	public final String mAccountId;

	/**
	 * Copies the builder's values once; the fields are final, so an instance never changes after
	 * build.
	 */
	private TokenCoinInitParams(Builder builder) {
		mGoogleAdId = builder.mGoogleAdId;
		mAccountId = builder.mAccountId;
	}

	@Override
	public String toString() {
		return String.format("[TokenCoinInitParams: mGoogleAdId=%s, mAccountId=%s]",
				mGoogleAdId, mAccountId);
	}

	/**
	 * 保存
	 * 
	 * @param context
	 */
	public void save(Context context) {
		CryptPreferencesManager manager = SharePreferenceManager.getInstance(context).getPreferencesManager();
		manager.putString("google_ad_id", mGoogleAdId);
		// The account id is written only when TokenCoinApi.canSwitchAccountId returns true;
		// otherwise the stored value is left as it was, and load returns that earlier value.
		if (TokenCoinApi.canSwitchAccountId(context)) {
			manager.putString("INTEGRALWALL_USER_ACCOUNT", mAccountId);
		}
		manager.commit();
	}

	/**
	 * 获取存储在本地数据的初始化参数
	 * 
	 * @param context
	 * @return
	 */
	public static TokenCoinInitParams load(Context context) {
		CryptPreferencesManager manager = SharePreferenceManager.getInstance(context).getPreferencesManager();
		String googleAdId = manager.getString("google_ad_id", null);
		String accountId = manager.getString("INTEGRALWALL_USER_ACCOUNT", null);

		TokenCoinInitParams initParams = new Builder().setGoogleAdId(googleAdId)
				.setAccountId(accountId).build();
		return initParams;
	}

	/**
	 * 游戏百宝箱初始化参数Builder类
	 * 
	 */
	public static class Builder {

		/** 谷歌广告Id */
		private String mGoogleAdId;
		/** 账户Id */
		private String mAccountId;

		/**
		 * 谷歌广告ID
		 * 
		 * @param googleAdId
		 */
		public Builder setGoogleAdId(String googleAdId) {
			mGoogleAdId = googleAdId;
			return this;
		}

		/**
		 * 账户ID
		 * 
		 * @param accountId
		 * @return
		 */
		public Builder setAccountId(String accountId) {
			mAccountId = accountId;
			return this;
		}

		public TokenCoinInitParams build() {
			return new TokenCoinInitParams(this);
		}
	}

}
