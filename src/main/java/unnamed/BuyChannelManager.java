/*
 * Sets up buy-channel attribution once per process and gives out the resulting channel data. The
 * single instance, built lazily by getInstance, reads first-launch and buy-user values from
 * ConfigStore, configures the channel library and registers a callback. That callback applies the
 * install referrer, posts a BuyChannelEvent, requests remote config and pushes the channel into
 * the dynamic-loading and ad SDK client parameters. The query methods fetch the current
 * BuyChannelBean on each call instead of caching it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.dyload.manager.DyManager;
import com.evrotia.commerce.dyload.update.AbsClientParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 购买渠道获取类.
 */
public class BuyChannelManager {
    private static final String TAG = BuyChannelManager.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static BuyChannelManager instance;

    private Context context;

    private BuyChannelManager(Context context) {
        this.context = context;

        String ad_product_key = TheApplication.getAppContext().getString(R.string.cfg_commerce_ad_request_product_key);
        String ad_access_key = TheApplication.getAppContext().getString(R.string.cfg_commerce_ad_request_access_key);
        String cid = TheApplication.getAppContext().getString(R.string.cfg_commerce_cid);
        com.evrotia.commerce.buychannel.f.a baseinfo = new com.evrotia.commerce.buychannel.f.a("200", 920, cid,
                new com.evrotia.commerce.buychannel.f.b() {
                    @Override
                    public void a() {
                        StatsUploader.uploadBasicInfo();

                    }
                }, false, ad_product_key, ad_access_key);

        ConfigStore configStore = ConfigStore.getInstance(this.context);
        int versionCode = configStore.getInt("key_first_launch_version_code", 0);
        boolean isBuyUser = configStore.getBoolean("key_is_buy_user_new", false);
        String channel = configStore.getString("key_buy_user_channel", "");
        // A missing first-launch version code reads as 0, so such users count as old; for example
        // 9 gives old and 10 gives not old.
        boolean isOldUserOfV100 = (versionCode <= 9) ? true : false;

        // Only users who are not old get the extra calls: the stored channel is passed when the
        // user was recorded as a buy user with a non-empty channel, otherwise "200".
        if (!isOldUserOfV100) {
            baseinfo.a(true);
            if (isBuyUser && !TextUtils.isEmpty(channel)) {
                baseinfo.a(channel);
            } else {
                baseinfo.a("200");
            }
        }

        com.evrotia.commerce.buychannel.b.a(TheApplication.getInstance(), baseinfo.a());
        com.evrotia.commerce.buychannel.b.a(this.context, new com.evrotia.commerce.buychannel.g() {
            @Override
            public void a(String channel) {
                // Runs first in the callback, so its ConfigStore writes and config refresh happen
                // before the event is posted and remote config is requested.
                applyInstallReferrer(com.evrotia.commerce.buychannel.b.b(BuyChannelManager.this.context));

                TheApplication.getEventBus().post(new BuyChannelEvent());
                RemoteConfigManager.getInstance().requestConfig();

                AbsClientParams clientParams = new CommerceClientParams(TheApplication.getInstance());
                BuyChannelBean buyChannelBean = com.evrotia.commerce.buychannel.b.a(TheApplication.getInstance());
                // The channel id is turned into a String by appending it to an empty string.
                clientParams.setUserFrom(buyChannelBean.getBuyChannel(), "" + buyChannelBean.getChannelId());
                DyManager.getInstance(TheApplication.getInstance()).setClientParams(clientParams);

                NewsManager.getInstance().initNewsSdk();

                // 商业广告SDK参数配置
                Context appContext = TheApplication.getAppContext();
                boolean revenueBuyUser = BuyChannelManager.this.isBuyUser();
                ConfigStore configStore = ConfigStore.getInstance(appContext);
                // Stays 0 when the store is null or the install time was never written.
                long firstInstallTime = 0;
                if (configStore != null) {
                    firstInstallTime = configStore.getLong("key_first_install_time", 0);
                }
                // The ad parameters take the channel passed to the callback, while the use-from
                // value comes from getChannelId.
                String buyChannel = channel;
                ClientParams params = new ClientParams(buyChannel, firstInstallTime, revenueBuyUser);
                params.setUseFrom(String.valueOf(getChannelId()));
                AdSdkApi.setClientParams(appContext, params);
            }
        });
    }

    public static BuyChannelManager getInstance() {
        // Locking on the class lets only one of several concurrent first callers build the
        // instance, so the constructor's registrations run once.
        synchronized (BuyChannelManager.class) {
            if (instance == null) {
                instance = new BuyChannelManager(TheApplication.getInstance());
            }
            return instance;
        }
    }

    //1)判断是不是买量用户
    public boolean isBuyUser() {
        BuyChannelBean bean = com.evrotia.commerce.buychannel.b.a(context);
        // With no bean yet, the user is treated as not a buy user.
        return bean != null ? bean.isBuyUser() : false;
    }

    //2)获取usefrom
    public String getBuyChannel() {
        BuyChannelBean bean = com.evrotia.commerce.buychannel.b.a(context);
        // With no bean yet, an empty channel is returned.
        return bean != null ? bean.getBuyChannel() : "";
    }

    /**
     * 获取首次启动的时候安装来源中传递的 utm_send 值
     */
    private void applyInstallReferrer(String referrer) {
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
        // Unlike the constructor, a missing key defaults to 9 here, so the method goes on only
        // when the stored code is 9 or absent; a stored 12 returns at once.
        int versionCode = configStore.getInt("key_first_launch_version_code", 9);

        if (versionCode != 9) {
            return;
        }

        if (TextUtils.isEmpty(referrer)) {
            return;
        }

        String referrerIdentify = null;
        try {
            // URLDecoder throws IllegalArgumentException on malformed escapes; both caught
            // exceptions are only printed and leave the flags unchanged.
            String utf8Referrer = URLDecoder.decode(referrer, "utf-8");
            referrerIdentify = extractUtmSendValue(utf8Referrer);
            // Only an exact match sets both flags and refreshes the statistics config.
            if (!TextUtils.isEmpty(referrerIdentify) && referrerIdentify.equals("wbqchchjlxh")) {
                configStore.putBoolean("key_is_need_show_smart_lock_dialog", true);
                configStore.putBoolean("key_is_facebook_checker", true);
                StatisticsConfigProvider.refreshConfig(TheApplication.getInstance());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first '&' segment that contains "utm_send" and has a '=' followed
     * by text, or null if none does; for "utm_source=x&utm_send=abc" it returns "abc", and
     * "utm_send=" is skipped because splitting it gives one element.
     */
    private String extractUtmSendValue(String s) {
        if (!TextUtils.isEmpty(s)) {
            String[] arr = s.split("&");
            for (String temp : arr) {
                if (temp != null && temp.contains("utm_send")) {
                    String[] paf = temp.split("=");
                    if (paf.length > 1) {
                        return paf[1];
                    }
                }
            }
        }
        return null;
    }

    public int getChannelId() {
        return com.evrotia.commerce.buychannel.b.a(context).getChannelId();
    }

}
