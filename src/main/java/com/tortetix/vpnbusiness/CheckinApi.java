/*
 * Sends signed GET requests for the check-in action and for the check-in rules, turns the JSON
 * replies into beans, and hands each outcome to the caller's callback on the main thread.
 * buildAuthorization signs the same parameters that each request adds as its query, so the two
 * lists must stay in step. Side effects happen before the callback is posted: postCheckin stores a
 * returned connect token and a positive balance through DailyCheckinManager, and fetchRules caches
 * the raw rules JSON by check-in type. Errors reach the callback in one of three forms: the HTTP
 * status with the server's error and message, -1 with JSON_EXCEPTION when a reply can't be read,
 * or -2 with NETWORK_ERROR when the call itself fails.
 */
package com.tortetix.vpnbusiness;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CheckinBean;
import unnamed.CheckinCallback;
import unnamed.CheckinRuleBean;
import unnamed.CheckinRuleCallback;
import unnamed.RequestSigner;
import unnamed.SdkLogger;

public class CheckinApi {
    /**
     * Base address for both endpoints. It comes from the checkin.api.url system property when that
     * is set, and from the built-in default otherwise. It serves as the request URL and also as
     * the host passed to buildAuthorization.
     */
    private static String baseUrl = System.getProperty("checkin.api.url", "https://api.vpn-service.example");
    /**
     * Bound to the main looper, so every callback in this class runs on the UI thread whatever
     * thread the HTTP client completes on.
     */
    private static Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns secretKey, a colon, and the signature RequestSigner computes over the method name,
     * the path, the contentType argument, the query string and the body. The query is each
     * parameter as &name=value in the map's iteration order, with the first & dropped and every
     * comma replaced by %2C, so {device=a,b} gives device=a%2Cb. When host or params is null
     * nothing is signed and host itself is returned, which is null when host is null.
     */
    public static String buildAuthorization(String secretKey, String host, String path, Map<String,String> params, HttpMethod method, String contentType, String body){
        String authorization = host;
        if(host != null && params != null){
            StringBuffer sb = new StringBuffer();
            Uri.Builder uri = Uri.parse(host + (TextUtils.isEmpty(path)?"":path)).buildUpon();
            for(String name : params.keySet()){
                uri.appendQueryParameter(name, params.get(name));
                sb.append("&" + name +"=" + params.get(name));
            }
            String query = sb.toString().replaceFirst("&","").replaceAll(",","%2C");
            authorization = secretKey + ":" + RequestSigner.buildSignature(String.valueOf(method), path, contentType, query, body, secretKey, "application/json");
        }
        return authorization;
    }

    /**
     * Checks in once for the given vendor type and sends batchKey as the batch parameter. The call
     * is queued on HttpClient's shared instance, so this returns before any reply arrives. With a
     * null callback, replies still update stored state but nothing is reported.
     */
    public static void postCheckin(final Context context, String secretKey, String vendor, String apiKey, final String connectToken, String batchKey, final CheckinCallback callback){
        // One timestamp feeds both the signed parameters and the query, so both carry the same
        // value; reading the clock twice could make them differ.
        long timestamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.getAndroidId(context);
        String path = "/v1/actions/checkin";
        String contentType = "application/json";
        // These five entries must match the addParams calls below name for name and value for
        // value, or the signature covers a different query than the one sent.
        Map<String,String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("device", device);
        params.put("type", vendor);
        params.put("batch", batchKey);

        Request request = Http.get().url(baseUrl)
                .path(path)
                .addHeader("Content-Type", contentType)
                .addHeader("Authorization", buildAuthorization(secretKey, baseUrl, path, params, HttpMethod.GET, connectToken, ""))
                .addParams("api_key", apiKey)
                .addParams("timestamp", String.valueOf(timestamp))
                .addParams("device", device)
                .addParams("type", vendor)
                .addParams("batch", batchKey)
                .build();
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Only status 200 is parsed as a check-in result; any other status is read as an
                // error body.
                if(response.getCode() == 200){
                        try {
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            final boolean success = jsonObject.optBoolean("success");
                            final long balance = jsonObject.optLong("balance");
                            final long delta = jsonObject.optLong("delta");
                            final long interval = jsonObject.optLong("interval");
                            final long lastTime = jsonObject.optLong("last");
                            final long nextTime = jsonObject.optLong("next");
                            // Shadows the connectToken parameter. A non-empty token from the reply
                            // replaces the stored one, and an empty or missing one leaves it as
                            // is.
                            final String connectToken = jsonObject.optString("connect_token");
                            if(!TextUtils.isEmpty(connectToken)){
                                DailyCheckinManager.saveConnectToken(context, connectToken);
                            }
                            // The rule object maps each day key to an object whose delta becomes
                            // that day's value in the bean's rule map. If rule is missing,
                            // jsonItems is null, the loop throws, and the catch below reports
                            // JSON_EXCEPTION, although the connect token has already been saved by
                            // then.
                            JSONObject jsonItems = jsonObject.optJSONObject("rule");
                            Map<String, Object> ruleMap = new HashMap<>();
                            for(Iterator<String> iterator = jsonItems.keys(); iterator.hasNext();){
                                String day = iterator.next();
                                JSONObject obj = jsonItems.optJSONObject(day);
                                long delta2 = obj.optLong("delta");
                                ruleMap.put(day, delta2);
                            }

                            final CheckinBean checkinBean = new CheckinBean();
                            checkinBean.setSuccess(success);
                            checkinBean.setDelta(delta);
                            checkinBean.setInterval(interval);
                            checkinBean.setLastTime(lastTime);
                            checkinBean.setNextTime(nextTime);
                            checkinBean.setBalance(balance);
                            checkinBean.setRules(ruleMap);

                            // Zero or negative balances are not stored, and saveTimeValue also
                            // writes nothing until a time key has been set.
                            if(balance > 0){
                                DailyCheckinManager.saveTimeValue(context, balance);
                            }

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onSuccess(checkinBean);
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            // Any failure while reading the reply ends here, including a missing
                            // rule object or a day entry that is not an object, and is reported as
                            // code -1.
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onError(-1, "JSON_EXCEPTION","JSON_EXCEPTION", e);
                                    }
                                }
                            });
                        }
                }else {
                        try {
                            // The error and message fields are passed to the callback as its error
                            // and message, together with the status code; optString turns each
                            // missing field into an empty string.
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            final String error = jsonObject.optString("message");
                            final String err = jsonObject.optString("error");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onError(response.getCode(), err, error, new Exception(error));
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            // A non-200 body that isn't JSON is reported the same way as an
                            // unreadable 200 reply.
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onError(-1, "JSON_EXCEPTION","JSON_EXCEPTION", e);
                                    }
                                }
                            });
                        }
                }
            }

            @Override
            public void onError(final Exception e) {
                // Transport failures are logged and then reported as -2, which differs from both
                // server status codes and the -1 parse code.
                SdkLogger.logInfo(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onError(-2, "NETWORK_ERROR","NETWORK_ERROR", e);
                        }
                    }
                });
            }
        });

        // Nothing is sent until this line; everything above only builds the request and its
        // handler.
        HttpClient.getInstance().sendAsyncCall(call);
    }

    /**
     * Fetches the rule set for the given vendor type. Unlike postCheckin it builds and runs the
     * call through the request's own execute, and it sends no batch parameter, so only four
     * parameters are signed and sent.
     */
    public static void fetchRules(final Context context, String secretKey, final String vendor, String apiKey, String connectToken, final CheckinRuleCallback callback){
        long timestamp = System.currentTimeMillis();
        String device = de.blinkt.openvpn.c.getAndroidId(context);
        String path = "/v1/rules/checkin";
        String contentType = "application/json";
        Map<String,String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timestamp));
        params.put("device", device);
        params.put("type", vendor);

        Http.get().url(baseUrl)
                .path(path)
                .addHeader("Content-Type", contentType)
                .addHeader("Authorization", buildAuthorization(secretKey, baseUrl, path, params, HttpMethod.GET, connectToken, ""))
                .addParams("api_key", apiKey)
                .addParams("timestamp", String.valueOf(timestamp))
                .addParams("device", device)
                .addParams("type", vendor)
                .buildCall()
                .execute(new HttpCallback() {
                    @Override
                    public void onComplete(Response response) {
                        if(response.getCode() == 200){
                            try {
                                final CheckinRuleBean ruleBean = new CheckinRuleBean();
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                // The raw reply is cached before any field is read, so a body that
                                // later fails parsing is still stored. Types other than DAILY and
                                // CUSTOM are not cached.
                                if(CheckinType.DAILY.getType().equals(vendor)){
                                    DailyCheckinManager.saveCachedDailyRules(context, jsonObject.toString());
                                }else if(CheckinType.CUSTOM.getType().equals(vendor)){
                                    DailyCheckinManager.saveCachedTimingRules(context, jsonObject.toString());
                                }

                                final long interval = jsonObject.optLong("interval");
                                final long max_interval = jsonObject.optLong("max_interval");
                                // Unlike the opt calls around it, getBoolean throws when
                                // continuous is missing or can't be read as a boolean, which turns
                                // the whole reply into a JSON_EXCEPTION error.
                                final boolean continuous = jsonObject.getBoolean("continuous");
                                final long min_delta = jsonObject.optLong("min_delta");
                                ruleBean.setInterval(interval);
                                ruleBean.setMaxInterval(max_interval);
                                ruleBean.setContinuous(continuous);
                                ruleBean.setMinDelta(min_delta);

                                // Each day key maps to a CheckinRuleItem whose start is delta and
                                // whose end is random_max_delta. A missing items object makes the
                                // loop throw into the catch below.
                                JSONObject items = jsonObject.optJSONObject("items");
                                Map<String, CheckinRuleBean.CheckinRuleItem> itemMap = new HashMap<>();
                                for(Iterator<String> it = items.keys(); it.hasNext();){
                                    String day = it.next();
                                    JSONObject obj = items.optJSONObject(day);
                                    long delta = obj.optLong("delta");
                                    long random_max_delta = obj.optLong("random_max_delta");
                                    CheckinRuleBean.CheckinRuleItem ruleItem = ruleBean.new CheckinRuleItem();
                                    ruleItem.setStart(delta);
                                    ruleItem.setEnd(random_max_delta);
                                    itemMap.put(day, ruleItem);
                                }
                                ruleBean.setItems(itemMap);

                                // The null check comes before posting, so with no callback nothing
                                // is queued on the main thread.
                                if(callback != null){
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(ruleBean);
                                        }
                                    });
                                }
                            }catch (final Exception e){
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null){
                                            callback.onError(-1, "JSON_EXCEPTION","JSON_EXCEPTION", e);
                                        }
                                    }
                                });
                            }
                        }else {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                final String error = jsonObject.optString("message");
                                final String err = jsonObject.optString("error");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null){
                                            callback.onError(response.getCode(), err, error, new Exception(error));
                                        }
                                    }
                                });
                            } catch (final Exception e) {
                                e.printStackTrace();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null){
                                            callback.onError(-1, "JSON_EXCEPTION","JSON_EXCEPTION", e);
                                        }
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onError(final Exception e) {
                        // As in the success path, nothing is posted when there is no callback, and
                        // unlike postCheckin the failure is not logged.
                        if(callback != null){
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(-2,"NETWORK_ERROR","NETWORK_ERROR", e);
                                }
                            });
                        }
                    }
                });
    }
}
