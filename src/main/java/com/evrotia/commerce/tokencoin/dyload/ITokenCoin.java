/*
 * Declares, as an abstract class, the calls the host makes into the token coin plugin: account
 * lookup and login, integral balance changes and queries, integral wall and award screens, app ad
 * reporting, commodity purchase checks and service price queries. TokenCoinDyloadProxy gets an
 * instance by casting the loaded plugin's entrance object to this type, so the plugin's
 * implementation must extend it. The two nested listener interfaces return success or failure for
 * integral operations and balance loads. The methods near the end have empty bodies, so a plugin
 * that does not override them turns those calls into no-ops.
 */
package com.evrotia.commerce.tokencoin.dyload;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.evrotia.commerce.tokencoin.account.IAccountInfoListener;
import com.evrotia.commerce.tokencoin.account.ILoginListener;
import com.evrotia.commerce.tokencoin.account.IPurchasedCommodityRequestListener;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.http.IServicePriceQueryListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IAppAdsDataListener;
import com.evrotia.commerce.tokencoin.integralwall.IAwardInfo;
import com.evrotia.commerce.tokencoin.integralwall.IIntegralPurchaseListener;

import java.util.List;

/**
 * <br>功能简述:代码混淆类
 * <br>功能详细描述:String.length=1~1
 * <br>注意:
 */
public abstract class ITokenCoin {


	public abstract String getAccountGmail();
	public abstract String getAccountId();
	public abstract void setIsShowGPFloatWindow(boolean isShowGPFloatWindow);
	public abstract void setGoogleAdId(String adId);
	public abstract void setDebugMode();
	public abstract void hideSignInNotification(boolean hasBought);

	/**
	 * The outcome arrives through callback's onSuccess or onFail(errorType).
	 * increaseIntegralForGift takes the same kinds of arguments and listener.
	 */
	public abstract void increaseIntegral(int integral, String notify,
			IIntegralOperationListener callback);
	/**
	 * Delivers the balance through ILoadCoinListener rather than as a return value.
	 * getUserIntegral, below, returns an int directly instead.
	 */
	public abstract void loadUserIntegral(ILoadCoinListener callback);
	public abstract int getUserIntegral();
	/**
	 * There are two overloads. The second adds a mayShowNoti flag, and both report through
	 * IIntegralPurchaseListener.
	 */
	public abstract void openIntegralwall(Context context, int commodityID,
			CommodityInfo commodityInfo, IIntegralPurchaseListener listener);
	public abstract void openIntegralwall(Context context, int commodityID,
			CommodityInfo commodityInfo, IIntegralPurchaseListener listener, boolean mayShowNoti);
	public abstract boolean isIntegralEnough(int integral);
	public abstract void setAwardTestSever(boolean isDebug);
	public abstract void setIsRequireBuyUserTag(boolean isRequireBuy);
	/**
	 * ifNeedchangeAccount is also a parameter of login. queryCommoditysIsPuchasedByTrans takes the
	 * same list and listener without it.
	 */
	public abstract void queryCommoditysIsPuchased(Activity activity, List<String> commodityIDsList,
			boolean ifNeedchangeAccount, IPurchasedCommodityRequestListener listener);
	public abstract String purchaseCommodityI(CommodityInfo commodityIInfo,
			IIntegralPurchaseListener listener);
	public abstract boolean isShowBuyDialogI();
	public abstract void increaseIntegralForGift(int integral, String notify, IIntegralOperationListener listener);
	public abstract void addAccountInfoListener(IAccountInfoListener listener);
	public abstract void removeAccountInfoListener(IAccountInfoListener listener);
	public abstract boolean isAvailable();
	public abstract void queryCommoditysIsPuchasedByTrans(Activity activity,
			List<String> commodityIDsList, IPurchasedCommodityRequestListener listener);
	public abstract void login(boolean ifNeedchangeAccount, Activity activity, boolean needToast, ILoginListener loginListener);
	public abstract String getAccountGmailForMutiProcess(Context context);
	public abstract void setContext(Context context);
	public abstract boolean canSwitchAccountId();
	public abstract void swtichAccoutId(String accountId);

	public abstract void switchAccount(String gmail);
	public abstract void setBuyUsersTag(boolean buy);
	public abstract void setBuyChannel(String channel);
	public abstract void onApplicationCreated(Context context,AwardListener listener);
	public abstract void onAppAdClicked(Context context, AppAdDataBean appAdData);
	public abstract void onAppAdsShown(Context context, List<AppAdDataBean> adDataList);
	/**
	 * There are three openIntegralWallAward overloads. This one chooses its view with jumpSub, the
	 * other two with an AwardViewType, and all of them pass scene and enterid.
	 */
	public abstract void openIntegralWallAward(Context context, boolean jumpSub, boolean showTitle, int scene, int enterid);
	public abstract void openIntegralWallAward(Context context, AwardViewType type, boolean showTitle, boolean mayShowNoti,int scene,
			int enterid);
	public abstract void preloadAppAds(Activity activity, int adPosId, IAppAdsDataListener listener);
	public abstract void openAwardSignTestMode();
	public abstract boolean isInited();
	public abstract int getAdvPosId();
	public abstract void openIntegralWallAward(Context context, AwardViewType type,int scene,
			int enterid);
	public abstract void removeAppAdsListener(IAppAdsDataListener listener);
	public abstract IAwardInfo getAwardInfo();
	public abstract void init(TokenCoinInitParams params);
	/**
	 * ids and types are separate int arrays, and the result comes back through
	 * IServicePriceQueryListener rather than a return value.
	 */
	public abstract void queryServicePrice(int[] ids, int[] types,
			IServicePriceQueryListener callback);
	public abstract void exitIntegralWallAward(boolean stopPreTokenCoin);

	/**
	 * 积分操作回调
	 */

	public interface IIntegralOperationListener {
		/** 积分操作成功的回调 */
		void onSuccess();

		/**
		 * 积分操作失败的回调
		 * @param errorType 失败原因
		 */
		void onFail(int errorType);
	}

	/**
	 * 查询本地账户积分回调
	 */

	public interface ILoadCoinListener {
		/** 查询积分成功的回调 */
		void onLoadSuccess(int integral);
		/**
		 * Failure counterpart of onLoadSuccess. errorType is an int code, like the one passed to
		 * IIntegralOperationListener.onFail.
		 */
		void onLoadFail(int errorType);
	}

	/**
	 * Unlike the abstract members above, this method and the ones below have empty bodies.
	 * Subclasses may leave them out, and calls on such a subclass have no effect.
	 */
	public void showActivationDialogIfNeed(Activity activity){}
	/**
	 * <br>功能简述: 设置充电锁宝箱的商品信息
	 * @param productId 宝箱服务ID
	 * @param productTag 上述服务的窗口ID
	 * @param posId  上述宝箱的广告位ID
	 * @param integral 积分
	 */
	public void setProductInfoForChargeLock(String productId, String productTag,
			int posId, int integral) {

	}
	/**
	 * 设置请求宝箱数据时是否使用测试服务器
	 * @param isTest 是否为测试服务器
	 */
	public void setTreasureTestSever(boolean isTest) {

	}

	/**
	 * 获取宝箱活动列表
	 * @param callback 结果回调
	 */
	public void getTreasureCampaignList(Handler.Callback callback) {
		
	}

	/**
	 * Empty default body; neither context nor posType is read here.
	 */
	public void openAwardAppDownload(Context context, int posType) {

	}
}
