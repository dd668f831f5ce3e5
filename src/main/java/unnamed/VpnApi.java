/*
 * Wraps the VPN service's REST endpoints for balance, order creation and payment, the server list
 * and config file downloads, plus a connectivity probe. Each signed request builds the api_key,
 * timestamp and device values twice: once into a map that buildAuthorization signs, and once as
 * query parameters on the request. The request is then sent asynchronously through the HttpClient
 * singleton. queryBalance, createOrder, payOrder and queryVpnList parse the response on the
 * callback thread and post most results to the main thread through mainHandler. Error codes are -1
 * for an unparsable body, -2 for a transport failure, and the HTTP status otherwise. queryVpnList
 * also stores a reduced copy of the list through VpnStorage and starts background pings that write
 * each line's delay and loss back into that stored copy.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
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
import com.tortetix.vpnsdk.VpnSdk;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnApi {

    /**
     * 主请求地址
     */
    private static String baseUrl = "http://vpn.service.example";

    /**
     * Target of checkNetwork's probe. The probe.url.global system property overrides the default,
     * and the probe counts as reachable only when this URL answers with status 204.
     */
    private static String connectivityUrl = System.getProperty("probe.url.global", "http://clients3.google.com/generate_204");

    /**
     * Joined with an order id by payOrder to form the per-order path; for example, the id 42 gives
     * /v1/orders/42.
     */
    private static String orderPathPrefix = "/v1/orders/";

    /**
     * Static path written by each payOrder call just before it builds its request and signature,
     * so it holds the path of the latest call.
     */
    private static String orderPath = "";

    /**
     * Falls back to an empty string when VpnConfig has no key, so a missing key is sent as an
     * empty api_key value. getApiKey is called twice: once for the test and once for the value.
     */
    public final static String apiKey = VpnConfig.getApiKey() == null ? "" : VpnConfig.getApiKey();

    /**
     * Same empty-string fallback for the secret that every request passes to buildAuthorization
     * and on to the signer.
     */
    public final static String appSecret = VpnConfig.getApiSecret() == null ? "" : VpnConfig.getApiSecret();

    /**
     * Created in the static block on the main looper. The request callbacks post through it so
     * callers receive results on the main thread.
     */
    private static Handler mainHandler;

    static {
        // baseUrl is replaced by the vpn.api.url system property when that property is set;
        // otherwise it keeps the built-in host.
        if (VpnSdk.logEnabled) {
            baseUrl = System.getProperty("vpn.api.url", "http://vpn.service.example");
        } else {
            baseUrl = System.getProperty("vpn.api.url", "http://vpn.service.example");
        }

        // getMainLooper needs no Looper on the loading thread, so the class can first be touched
        // from any thread.
        mainHandler = new Handler(
                Looper.getMainLooper());
    }


    /**
     * Returns the Authorization header value "token:signature", or returns the given url unchanged
     * when url or params is null. The signed query string is each map entry written as key=value,
     * joined with '&' in the map's iteration order; for example api_key=k and timestamp=5 may give
     * "timestamp=5&api_key=k". The method name, path, secret, query, body, token and the fixed
     * application/json content type all go to RequestSigner.buildSignature, so each one must match
     * what the request actually sends.
     */
    public static String buildAuthorization(String token, String url, String path,
                                            Map<String, String> params, HttpMethod httpMethond,
                                            String secret, String body) {

        if (url != null && params != null) {
            StringBuffer buffer = new StringBuffer();
            Uri.Builder builder = Uri.parse(url + (TextUtils.isEmpty(path) == false ? path : "")).buildUpon();
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
                // Values are appended as they are, without URL encoding; only commas are encoded
                // afterwards.
                buffer.append("&" + key + "=" + params.get(key));
            }

            // replaceFirst removes the '&' written before the first pair, and commas become %2C;
            // an empty map yields an empty query string.
            String quert = buffer.toString().replaceFirst("&", "").replaceAll(",", "%2C");
            String sign = RequestSigner.buildSignature(String.valueOf(httpMethond), path, secret, quert, body, token,
                    "application/json");
            // The url parameter is reused as the return value, so from here on it holds the header
            // value rather than a URL.
            url = token + ":" + sign;
        }

        return url;
    }


    /**
     * Fetches /v1/me with a signed GET and reports the balance to callback on the main thread. On
     * success, the balance and connect_token are also saved through VpnSdk. callback may be null,
     * as in payOrder's balance refresh, in which case only the saving and logging take effect.
     */
    public static void queryBalance(final Context context, final String token, final TimeCallback callback) {


        // One timestamp feeds both the signed map and the sent query parameter; reading the clock
        // twice could make the signature disagree with the request.
        final long timeStamp = System.currentTimeMillis();
        final String deviceName = de.blinkt.openvpn.c.getAndroidId(context);


        // This map must contain exactly the query parameters added to the request below, because
        // only the map is signed.
        Map<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timeStamp));
        params.put("device", deviceName);

        // For a GET request the body is signed as an empty string.
        Request request = Http.get().url(baseUrl).path("/v1/me").addHeader("Content-Type", "application/json")
                .addHeader("Authorization", buildAuthorization(token, baseUrl, "/v1/me", params, HttpMethod.GET,
                        appSecret, ""))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp))
                .addParams("device", deviceName).build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            public void onComplete(final Response response) {
                // Only status 200 counts as success; any other status is parsed as an error body.
                if (response.getCode() == 200) {
                    try {
                        JSONObject balance = new JSONObject(response.getBody());
                        // optLong and optString yield 0 and an empty string for missing fields, so
                        // a body of {} still succeeds with balance 0.
                        final long balanceLong = balance.optLong("balance");
                        final String connect_token = balance.optString("connect_token");
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(balanceLong);
                                }
                            }
                        });

                        // These saves run on the HTTP callback thread, and they run whether or not
                        // a callback was supplied.
                        VpnSdk.saveAccountValue(context, balanceLong);
                        VpnSdk.saveConnectToken(context, connect_token);
                        SdkLogger.logDebug("流量余额：" + balanceLong);

                    } catch (final Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }

                } else {
                    try {
                        // Error bodies are read as JSON with error and message fields, and the
                        // HTTP status is passed through as the code.
                        JSONObject error = new JSONObject(response.getBody());
                        final String message = error.optString("message");
                        final String errorName = error.optString("error");
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(response.getCode(), errorName, message, new Exception(
                                            message));
                                }
                            }
                        });

                    } catch (final Exception e) {
                        // A non-JSON error body falls back to code -1, so the HTTP status is not
                        // reported.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }
                }
            }

            // A transport failure, where no response arrived, is reported with code -2.
            public void onError(final Exception e) {
                SdkLogger.logInfo(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }
                });

            }

        });
        // Sending is asynchronous, so the method returns before any callback fires.
        HttpClient.getInstance().sendAsyncCall(call);

    }


    /**
     * POSTs a JSON body to /v1/orders, mapping type, skuID and cycle to batch, sku_id and remark.
     * A 200 response becomes a CreateOrder delivered to the callback on the main thread.
     */
    public static void createOrder(final Context context, final String token, String type, String skuID,
                                   final String cycle, final CreateOrderCallback callback) {

        final long timeStamp = System.currentTimeMillis();

        final String deviceName = de.blinkt.openvpn.c.getAndroidId(context);

        Map<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timeStamp));
        params.put("device", deviceName);

        // Stays null if building the JSON throws, and that null is then both signed and sent as
        // the request content.
        String postContent = null;
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("batch", type);
            postBody.put("sku_id", skuID);
            postBody.put("remark", cycle);
            postContent = postBody.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body string signed here is the same one passed to content, so any change to the body
        // must be made before this point.
        Request request = Http.post().url(baseUrl).path("/v1/orders").addHeader("Content-Type", "application/json")
                .addHeader("Authorization", buildAuthorization(token, baseUrl, "/v1/orders", params,
                        HttpMethod.POST, appSecret, postContent))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp))
                .addParams("device", deviceName).content(postContent)
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            public void onComplete(final Response response) {
                if (response.getCode() == 200) {
                    try {
                        // Missing string fields become empty, missing whole-number fields become
                        // 0, and a missing amount becomes NaN through optDouble.
                        JSONObject nJsonData = new JSONObject(response.getBody());
                        final String order_idStr = nJsonData.optString("id");
                        final String orderStatusStr = nJsonData.optString("state");
                        final long createOrderTime = nJsonData.optLong("create_time");
                        final long giveProduct = nJsonData.optLong("delta");
                        final long payProduct = nJsonData.optLong("actual_delta");
                        final double payPrice = nJsonData.optDouble("amount");
                        final String deltaUnit = nJsonData.optString("currency");

                        final CreateOrder order = new CreateOrder();
                        order.setId(order_idStr);
                        order.setState(orderStatusStr);
                        order.setCreateTime(createOrderTime);
                        order.setDelta(giveProduct);
                        order.setActualDelta(payProduct);
                        order.setAmount(payPrice);
                        order.setCurrency(deltaUnit);
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(order);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (callback != null)
                            callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                    }

                    // The response is logged after either outcome of the 200 branch.
                    SdkLogger.logInfo(String.valueOf(response));

                } else {
                    // Unlike queryBalance, this method parses the error body inside the posted
                    // Runnable, so parsing happens on the main thread.
                    mainHandler.post(new Runnable() {

                        public void run() {
                            try {
                                JSONObject error = new JSONObject(response.getBody());

                                final String message = error.optString("message");
                                final String errorName = error.optString("error");
                                if (callback != null) {
                                    callback.onError(response.getCode(), errorName, message, new Exception(
                                            message));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }

                        }

                    });
                }
            }

            // Code -2 again marks a failure that produced no HTTP response.
            public void onError(final Exception e) {
                SdkLogger.logInfo(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }

                });
            }


        });
        HttpClient.getInstance().sendAsyncCall(call);


    }


    /**
     * Completes order orderID by POSTing payment fields to /v1/orders/{orderID}. type becomes
     * payment_number, while payment_type is a fixed constant. On 200 it returns a CompleteOrder,
     * refreshes the balance and removes the order from OrderDatabase. The order is also removed
     * for non-200 statuses below 500, but it stays in the database after a 5xx status or a network
     * failure.
     */
    public static void payOrder(final Context context, final String token, final String orderID,
                                String type, final CompleteOrderCallback callback) {

        final long timeStamp = System.currentTimeMillis();

        final String deviceName = de.blinkt.openvpn.c.getAndroidId(context);


        Map<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timeStamp));
        params.put("device", deviceName);

        String postContent = null;
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("payment_type", de.blinkt.openvpn.a.OFFERWALL);
            postBody.put("payment_number", type);
            postContent = postBody.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path is written here and read twice just below, once for the signature and once for
        // the request, so both use /v1/orders/ followed by the id.
        orderPath = "";
        orderPath = orderPathPrefix + orderID;
        Request request = Http.post().url(baseUrl).path(orderPath).addHeader("Content-Type", "application/json")
                .addHeader("Authorization", buildAuthorization(token, baseUrl, orderPath, params,
                        HttpMethod.POST, appSecret, postContent))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp))
                .addParams("device", deviceName).content(postContent)
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            public void onComplete(final Response response) {
                SdkLogger.logInfo(String.valueOf(response));

                // Statuses are handled in three groups: 200, 500 and above, and everything else
                // including 4xx. Only the first and last groups delete the local order.
                if (response.getCode() == 200) {
                    try {
                        JSONObject nJsonData = new JSONObject(response.getBody());
                        final String order_idStr = nJsonData.optString("id");
                        final String orderStatusStr = nJsonData.optString("state");
                        final long createOrderTime = nJsonData.optLong("create_time");
                        // complete_time is the one field this parsing adds over createOrder's.
                        final long completeOrderTime = nJsonData.optLong("complete_time");
                        final long giveProduct = nJsonData.optLong("delta");
                        final long payProduct = nJsonData.optLong("actual_delta");
                        final double payPrice = nJsonData.optDouble("amount");
                        final String deltaUnit = nJsonData.optString("currency");

                        final CompleteOrder completeOrder = new CompleteOrder();
                        completeOrder.setId(order_idStr);
                        completeOrder.setState(orderStatusStr);
                        completeOrder.setCreateTime(createOrderTime);
                        completeOrder.setCompleteTime(completeOrderTime);
                        completeOrder.setDelta(giveProduct);
                        completeOrder.setActualDelta(payProduct);
                        completeOrder.setAmount(payPrice);
                        completeOrder.setCurrency(deltaUnit);

                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(completeOrder);
                                }
                                // Runs after the callback, on the main thread, with a null
                                // callback, so the refresh only updates the stored balance and
                                // connect token.
                                queryBalance(context,token,null);

                            }
                        });
                    } catch (final JSONException e) {
                        // Only JSONException is caught here, so the deletion below still runs
                        // after a parse failure.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }
                    // Deletion runs on the HTTP callback thread right after the result is posted,
                    // whether parsing succeeded or not.
                    OrderDatabase.getInstance(context).deleteOrder(orderID);

                } else if (response.getCode() >= 500) {
                    // For server errors the order stays in the database. The reported code is the
                    // HTTP status even when the body is not JSON, unlike the -1 used elsewhere.
                    try {
                        JSONObject error = new JSONObject(response.getBody());
                        final String message = error.optString("message");
                        final String errorName = error.optString("error");
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(response.getCode(), errorName, message, new Exception(
                                            message));
                                }
                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();

                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(response.getCode(), "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });

                    }

                } else {
                    try {
                        JSONObject error = new JSONObject(response.getBody());
                        final String message = error.optString("message");
                        final String errorName = error.optString("error");

                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(response.getCode(), errorName, message, new Exception(
                                            message));
                                }
                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(response.getCode(), "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });
                    }

                    // For statuses below 500 other than 200, the local order is deleted after the
                    // error is reported.
                    OrderDatabase.getInstance(context).deleteOrder(orderID);
                }

            }

            // A network failure leaves the stored order untouched and reports code -2.
            public void onError(final Exception e) {
                SdkLogger.logInfo(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }

                });
            }


        });
        HttpClient.getInstance().sendAsyncCall(call);


    }

    /**
     * GETs /v1/vpns with recommend set from isTest and builds VpnBean objects, each with nested
     * ServerBean lines, for the main-thread callback. Before parsing, saveVpnList stores a reduced
     * copy and starts latency measurement. saveVpnList swallows its own failures, so they never
     * reach the callback.
     */
    public static void queryVpnList(final Context context, final String token, final boolean isTest,
                                    final VpnListCallback callback) {

        final long timeStamp = System.currentTimeMillis();
        final String deviceName = de.blinkt.openvpn.c.getAndroidId(context);


        Map<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("timestamp", String.valueOf(timeStamp));
        params.put("device", deviceName);
        // recommend is signed and sent as the string true or false.
        params.put("recommend", String.valueOf(isTest));

        Request request = Http.get().url(baseUrl).path("/v1/vpns").addHeader("Content-Type", "application/json")
                .addHeader("Authorization", buildAuthorization(token, baseUrl, "/v1/vpns", params, HttpMethod.GET,
                        appSecret, ""))
                .addParams("api_key", apiKey).addParams("timestamp", String.valueOf(timeStamp))
                .addParams("device", deviceName).addParams("recommend", String.valueOf(isTest)).build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            public void onComplete(final Response response) {
                if (response.getCode() == 200) {
                    final List<VpnBean> vipList = new ArrayList<>();
                    try {
                        // Called first, so the stored list and the background pings start even if
                        // building the beans below throws.
                        saveVpnList(context, response.getBody());
                        JSONArray vpnArray = new JSONArray(response.getBody());
                        for (int i = 0; i < vpnArray.length(); i++) {
                            JSONObject vpnBean = vpnArray.optJSONObject(i);
                            VpnBean vip = new VpnBean();
                            vip.setId(vpnBean.optString("id"));
                            vip.setName(vpnBean.optString("name"));
                            vip.setCountry(vpnBean.optString("country"));
                            vip.setDns(vpnBean.optString("dns"));

                            // servers is read as a string and then reparsed. This works whether
                            // the field is a nested array, since optString returns its JSON text,
                            // or a JSON-encoded string.
                            String serverStr = vpnBean.optString("servers");

                            JSONArray servers = new JSONArray(serverStr);
                            List<VpnBean.ServerBean> serverList = new ArrayList<>();
                            for (int j = 0; j < servers.length(); j++) {
                                JSONObject serverBean = servers.optJSONObject(j);
                                String id = serverBean.optString("id");
                                String name = serverBean.optString("name");
                                String ip = serverBean.optString("ip");
                                String port = serverBean.optString("port");
                                String url = serverBean.optString("url");
                                long updateTime = serverBean.optLong("update_time");
                                String dns = serverBean.optString("dns");

                                VpnBean.ServerBean server = new VpnBean.ServerBean();
                                server.setId(id);
                                server.setName(name);
                                server.setIp(ip);
                                server.setPort(port);
                                server.setUrl(url);
                                server.setUpdateTime(updateTime);
                                // Each line's dns value is stored as the server's extra.
                                server.setExtra(dns);
                                serverList.add(server);
                            }
                            vip.setServers(serverList);
                            vipList.add(vip);
                        }

                        // The whole list is delivered in one callback after every entry has been
                        // parsed; an empty array gives an empty list.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(vipList);
                                }
                            }
                        });

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }
                            }
                        });

                    }
                } else {
                    // As in createOrder, the error body is parsed on the main thread.
                    mainHandler.post(new Runnable() {

                        public void run() {
                            try {
                                JSONObject error = new JSONObject(response.getBody());

                                final String message = error.optString("message");
                                final String errorName = error.optString("error");

                                if (callback != null) {
                                    callback.onError(response.getCode(), errorName, message, new Exception(message));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(-1, "JSON_EXCEPTION", "JSON_EXCEPTION", e);
                                }

                            }
                        }

                    });
                }
            }

            // Code -2 marks a failure with no HTTP response.
            public void onError(final Exception e) {
                SdkLogger.logInfo(String.valueOf(e));

                mainHandler.post(new Runnable() {

                    public void run() {
                        if (callback != null) {
                            callback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }
                    }

                });
            }


        });
        HttpClient.getInstance().sendAsyncCall(call);

    }

    /**
     * 保存vpn列表信息
     */
    private static void saveVpnList(Context context, String body) {

        try {
            JSONArray vpnsArray = new JSONArray(body);
            JSONArray vipArray = new JSONArray();
            for (int i = 0; i < vpnsArray.length(); i++) {
                JSONObject vpnBen = vpnsArray.optJSONObject(i);
                JSONObject vipObject = new JSONObject();
                vipObject.put("id", vpnBen.optString("id"));
                vipObject.put("name", vpnBen.optString("name"));
                vipObject.put("country", vpnBen.optString("country"));
                vipObject.put("icon", vpnBen.optString("icon"));

                String vpnString = vpnBen.optString("servers");

                JSONArray serverArray = new JSONArray(vpnString);
                JSONArray cipArray = new JSONArray();

                for (int j = 0; j < serverArray.length(); j++) {
                    JSONObject serverBean = serverArray.optJSONObject(j);
                    JSONObject serverObject = new JSONObject();
                    serverObject.put("lineId", serverBean.optString("id"));
                    serverObject.put("lineName", serverBean.optString("name"));
                    serverObject.put("lineIp", serverBean.optString("ip"));
                    serverObject.put("lineUrl", serverBean.optString("url"));
                    serverObject.put("lineUpdateTime", serverBean.optLong("update_time"));

                    // -1 marks a line that has not been measured yet; saveLineDelay later replaces
                    // both values.
                    serverObject.put("lineLossPercent", -1);
                    serverObject.put("lineAvgTime", -1);

                    cipArray.put(serverObject);
                }
                vipObject.put("lineServers", cipArray);
                vipArray.put(vipObject);

            }
            SdkLogger.logDebug("保存vpn字符串：" + vipArray.toString());
            // The list is stored before measureLines runs, so each ping task's read-modify-write
            // in saveLineDelay finds it.
            VpnStorage.saveVpnInfo(context, vipArray.toString());
            // The in-memory array is used only to list the IPs; the results go to the stored copy,
            // not to vipArray.
            measureLines(context, vipArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pings each stored line in the background and writes its average time (ms) and loss (%) into
     * the stored list; a line that gets no answer keeps -1 for its time.
     */
    private static void measureLines(final Context context, JSONArray vpns) {
        // Queues one task per line on the shared executor, so 3 VPNs with 4 lines each start 12
        // ping commands. Each lineServers array is expected to be present, which holds for arrays
        // built by saveVpnList.
        for (int i = 0; i < vpns.length(); i++) {
            JSONArray lines = vpns.optJSONObject(i).optJSONArray("lineServers");
            for (int j = 0; j < lines.length(); j++) {
                // Only the IP is captured, and results are matched back by IP, so lines sharing an
                // IP all receive whichever measurement is written last.
                final String ip = lines.optJSONObject(j).optString("lineIp");
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    public void run() {
                        PingResult ping = PingParser.parsePingOutput(
                                ShellExecutor.ShellRunner.runShell("ping -c 3 -i 0.2 -w 2 " + ip));
                        saveLineDelay(context, ip, ping);
                    }
                });
            }
        }
    }

    /**
     * Reloads the stored list, updates every line whose lineIp equals ip, and writes the list
     * back. Locking on VpnStorage.class makes these read-modify-write cycles take turns, so one
     * ping task does not overwrite another task's update with a stale copy. For example, an
     * average of 42.5 with a loss rate of 0.5 stores lineAvgTime 42.5 and lineLossPercent 50.0.
     */
    private static void saveLineDelay(Context context, String ip, PingResult ping) {
        synchronized (VpnStorage.class) {
            try {
                JSONArray vpns = new JSONArray(VpnStorage.loadVpnInfo(context));
                for (int i = 0; i < vpns.length(); i++) {
                    JSONArray lines = vpns.getJSONObject(i).getJSONArray("lineServers");
                    for (int j = 0; j < lines.length(); j++) {
                        if (ip.equals(lines.getJSONObject(j).optString("lineIp"))) {
                            // When no reply arrives, the line gets avg -1 and loss 100, whatever
                            // the parser reported.
                            boolean answered = ping.getReceived() > 0;
                            lines.getJSONObject(j).put("lineAvgTime", answered ? ping.getAvg() : -1);
                            lines.getJSONObject(j).put("lineLossPercent", answered ? ping.getLossRate() * 100 : 100);
                        }
                    }
                }
                VpnStorage.saveVpnInfo(context, vpns.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the config file for vpnId into storagePath/vpnId/fileName on the shared executor.
     * The download is skipped when a non-empty copy exists and its recorded time equals fileTime.
     * Callbacks run on the executor thread, not through mainHandler. onStart fires only after the
     * file has been written.
     */
    public static void downloadVpnFile(final Context context, final String vpnId, final String url,
                                       final String fileName, final long fileTime, final ErrorCallback callback) {
        try {

            // External app storage under vpn is preferred. Internal files/vpn is used when
            // external storage is not mounted or getExternalFilesDir returns null. The chosen path
            // goes into the static VpnStorage.storagePath, which later file paths depend on.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (context.getExternalFilesDir("vpn") != null) {
                    VpnStorage.storagePath = context.getExternalFilesDir("vpn").getAbsolutePath();
                } else {
                    VpnStorage.storagePath = context.getFilesDir() + File.separator + "vpn";
                }


            } else {
                VpnStorage.storagePath = context.getFilesDir() + File.separator + "vpn";

            }
        } catch (Exception e) {
            // A failure here returns without calling callback.
            SdkLogger.logError("创建文件异常");
            return;
        }

        final PrefsStore store = PrefsStore.getInstance(context);
        // 0 is the default for a file never downloaded, so a fileTime of 0 with an existing
        // non-empty file skips the download.
        long getfileTime = store.getLong("VpnFileTime" + fileName, 0L);


        //判断本地是否存在文件
        File file = new File(VpnStorage.storagePath + "/" + vpnId + "/" + fileName);
        // For example, with the file present at 2 KB and stored time 100, a fileTime of 100 does
        // nothing and fires no callback, while a fileTime of 101 starts a new download.
        if (!file.exists() || file.length() == 0 || fileTime != getfileTime) {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                public void run() {
                    try {
                        URL fileUrl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                        connection.setRequestMethod("GET");
                        // The connection attempt is limited to 10 seconds.
                        connection.setConnectTimeout(10000);
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = fileUrl.openStream();
                            VpnStorage.saveStreamToFile(context, inputStream, vpnId, fileName);
                            if (callback != null) {
                                callback.onStart();
                            }
                            // fileTime is recorded only here, so a failed or non-200 download is
                            // attempted again on the next call.
                            store.putLong2("VpnFileTime" + fileName, fileTime);
                        } else if (callback != null) {
                            // A non-200 response reports the HTTP status, with the server's status
                            // message as the exception text.
                            callback.onError(connection.getResponseCode(), "HTTP_ERROR", "HTTP_ERROR",
                                    new Exception(connection.getResponseMessage()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkLogger.logError("下载" + "vpn文件异常:" + e);
                        if (callback != null) {
                            // Code -2 covers both network errors and local write errors caught
                            // here.
                            callback.onError(-2, "NETWORK_ERROR", "NETWORK_ERROR", e);
                        }

                    }
                }
            });
        }
    }

    /**
     * 检测网络是否允许重试
     */
    public static void checkNetwork(final Context context) {
        // Requests connectivityUrl with an 8000 connect timeout and stores the outcome in
        // VpnSdk.networkRetryAllowed. Only an exact 204 enables retries, so even a 200 response
        // disables them.
        Request request = Http.get().url(connectivityUrl).connecttime(8000)
                .build();
        AsyncCall call = new AsyncCall(request, new HttpCallback() {

            public void onComplete(Response response) {

                if (response.getCode() == 204) {

                    VpnSdk.networkRetryAllowed = true;

                } else {

                    /**返回码不是204，说明网络为虚连接，不能重试*/
                    VpnSdk.networkRetryAllowed = false;
                }

                SdkLogger.logInfo("状态码：" + response.getCode());
            }

            // A failed probe also disables retries. The flag keeps its previous value until a
            // response or an error arrives.
            public void onError(Exception e) {
                VpnSdk.networkRetryAllowed = false;
            }
        });

        // The check is asynchronous, so callers reading networkRetryAllowed right after this call
        // still see the old value.
        HttpClient.getInstance().sendAsyncCall(call);
    }


}
