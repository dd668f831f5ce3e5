// Stand-in for the maker's token-coin plug-in (com.evrotia.commerce.tokencoinapk), the entrance that
// the plug-in host hands to TokenCoinApi: an offer wall whose ads, billing and sign-in are not
// rebuilt. It keeps a local account and a coin balance (starting at 0) and opens a plain coin-wall
// page; billing answers unpaid, so no offer completes and no commodity is awarded unless a test
// calls completeOffer or award. The other members do nothing.
package com.evrotia.commerce.tokencoinapk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.IAccountInfoListener;
import com.evrotia.commerce.tokencoin.account.ILoginListener;
import com.evrotia.commerce.tokencoin.account.IPurchasedCommodityRequestListener;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.dyload.ITokenCoin;
import com.evrotia.commerce.tokencoin.http.IServicePriceQueryListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IAppAdsDataListener;
import com.evrotia.commerce.tokencoin.integralwall.IAwardInfo;
import com.evrotia.commerce.tokencoin.integralwall.IIntegralPurchaseListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenCoinPlugin extends ITokenCoin {

    /** The wall's offers: what the user would do, and the coins it earns. */
    static final String[] OFFERS = {"Install and open an app", "Watch a video", "Answer a short survey"};
    static final int[] OFFER_COINS = {100, 20, 50};

    private static final String PREFS = "tokencoin_plugin";
    private static final String KEY_ACCOUNT = "account_id";
    private static final String KEY_COINS = "coins";

    private static TokenCoinPlugin sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IAccountInfoListener> mAccountListeners = new CopyOnWriteArrayList<>();
    private SharedPreferences mPrefs;
    private TokenCoinInitParams mParams;
    private AwardListener mAwardListener;
    private boolean mInited;

    public TokenCoinPlugin(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sInstance = this;
    }

    static TokenCoinPlugin getInstance() {
        return sInstance;
    }

    /** A test's call: the user completed the offer, which earns its coins. */
    public static void completeOffer(int offer) {
        final int coins = sInstance.getUserIntegral() + OFFER_COINS[offer];
        sInstance.mPrefs.edit().putInt(KEY_COINS, coins).apply();
        for (IAccountInfoListener listener : sInstance.mAccountListeners) {
            listener.onIntegralChanged(coins);
        }
    }

    /** A test's call: the wall awards the commodity, which the app's award listener takes. */
    public static void award(CommodityInfo commodity) {
        sInstance.mAwardListener.onGetCommodity(commodity.mType, commodity, AwardListener.From.AWARD);
    }

    /** Ready at once; then tells the account listeners the account it holds (none before the first login). */
    @Override
    public void init(TokenCoinInitParams params) {
        mParams = params;
        mInited = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IAccountInfoListener listener : mAccountListeners) {
                    listener.onAccountIdChanged(accountInfo(), false);
                }
            }
        });
    }

    @Override
    public boolean isInited() {
        return mInited;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setContext(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Signs in with the kept account, else with a new local one (the account id the host gave at
     * init, or a random one), which is kept and told to the account listeners.
     */
    @Override
    public void login(boolean ifNeedchangeAccount, Activity activity, boolean needToast, ILoginListener loginListener) {
        boolean created = TextUtils.isEmpty(getAccountId());
        if (created) {
            String id = mParams == null ? null : mParams.mAccountId;
            mPrefs.edit().putString(KEY_ACCOUNT, TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id).apply();
        }
        AccountInfo info = accountInfo();
        if (loginListener != null) {
            loginListener.onLoginSuccess(info);
        }
        if (created) {
            for (IAccountInfoListener listener : mAccountListeners) {
                listener.onAccountIdChanged(info, true);
            }
        }
    }

    private AccountInfo accountInfo() {
        AccountInfo info = new AccountInfo();
        info.setAccountId(getAccountId());
        info.setIntegral(getUserIntegral());
        return info;
    }

    @Override
    public String getAccountId() {
        return mPrefs.getString(KEY_ACCOUNT, null);
    }

    @Override
    public void addAccountInfoListener(IAccountInfoListener listener) {
        mAccountListeners.add(listener);
    }

    @Override
    public void removeAccountInfoListener(IAccountInfoListener listener) {
        mAccountListeners.remove(listener);
    }

    @Override
    public int getUserIntegral() {
        return mPrefs.getInt(KEY_COINS, 0);
    }

    @Override
    public void loadUserIntegral(final ILoadCoinListener callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadSuccess(getUserIntegral());
            }
        });
    }

    @Override
    public void onApplicationCreated(Context context, AwardListener listener) {
        mAwardListener = listener;
    }

    @Override
    public void openIntegralWallAward(Context context, boolean jumpSub, boolean showTitle, int scene, int enterid) {
        Intent intent = new Intent(context, CoinWallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void openIntegralWallAward(Context context, AwardViewType type, boolean showTitle, boolean mayShowNoti, int scene, int enterid) {
        openIntegralWallAward(context, false, showTitle, scene, enterid);
    }

    // ---- not used by the app: plain

    @Override
    public String getAccountGmail() {
        return null;
    }

    @Override
    public void setIsShowGPFloatWindow(boolean isShowGPFloatWindow) {
    }

    @Override
    public void setGoogleAdId(String adId) {
    }

    @Override
    public void setDebugMode() {
    }

    @Override
    public void hideSignInNotification(boolean hasBought) {
    }

    @Override
    public void increaseIntegral(int integral, String notify, IIntegralOperationListener callback) {
    }

    @Override
    public void openIntegralwall(Context context, int commodityID, CommodityInfo commodityInfo, IIntegralPurchaseListener listener) {
    }

    @Override
    public void openIntegralwall(Context context, int commodityID, CommodityInfo commodityInfo, IIntegralPurchaseListener listener, boolean mayShowNoti) {
    }

    @Override
    public boolean isIntegralEnough(int integral) {
        return false;
    }

    @Override
    public void setAwardTestSever(boolean isDebug) {
    }

    @Override
    public void setIsRequireBuyUserTag(boolean isRequireBuy) {
    }

    @Override
    public void queryCommoditysIsPuchased(Activity activity, List<String> commodityIDsList, boolean ifNeedchangeAccount, IPurchasedCommodityRequestListener listener) {
    }

    @Override
    public String purchaseCommodityI(CommodityInfo commodityIInfo, IIntegralPurchaseListener listener) {
        return null;
    }

    @Override
    public boolean isShowBuyDialogI() {
        return false;
    }

    @Override
    public void increaseIntegralForGift(int integral, String notify, IIntegralOperationListener listener) {
    }

    @Override
    public void queryCommoditysIsPuchasedByTrans(Activity activity, List<String> commodityIDsList, IPurchasedCommodityRequestListener listener) {
    }

    @Override
    public String getAccountGmailForMutiProcess(Context context) {
        return null;
    }

    @Override
    public boolean canSwitchAccountId() {
        return false;
    }

    @Override
    public void swtichAccoutId(String accountId) {
    }

    @Override
    public void switchAccount(String gmail) {
    }

    @Override
    public void setBuyUsersTag(boolean buy) {
    }

    @Override
    public void setBuyChannel(String channel) {
    }

    @Override
    public void onAppAdClicked(Context context, AppAdDataBean appAdData) {
    }

    @Override
    public void onAppAdsShown(Context context, List<AppAdDataBean> adDataList) {
    }

    @Override
    public void preloadAppAds(Activity activity, int adPosId, IAppAdsDataListener listener) {
    }

    @Override
    public void openAwardSignTestMode() {
    }

    @Override
    public int getAdvPosId() {
        return 0;
    }

    @Override
    public void openIntegralWallAward(Context context, AwardViewType type, int scene, int enterid) {
    }

    @Override
    public void removeAppAdsListener(IAppAdsDataListener listener) {
    }

    @Override
    public IAwardInfo getAwardInfo() {
        return null;
    }

    @Override
    public void queryServicePrice(int[] ids, int[] types, IServicePriceQueryListener callback) {
    }

    @Override
    public void exitIntegralWallAward(boolean stopPreTokenCoin) {
    }
}
