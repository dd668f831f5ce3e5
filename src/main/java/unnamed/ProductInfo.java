/*
 * Holds the identity and attribution values a notification feature needs and persists them to the
 * "notification_sdk_product_info" preferences file. Instances come only from the two static
 * factories: createFromConfig reads ids from AdConfig, while the deprecated createFromProduct
 * takes them from a ProductId or, given null, reloads the last saved record. Each construction
 * that does not reload overwrites the stored record synchronously, so a later null-product reload
 * sees the most recent one. getInstallDays and isKeyboardStatisticEnabled derive answers from the
 * stored fields.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.commerce.ad.AdConfig;

/**保存推送所需的数据
 */
public class ProductInfo {
	// 商品customerId
	private String cid;
	// 产品统计识别id
	private String statisticCid;
	// 用户激活安装商品时间
	private long installTimeMillis;
	// 数据来源渠道
	private String dataChannel;
	// 渠道号
	private String channel;
	// 入口id
	private String entranceId;
	// 计费渠道ID
	private String buyChannel;
	// 用户的来源
	private int userFrom = Integer.MIN_VALUE;
	// 是否为升级用户
	private boolean upgradeUser = false;
	
	/**
	 * productId为空时从本地读取已保存的信息
	 * */
	@Deprecated
	private  ProductInfo(Context context, ProductId productId, long installTimeMillis, String dataChannel, String channel, String entranceId, String buyChannel, int userFrom, boolean upgradeUser) {
		// A null product means restore: fields come from preferences and nothing is written back.
		// With a null context as well, fields keep their initializers (userFrom Integer.MIN_VALUE,
		// upgradeUser false, install time 0, strings null).
		if(productId == null) {
			loadProductInfo(context);
		} else {
			cid = productId.getCid();
			this.installTimeMillis = installTimeMillis;
			// Empty or null values fall back to "1", "200" and "1", the same defaults
			// loadProductInfo uses for missing keys; buyChannel has no default.
			this.dataChannel = TextUtils.isEmpty(dataChannel) ? "1" : dataChannel;
			this.channel = TextUtils.isEmpty(channel) ? "200" : channel;
			this.entranceId = TextUtils.isEmpty(entranceId) ? "1" : entranceId;
			this.buyChannel = buyChannel;
			this.userFrom = userFrom;
			this.upgradeUser = upgradeUser;
			statisticCid = productId.getStatisticCid();
			
			saveProductInfo(context);
		}
		
	}
	
	private ProductInfo(Context context, String cid, String statisticCid, long installTimeMillis, String dataChannel, String channel, String entranceId, String buyChannel, int userFrom, boolean upgradeUser) {

		this.cid = cid;
		this.installTimeMillis = installTimeMillis;
		this.dataChannel = TextUtils.isEmpty(dataChannel) ? "1" : dataChannel;
		this.channel = TextUtils.isEmpty(channel) ? "200" : channel;
		this.entranceId = TextUtils.isEmpty(entranceId) ? "1" : entranceId;
		this.buyChannel = buyChannel;
		this.userFrom = userFrom;
		this.upgradeUser = upgradeUser;
		this.statisticCid = statisticCid;
		saveProductInfo(context);
	}
	
	public static ProductInfo createFromConfig(Context context, long installTimeMillis, String channel, String buyChannel, int userFrom, boolean upgradeUser, String entranceId) {
		ProductInfo productInfo;
		AdConfig config = AdConfig.getInstance(context);
		String cid, dataChannel, statisticCid;
		try {
			cid = config.getString("cfg_notificationsdk_cid");
			dataChannel = config.getString("cfg_notificationsdk_data_channel");
			// The caller's entrance id wins; the configured one is used only when the argument is
			// empty, and if that is empty too the constructor falls back to "1".
			if (TextUtils.isEmpty(entranceId)) {
				entranceId = config.getString("cfg_notificationsdk_entrance_id");
			}
			statisticCid = config.getString("cfg_notificationsdk_statistic_id_105");
		} catch (Throwable e) {
			throw e;
		}
		
		// All config reads finish before construction, so if any of them throws, nothing is saved
		// and the exception reaches the caller.
		productInfo = new ProductInfo(context, cid, statisticCid, installTimeMillis, dataChannel, channel, entranceId, buyChannel, userFrom, upgradeUser);
		
		return productInfo;
	}
	
	@Deprecated
	public static ProductInfo createFromProduct(Context context, ProductId prodId, long installTimeMillis, String dataChannel, String channel, String entranceId, String buyChannel, int userFrom, boolean upgradeUser) {
		ProductInfo productInfo = new ProductInfo(context, prodId, installTimeMillis, dataChannel, channel, entranceId, buyChannel, userFrom, upgradeUser);
		
		return productInfo;
	}
	
	public long getInstallTimeMillis() {
		return installTimeMillis;
	}	
	
	/***
	 * @return 安装时间到当前的天数，至少为1
	 */
	public long getInstallDays() {
		// Returns whole elapsed days plus one: installed 36 hours ago gives 129,600,000 /
		// 86,400,000 = 1 after integer division, so 2; an install time equal to or after now
		// returns 1.
		long duration = System.currentTimeMillis() - installTimeMillis;
		if (duration > 0) {
			return TimeUtils.daysBetween(System.currentTimeMillis(), installTimeMillis) + 1;
		} 
		return 1;
	}
	
	public String getDataChannel() {
		return dataChannel;
	}
	public String getEntranceId() {
		return entranceId;
	}

	public String getBuyChannel() {
		return buyChannel;
	}

	public int getUserFrom() {
		return userFrom;
	}
	
	public boolean isUpgradeUser() {
		return upgradeUser;
	}
	
	public String getStatisticCid() {
		return statisticCid;
	}
	

	/**
	 * 检查是否为开启统计
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkKeyboardStatistic(Context context) {
		return isKeyboardStatisticEnabled(context);
	}

	/**
	 * 判断是否需要打开键盘的统计
	 *
	 * @return true 则打开键盘全局上传， 否则不打开
	 */
	public boolean isKeyboardStatisticEnabled(Context context) {
		boolean isEnable = false;
		// getIdentifier returns 0 when the integer resource is absent; a present resource
		// overrides the cid rule, and any non-zero value enables statistics.
		int id = context.getResources().getIdentifier("cfg_commerce_keyboard_new_statistic", "integer", context.getPackageName());
		// 仅在未配置该资源时按cid判断
		if (id == 0) {
			try {
				// By precedence the "53" test sits outside the empty check, which leaves the
				// result unchanged since equals on an empty or null cid is false; cids 4, 9, 31,
				// 39 and 53 enable.
				if (!TextUtils.isEmpty(cid) && ("4".equals(cid) || "9".equals(cid) || "31".equals(this.cid) || "39".equals(cid))
						|| "53".equals(this.cid)) {
					isEnable = true;
				} else {
					isEnable = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isEnable = context.getResources().getInteger(id) != 0;
		}
		return isEnable;
	}
	
	private void saveProductInfo(Context context) {
		if (context != null) {
			// Keys here must match those read in loadProductInfo; commit writes synchronously on
			// the caller's thread, and a null context skips persistence while the instance still
			// holds the values.
			SharedPreferences config = context.getSharedPreferences("notification_sdk_product_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = config.edit();
			
			editor.putString("cid", cid);
			editor.putLong("installTimeMillis", installTimeMillis);
			editor.putString("dataChannel", dataChannel);
			editor.putString("channel", channel);
			editor.putString("entranceId", entranceId);
			editor.putString("buyChannel", buyChannel);
			editor.putInt("userFrom", userFrom);
			editor.putBoolean("isUpgradeUser", upgradeUser);
			editor.putString("statisticCid", statisticCid);
			
			editor.commit();
		}
	}
	
	private void loadProductInfo(Context context) {
		if (context != null) {
			SharedPreferences config = context.getSharedPreferences("notification_sdk_product_info", Context.MODE_PRIVATE);
			cid = config.getString("cid", "");
			// A missing install time defaults to now, so getInstallDays reports 1; the upgrade
			// flag and statistic cid default to their current field values, false and null on this
			// path.
			installTimeMillis = config.getLong("installTimeMillis", System.currentTimeMillis());
			dataChannel = config.getString("dataChannel", "1");
			channel = config.getString("channel", "200");
			entranceId = config.getString("entranceId", "1");
			buyChannel = config.getString("buyChannel", null);
			userFrom = config.getInt("userFrom", Integer.MIN_VALUE);
			upgradeUser = config.getBoolean("isUpgradeUser", upgradeUser);
			statisticCid = config.getString("statisticCid", statisticCid);
		} 
	}
	
	@Override
	public String toString() {
		// Includes getInstallDays, so the text changes with the current time.
		return "ProductInfo{"
				+ "mBuyChannel='" + buyChannel + '\''
				+ ", mCid='" + cid + '\'' 
				+ ", mInstallTimeMillis=" + installTimeMillis
				+ ", mCdays=" + getInstallDays()
				+ ", mDataChannel='" + dataChannel + '\''
				+ ", mUserFrom='" + userFrom + '\''
				+ ", mChannel='" + channel + '\''
				+ ", mEntranceId='" + entranceId + '\''
				+ ", mIsUpgradeUser='" + upgradeUser + '\''
				+ ", mStatisticProductId='" + statisticCid + '\''
				+ '}';
	}
}
