/*
 * Fetches remote settings for the news SDK and saves them to shared preferences. A single lazily
 * created instance sends an A/B test registration built from device and app details, a
 * basis-config request whose parameter is a Base64 JSON payload, and a hot-news config request
 * whose refresh interval is stored in its own preferences file. BasisConfigReceiver starts the
 * basis-config and hot-news fetches when its broadcast arrives, and fetchAbtest runs each time
 * setUtmSource is called.
 */
package com.go.news.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.go.news.NewsSDK;
import com.go.news.engine.abtest.ABTest;
import com.go.news.engine.abtest.AbtestCenterService;
import com.go.news.entity.model.BasisConfigClient;
import com.go.news.utils.AppLog;
import com.go.news.utils.AppUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GsonCodec;
import unnamed.PreferencesWrapper;
import unnamed.RequestQueueManager;
import unnamed.ApiUrls;
import unnamed.SafeStringRequest;

public class ConfigManager {

    /**
     * Included in every A/B test request; stays null until setUtmSource is called.
     */
    private String utmSource;

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.INSTANCE;
    }


    private ConfigManager() {

    }

    /**
     * The value is stored before the fetch because fetchAbtest reads this field when building the
     * request.
     */
    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
        fetchAbtest();
    }

    /**
     * 发起abtest请求
     */
    public void fetchAbtest() {

        // Without an SDK context no device details can be read, so nothing is sent.
        if (NewsSDK.getContext() == null) {
            return;
        }

        AbtestCenterService abtestService = new AbtestCenterService.Builder()
                .sid(new int[]{325}).cid(NewsSDK.getCid())
                .cid2(NewsSDK.getCid2())
                .cversion(AppUtils.getVersionCode(NewsSDK.getContext()))
                .local(Locale.getDefault().getCountry())
                .entrance(AbtestCenterService.Builder.Entrance.MAIN_PACKAGE)
                .cdays(UserManager2.getInstance().getInstallDays())
                .isupgrade(ABTest.getInstance().isTestUser("w") ? 1 : 2)
                .aid(Settings.System.getString(NewsSDK.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .utm_source(utmSource).build(NewsSDK.getContext());
        try {
            abtestService.send();
        } catch (AbtestCenterService.ParamException e) {
            Log.e("Abtest", e.getErrorMessage());
        }

    }



    public void fetchBasisConfig(Context context, String fid, String fatts) {
        NewsLoader.getInstance().submitRequest(fid, fatts, buildBasisConfigRequest(context),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        handleBasisConfigResponse(data);
                    }

                    private void handleBasisConfigResponse(String data) {

                        AppLog.debug("basis config response : " + data);
                        try {
                            // A malformed body throws here before any put, so the previously
                            // stored values are left untouched.
                            JSONObject json = new JSONObject(data);
                            PreferencesWrapper prefs = PreferencesWrapper.get2("sp_go_config_news");
                            // optInt and optString fall back to 0 and an empty string, so a key
                            // absent from the response overwrites its stored value with those
                            // defaults.
                            prefs.putInt3("details_way", json.optInt("details_way"));
                            prefs.putString3("sdkbanner_control", json.optString("sdkbanner_control"));
                            prefs.putString3("newspage_sdkcontrol", json.optString("newspage_sdkcontrol"));
                            prefs.putString3("sdklist_name", json.optString("sdklist_name"));
                            prefs.putString3("sdk_listad_location", json.optString("sdk_listad_location"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("basis config load error : " + error.getMessage());
                    }
                });
    }

    public String buildBasisConfigRequest(Context context) {
        BasisConfigClient client = new BasisConfigClient();
        client.setLang(Locale.getDefault().getLanguage());
        client.setCountry(Locale.getDefault().getCountry());
        client.setChannel("200");
        client.setCversionNumber(AppUtils.getVersionCode(context));
        // The client object is serialized to JSON and Base64-encoded with NO_WRAP, so the result
        // has no line breaks and travels in the request as a single value.
        return Base64.encodeToString(new GsonCodec().toJson(client).getBytes(), Base64.NO_WRAP);
    }




    public void fetchHotNewsConfig(String key) {
        // The key only selects the URL; the handler below reads HOT_NEWS_QUERY_INTERVAL_TIME from
        // the response whatever key was passed.
        SafeStringRequest request = new SafeStringRequest(Request.Method.GET, ApiUrls.serverConfigUrl(key), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleHotNewsResponse(response);
            }

            private void handleHotNewsResponse(String response) {
                try {
                    AppLog.debug(LOG_TAG, "new server config: " + response);
                    JSONObject abtest = new JSONObject(response);
                    // A missing field yields 0, which is then stored as the interval.
                    int refreshInterval = abtest.optInt("HOT_NEWS_QUERY_INTERVAL_TIME");
                    AppLog.debug(LOG_TAG, "refresh interval: " + refreshInterval);
                    PreferencesWrapper.get2(SP_NAME_HOT_NEWS)
                            .putInt3(SP_KEY_HOT_NEWS_REFRESH_INTERVAL, refreshInterval);

                } catch (JSONException e) {
                    AppLog.error(LOG_TAG, e);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error(LOG_TAG, error);
            }
        });

        RequestQueueManager.getInstance().add(request);
    }


    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and once, with the class loader making that initialization thread-safe.
     */
    private static final class ConfigManagerHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    private static final String SP_NAME_HOT_NEWS = "com.go.news_sdk.hot_news_preferences";
    private static final String SP_KEY_HOT_NEWS_REFRESH_INTERVAL = "SP_KEY_HOT_NEWS_REFRESH_INTERVAL";
    private static final String LOG_TAG = "hot_news";


    public static class BasisConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NewsSDK.getContext() == null) {
                return;
            }

            // The comma-separated attribute names match the keys handleBasisConfigResponse reads
            // back from the response.
            StringBuilder fatts = new StringBuilder();
            fatts.append("details_way").append(",");
            fatts.append("sdkbanner_control").append(",");
            fatts.append("newspage_sdkcontrol").append(",");
            fatts.append("sdklist_name").append(",");
            fatts.append("sdk_listad_location");
            ConfigManager.getInstance().fetchBasisConfig(context, "1090", fatts.toString());
            ConfigManager.getInstance().fetchHotNewsConfig("HOT_NEWS_QUERY_INTERVAL_TIME");
        }
    }
}
