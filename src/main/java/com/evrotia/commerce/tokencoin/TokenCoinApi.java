/*
 * Exposes the token-coin features as a process-wide singleton that forwards calls to a dynamically
 * loaded plugin implementation. The private constructor sets up TokenCoinDyloadProxy with a load
 * listener that only logs failures, then pushes the application context to the plugin. Most
 * methods look up the plugin through getIChargeLocker at call time and forward their arguments
 * unchanged. When it is not available, void methods do nothing and value methods return a fixed
 * default such as null, 0 or false. Because the lookup happens on each call, calls made before the
 * plugin is available are silently dropped, while later ones reach it.
 */
package com.evrotia.commerce.tokencoin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.jb.ga0.commerce.util.io.ResourcesProvider;
import com.evrotia.commerce.dyload.manager.IPluginLoadListener;
import com.evrotia.commerce.dyload.manager.IPluginReloadListener;
import com.evrotia.commerce.tokencoin.account.IAccountInfoListener;
import com.evrotia.commerce.tokencoin.account.ILoginListener;
import com.evrotia.commerce.tokencoin.account.IPurchasedCommodityRequestListener;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.dyload.ITokenCoin;
import com.evrotia.commerce.tokencoin.dyload.TokenCoinDyloadProxy;
import com.evrotia.commerce.tokencoin.http.IServicePriceQueryListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IAppAdsDataListener;
import com.evrotia.commerce.tokencoin.integralwall.IAwardInfo;
import com.evrotia.commerce.tokencoin.integralwall.IIntegralPurchaseListener;

import java.util.List;

public class TokenCoinApi extends ITokenCoin implements IPluginLoadListener, IPluginReloadListener {

	/**
	 * Created once by getInstance; the Context given on the first call is the one used, and
	 * contexts passed by later callers are ignored.
	 */
	private static TokenCoinApi sInstance;
	private Context mContext;
	/**
	 * 单例模式
	 */
	public static TokenCoinApi getInstance(Context context) {
		// Checked once without the lock and again inside it, so two threads that race on the first
		// call still create only one instance.
		if (null == sInstance) {
			synchronized (TokenCoinApi.class) {
				if (null == sInstance) {
					sInstance = new TokenCoinApi(context);
				}
			}
		}
		return sInstance;
	}

	private TokenCoinApi(Context context) {
		// Stores the application context rather than the argument, so an Activity passed to
		// getInstance is not kept by the singleton.
		mContext = context.getApplicationContext();
		//插件加载监听
		IPluginLoadListener iLoadListener = new IPluginLoadListener() {
			@Override
			public void onSdcardPluginFileError(String pluginName, int errorCode, String errorMsg) {
			}

			@Override
			public void onPluginLoadStart(String pluginName) {
			}

			@Override
			public void onPluginLoadSuccess(String pluginName) {
			}

			@Override
			public void onPluginLoadFailed(String pluginName, int errorCode, String errorMsg) {
				// 插件加载失败的错误处理
				Log.e("tokencoin", pluginName + " " + errorMsg);
			}

			@Override
			public void onAutoLoadPluginsStart() {
			}

			@Override
			public void onAutoLoadPluginsFinish() {
			}

		};
		// Runs before setContext so the proxy is set up when setContext asks it for the plugin;
		// the third argument is passed as null.
		TokenCoinDyloadProxy.getInstance().init(mContext, iLoadListener,null);
		setContext(mContext);
	}

	@Override
	public void setContext(Context context) {
		// Nothing is stored in this class; if the plugin is not available at this moment, the
		// context is not remembered for later.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setContext(context);
		}
	}

	@Override
	public void init(TokenCoinInitParams params) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.init(params);
		}
	}

	@Override
	public void setDebugMode() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setDebugMode();
		}
	}

	/**
	 * 是否支持充值锁
	 */
	@Override
	public boolean isAvailable() {
		// Below API level 14 the answer is false even when a plugin is loaded, and the plugin is
		// not consulted.
		if (Build.VERSION.SDK_INT < 14) { // 充值锁只支持4.0以上的
			return false;
		}

		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.isAvailable();
		}

		// With no plugin loaded, the feature is still reported as available, while isInited
		// reports false in the same situation.
		return true;
	}

	/**
	 * 是否能够切换AccoutId（根据配置中的参数 cfg_tokencoin_use_gmail_as_account）
	 */
	public static boolean canSwitchAccountId(Context context) {
		boolean result = false;
		ResourcesProvider resourcesProvider = ResourcesProvider.getInstance(context);
		try {
			result = !resourcesProvider.getBoolean("cfg_tokencoin_use_gmail_as_account");
		} catch (Throwable e) {

		}
		return result;
	}

	/**
	 * 插件是否初始化成功
	 */
	@Override
	public boolean isInited() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.isInited();
		}

		// false here means the plugin is not available; when it is, the plugin's own
		// initialisation state is returned.
		return false;
	}

	@Override
	public void setGoogleAdId(String googleAdId) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setGoogleAdId(googleAdId);
		}
	}

	@Override
	public void setIsShowGPFloatWindow(boolean isShow) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setIsShowGPFloatWindow(isShow);
		}
	}

	@Override
	public String getAccountGmail() {
		// Returns null without consulting the plugin, whether or not it is loaded;
		// getAccountGmailForMutiProcess below behaves the same.
		return null;
	}

	@Override
	public String getAccountId() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.getAccountId();
		}

		// null means either no plugin or a null ID from the plugin; callers cannot tell the two
		// apart.
		return null;
	}

	@Override
	public String getAccountGmailForMutiProcess(Context context) {
		return null;
	}

	@Override
	public void switchAccount(String accountIdForMutliProcess) {

	}

	@Override
	public void swtichAccoutId(String accountId) {
		// Forwards the new ID to the plugin; switchAccount above has an empty body and does not
		// reach the plugin.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.swtichAccoutId(accountId);
		}
	}

	/**
	 * 添加账号信息监听
	 */
	@Override
	public void addAccountInfoListener(IAccountInfoListener listener) {
		// With no plugin, the listener is not registered anywhere and is not kept for later, so it
		// must be added again once the plugin is available.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.addAccountInfoListener(listener);
		}
	}

	/**
	 * 移除账号信息监听
	 */
	@Override
	public void removeAccountInfoListener(IAccountInfoListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.removeAccountInfoListener(listener);
		}
	}

	// ///////////////////查询服务器Token币接口-开始///////////////////////////////
	// 查询Token币接口
	@Override
	public void queryServicePrice(int[] commodityCodes, int[] catelogys, IServicePriceQueryListener listener) {

		// Both arrays are passed through unchecked; with no plugin the listener is never called.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.queryServicePrice(commodityCodes, catelogys, listener);
		}
	}

	// ///////////////////查询服务器Token币接口-结束///////////////////////////////

	// ///////////////////查询当前账号id对商品是否已购买接口关于接口-开始///////////////////////////////

	/**
	 * 查询商品(不经过服务器)
	 * 
	 * @param isquerySubscribe
	 *            ：true 为查询订阅 ，false为查询商品
	 */
	@Override
	public void queryCommoditysIsPuchased(Activity activity, List<String> list, boolean isquerySubscribe, IPurchasedCommodityRequestListener listener) {
		// isquerySubscribe is only forwarded; this class does not choose between subscription and
		// product queries.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.queryCommoditysIsPuchased(activity, list, isquerySubscribe, listener);
		}
	}

	/**
	 * 查询商品是否已被购买(经过服务器-推荐使用)
	 */
	@Override
	public void queryCommoditysIsPuchasedByTrans(Activity activity, List<String> list, IPurchasedCommodityRequestListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.queryCommoditysIsPuchasedByTrans(activity, list, listener);
		}
	}

	// ///////////////////查询当前账号id对商品是否已购买接口关于接口-结束///////////////////////////////

	// ///////////////////Token币支付相关接口-开始///////////////////////////////

	/**
	 * 获取用户当前积分
	 */
	@Override
	public int getUserIntegral() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.getUserIntegral();
		}

		// 0 is returned when the plugin is absent, which looks the same as a real balance of zero.
		return 0;
	}

	/**
	 * 加载用户当前积分
	 */
	@Override
	public void loadUserIntegral(ILoadCoinListener listener) {
		// When the plugin is absent the listener receives no callback at all, so callers waiting
		// on it get neither success nor failure. The same holds for every listener-taking method
		// in this class.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.loadUserIntegral(listener);
		}
	}

	/**
	 * 判断积分是否满足消费
	 */
	@Override
	public boolean isIntegralEnough(int integral) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.isIntegralEnough(integral);
		}

		// With no plugin, any requested amount is reported as not enough, including 0.
		return false;
	}

	/**
	 * 购买商品
	 * 
	 * @return 返回订单uuid
	 */
	@Override
	public String purchaseCommodityI(CommodityInfo commodityInfo, IIntegralPurchaseListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.purchaseCommodityI(commodityInfo, listener);
		}

		// A null order uuid means the plugin was absent and no purchase was started; the listener
		// is not invoked in that case.
		return null;
	}

	/**
	 * 赠送用户Token币
	 */
	@Override
	public void increaseIntegralForGift(final int giftSize, final String orderID, final IIntegralOperationListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// giftSize and orderID are forwarded unchanged; no range or duplicate-order check
			// happens in this class.
			iTokenCoin.increaseIntegralForGift(giftSize, orderID, listener);
		}
	}

	/**
	 * 增加Token币数量
	 */
	@Override
	public void increaseIntegral(final int payType, final String orderID, final IIntegralOperationListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.increaseIntegral(payType, orderID, listener);
		}
	}

	/**
	 * 登陆
	 * 
	 * @param toast
	 *            是否要弹提示
	 */
	@Override
	public void login(boolean toast, Activity activity, boolean forceGmailAccount, ILoginListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.login(toast, activity, forceGmailAccount, listener);
		}
	}

	/**
	 * 打开Token币赠送界面
	 * 
	 * @param payType
	 *            参考ITokenCoin的 PAYTYPE_XXX 值
	 * @param commodityInfo
	 *            消耗型商品信息
	 */
	@Override
	public void openIntegralwall(final Context context, final int payType,
			final CommodityInfo commodityInfo, final IIntegralPurchaseListener commodityListener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// Four-argument form; it forwards to the plugin's matching overload rather than
			// filling in a default for isShowFreeGiftEntrance.
			iTokenCoin.openIntegralwall(context, payType, commodityInfo, commodityListener);
		}
	}

	/**
	 * 打开Token币赠送界面
	 * 
	 * @param payType
	 *            参考ITokenCoin的 PAYTYPE_XXX 值
	 * @param commodityInfo
	 *            消耗型商品信息
	 */
	@Override
	public void openIntegralwall(final Context context, final int payType,
			final CommodityInfo commodityInfo, final IIntegralPurchaseListener commodityListener, final boolean isShowFreeGiftEntrance) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// Adds the isShowFreeGiftEntrance flag; otherwise identical in behaviour to the
			// overload above.
			iTokenCoin.openIntegralwall(context, payType, commodityInfo, commodityListener, isShowFreeGiftEntrance);
		}

	}

	// ///////////////////Token币支付相关接口-结束///////////////////////////////

	/* ------------------运营界面统一代码-开始------------------- */

	@Override
	public void onApplicationCreated(Context context, final AwardListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// The listener is only handed to the plugin if it is available at this call; a later
			// plugin load does not receive it.
			iTokenCoin.onApplicationCreated(context, listener);
		}
	}

	@Override
	public void openIntegralWallAward(Context context, boolean mainActivity, boolean showSignInIntroNoties, int adDelayTime, int adType) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// Each openIntegralWallAward overload forwards to the plugin overload with the same
			// parameters; no default view type or delay is filled in here.
			iTokenCoin.openIntegralWallAward(context, mainActivity, showSignInIntroNoties, adDelayTime, adType);
		}
	}

	@Override
	public void openIntegralWallAward(Context context, AwardViewType viewType, boolean mainActivity, boolean showSignInIntroNoties, int adDelayTime, int adType) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.openIntegralWallAward(context, viewType, mainActivity, showSignInIntroNoties, adDelayTime, adType);
		}
	}

	@Override
	public void openIntegralWallAward(Context context, AwardViewType viewType, int adDelayTime, int adType) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.openIntegralWallAward(context, viewType, adDelayTime, adType);
		}
	}

	@Override
	public void exitIntegralWallAward(final boolean onTime) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// onTime is forwarded unchanged; with no plugin nothing is closed.
			iTokenCoin.exitIntegralWallAward(onTime);
		}
	}

	@Override
	public void hideSignInNotification(boolean isHide) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.hideSignInNotification(isHide);
		}
	}

	@Override
	public IAwardInfo getAwardInfo() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.getAwardInfo();
		}

		// null when the plugin is absent, so callers must check before reading award data.
		return null;
	}

	/* ------------------运营界面统一代码-结束------------------- */

	/* ------------------开发者Open接口-开始------------------- */
	@Override
	public void preloadAppAds(Activity activity, int adType, IAppAdsDataListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// The listener gets no callback when the plugin is absent, and preloading is not
			// retried later.
			iTokenCoin.preloadAppAds(activity, adType, listener);
		}
	}

	@Override
	public void removeAppAdsListener(IAppAdsDataListener listener) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.removeAppAdsListener(listener);
		}
	}

	@Override
	public void onAppAdsShown(Context context, List<AppAdDataBean> appAds) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// The ad list is forwarded as given; it is not read or filtered here.
			iTokenCoin.onAppAdsShown(context, appAds);
		}
	}

	@Override
	public void onAppAdClicked(Context context, AppAdDataBean appAdData) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.onAppAdClicked(context, appAdData);
		}
	}

	@Override
	public boolean isShowBuyDialogI() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.isShowBuyDialogI();
		}

		// With no plugin, the buy dialog is reported as not to be shown.
		return false;
	}

	@Override
	public void setIsRequireBuyUserTag(boolean isRequireBuyUserTag) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setIsRequireBuyUserTag(isRequireBuyUserTag);
		}
	}

	@Override
	public void setBuyUsersTag(boolean isBuyUsers) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setBuyUsersTag(isBuyUsers);
		}
	}

	/**
	 * These callbacks on the class itself are empty; the constructor registers a separate
	 * anonymous listener with the proxy, so these run only if some other code registers this
	 * object.
	 */
	@Override
	public void onPluginLoadStart(String pluginName) {
	}

	@Override
	public void onPluginLoadSuccess(String pluginName) {
	}

	@Override
	public void onSdcardPluginFileError(String pluginName, int errorCode, String errorMsg) {
	}

	@Override
	public void onPluginLoadFailed(String pluginName, int errorCode, String errorMsg) {
	}

	@Override
	public void onAutoLoadPluginsStart() {
	}

	@Override
	public void onAutoLoadPluginsFinish() {
	}

	/**
	 * Reload notifications have an empty body; nothing is released or reset before a plugin
	 * reload.
	 */
	@Override
	public void beforeReloadPlugin(String pluginName) {
	}


	@Override
	public void setProductInfoForChargeLock(String packageName, String productId, int price, int currentVersionCode) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// Price and version code are forwarded as plain ints; no range check is done here.
			iTokenCoin.setProductInfoForChargeLock(packageName, productId, price, currentVersionCode);
		}
	}
	/* ------------------开发者Open接口-结束------------------- */

	/* ------------------导购界面统一代码-开始------------------- */
	@Override
	public void setBuyChannel(String buyChannel) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// The buy channel is not stored locally, so a value set while the plugin is absent is
			// lost.
			iTokenCoin.setBuyChannel(buyChannel);
		}
	}

	@Override
	public void setAwardTestSever(boolean isTestSever) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.setAwardTestSever(isTestSever);
		}
	}

	@Override
	public int getAdvPosId() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.getAdvPosId();
		}

		// 0 is returned when the plugin is absent.
		return 0;
	}

	@Override
	public void openAwardSignTestMode() {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.openAwardSignTestMode();
		}
	}

	@Override
	public boolean canSwitchAccountId() {
		// Asks the plugin rather than the config resource used by the static
		// canSwitchAccountId(Context); returns false when no plugin is loaded.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			return iTokenCoin.canSwitchAccountId();
		}

		return false;
	}

	@Override
	public void openAwardAppDownload(final Context context, final int advType) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.openAwardAppDownload(context, advType);
		}
	}

	@Override
	public void showActivationDialogIfNeed(Activity activitye) {
		// The Activity is forwarded as is; with no plugin no dialog is shown.
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			iTokenCoin.showActivationDialogIfNeed(activitye);
		}
	}
	/* ------------------导购界面统一代码-结束------------------- */
	@Override
	public void setTreasureTestSever(boolean isTestSever) {

		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// The flag is forwarded only if the plugin is available now; it is not kept for a
			// later load.
			iTokenCoin.setTreasureTestSever(isTestSever);
		}

	}

	@Override
	public void getTreasureCampaignList(Handler.Callback callback) {
		ITokenCoin iTokenCoin = TokenCoinDyloadProxy.getInstance().getIChargeLocker();
		if (iTokenCoin != null) {
			// With no plugin, the callback is never invoked, so callers get no campaign list and
			// no error signal.
			iTokenCoin.getTreasureCampaignList(callback);
		}


	}

}
