/*
 * Fetches remote configuration over HTTP GET, either values for one or several comma-separated
 * names or the raw body for a single name, and reports the outcome asynchronously through a
 * ResultCallback. Each shorter overload fills the missing retry count and timeouts from Request's
 * global defaults and delegates to the full-argument method. That method checks arguments and
 * network availability, throwing synchronously before any request exists, then initializes
 * ServicesConfig, caches DNS for the service host, encodes the device description, builds a signed
 * request and hands an AsyncCall to the shared HttpClient. Its callback maps HTTP replies and
 * transport failures onto the listener.
 */
package com.tortetix.services.conf;

import android.content.Context;

import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.common.DeviceBuilder;
import com.tortetix.http.common.Machine;
import com.tortetix.http.dns.DNSUtils;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Base64;
import com.tortetix.microservicesbase.ServicesConfig;
import com.tortetix.microservicesbase.ResultCallback;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NegativeValueException;
import unnamed.NullParamException;
import unnamed.NoNetworkException;
import unnamed.JsonParseException;
import unnamed.RequestFailedException;

public class ConfigurationApi {

    /**
     * Base address for both endpoints; the DNS cache calls below pass this same host name.
     */
    private static final String HOST = "https://conf.api.service.example";
    /**
     * Endpoint for one or more names; its reply is read as a JSON object keyed by configuration
     * name.
     */
    private static final String GET_CONF_URI = "/api/v4/configurations";
    /**
     * Endpoint for a single name; a successful reply body is handed to the listener unparsed.
     */
    private static final String SKIP_CONF_URI = "/api/v5/configurations";

    /**
     * get configuration from server
     *
     * @param context
     * @param config_names
     */
    public static void getConfiguation(Context context, final String config_names, Map<String, Object> deviceMap, final ResultCallback<Map<String, String>> listener) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Uses the global retry count and both global timeouts from Request.
        getConfiguation(context, config_names, deviceMap, listener, Request.sGlobalRetryNum, Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * get configuration from server
     *
     * @param context
     * @param config_names
     * @param retryNum
     * @param listener
     */
    public static void getConfiguation(Context context, final String config_names, Map<String, Object> deviceMap, final ResultCallback<Map<String, String>> listener, int retryNum) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Caller's retry count with the global connect and read timeouts.
        getConfiguation(context, config_names, deviceMap, listener, retryNum, Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * get configuation from server
     *
     * @param context
     * @param config_names
     * @param retryNum
     * @param connectTime
     * @param listener
     */
    public static void getConfiguation(Context context, final String config_names, Map<String, Object> deviceMap, final ResultCallback<Map<String, String>> listener, int retryNum, int connectTime) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Note the argument order: this overload's retryNum and connectTime fill the retry and
        // connect slots, and the global read time fills the read slot.
        getConfiguation(context, config_names, deviceMap, listener, retryNum, connectTime, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * get configuration from server
     *
     * @param context
     * @param config_names
     * @param retryNum
     * @param connectTime
     * @param readTime
     * @param listener
     */
    public static void getConfiguation(Context context, final String config_names, Map<String, Object> deviceMap, final ResultCallback<Map<String, String>> listener, int retryNum, int connectTime, int readTime) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        //基本参数判空
        if (context == null) {
            // These checks throw before any network work, so the listener is never called for
            // these failures.
            throw new NullParamException("context can not be null");
        }
        if (config_names == null) {
            throw new NullParamException("config_names can not be null");
        }
        if (deviceMap == null) {
            throw new NullParamException("deviceMap can not be null");
        }
        if (listener == null) {
            throw new NullParamException("listener can not be null");
        }

        //基本参数小于0
        if (retryNum < 0) {
            // Zero is accepted for all three values; only negatives are rejected.
            throw new NegativeValueException("retryNum can not less than 0");
        }
        if (connectTime < 0) {
            throw new NegativeValueException("connectTime can not less than 0");
        }
        if (readTime < 0) {
            throw new NegativeValueException("readTime can not less than 0");
        }

        //没有网络
        if (!Machine.isNetworkAvailable(context)) {
            // Fails fast, before any request is built, when the device reports no available
            // network.
            throw new NoNetworkException("no available network");
        }

        //初始化
        ServicesConfig.init(context);
        //cache dns
        DNSUtils.cache(false, "conf.api.service.example");

        //拼装device
        JSONObject device = null;
        // Device description assembled from the context and the caller's map; a JSONException here
        // is thrown to the caller as JsonParseException.
        try {
            device = DeviceBuilder.build(context, deviceMap);
        } catch (JSONException e) {
            throw new JsonParseException("There is a JSONException while combine the device", e);
        }

        // ServicesConfig.init must already have run, because the secret and public key are read
        // while building this request. The device JSON travels as URL-safe Base64 of its UTF-8
        // bytes, and the timestamp as epoch milliseconds in decimal.
        Request request = Http.get()
                .url(HOST)
                .path(GET_CONF_URI)
                .sign(true, ServicesConfig.getAuthHeaderName(), ServicesConfig.getAppSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ServicesConfig.getAppPublicKey())
                .addParams("config_names", config_names)
                .addParams("device", Base64.encodeBase64URLSafeString(device.toString().getBytes(Charset.forName("utf-8"))))
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .retrynum(retryNum)
                .connecttime(connectTime)
                .readtime(readTime)
                .build();

        // The callback captures config_names and listener, which is why both parameters are final.
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                String strResponse = response.getBody();
                try {
                    // The body is parsed before the status is checked, so even a 2xx reply whose
                    // body is not a JSON object reaches onError as JsonParseException.
                    JSONObject jsonResponse = new JSONObject(strResponse);
                    if (response.isSuccessful()) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Example: "a,b" yields keys a and b; "a, b" yields a and " b" because
                        // nothing is trimmed; "a,b," yields only a and b because split drops
                        // trailing empty strings. A name absent from the reply maps to an empty
                        // string through optString.
                        if (!config_names.contains(",")) {
                            map.put(config_names, jsonResponse.optString(config_names));
                            if (ServicesLog.isEnable()) {
                                ServicesLog.d("config_put_in_map", config_names + ":" + jsonResponse.optString(config_names));
                            }
                        } else {
                            String[] config_names_array = config_names.split(",");
                            for (String name : config_names_array) {
                                map.put(name, jsonResponse.optString(name));
                                if (ServicesLog.isEnable()) {
                                    ServicesLog.d("config_put_in_map", name + ":" + jsonResponse.optString(name));
                                }
                            }
                        }

                        // The map holds one entry per distinct requested name, so "a,a" gives a
                        // single entry.
                        listener.onSuccess(map);
                    } else {
                        // For non-2xx replies, status (0 when absent), error and message (empty
                        // when absent) are read from the JSON body and supplied for the three %s
                        // placeholders.
                        listener.onError(new RequestFailedException("Some problem when requesting the configuration interface{status:%s; error:%s; errorMessage:%s}",
                                String.valueOf(jsonResponse.optInt("status")), jsonResponse.optString("error"), jsonResponse.optString("message")));
                    }
                } catch (JSONException e) {
                    listener.onError(new JsonParseException("There is a JSONException while parsing the responsebody", e));
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport-level failures reported by the call are wrapped in
                // RequestFailedException before reaching the listener.
                listener.onError(new RequestFailedException(e));
            }
        });

        // Returns once the call is handed over; the outcome reaches the listener later through the
        // callback.
        HttpClient.getInstance().sendAsyncCall(call);
    }

    /**
     * skip configuation from server
     *
     * @param context
     * @param config_name
     * @param listener
     */
    public static void skipConfiguation(Context context, final String config_name, Map<String, Object> deviceMap, final ResultCallback<String> listener) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Uses the global retry count and both global timeouts from Request.
        skipConfiguation(context, config_name, deviceMap, listener, Request.sGlobalRetryNum, Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * skip configuation from server
     *
     * @param context
     * @param config_name
     * @param retryNum
     * @param listener
     */
    public static void skipConfiguation(Context context, final String config_name, Map<String, Object> deviceMap, final ResultCallback<String> listener, int retryNum) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Caller's retry count with the global connect and read timeouts.
        skipConfiguation(context, config_name, deviceMap, listener, retryNum, Request.sGLOBAL_CONNECT_TIME_OUT_MILLISECOND, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * skip configuation from server
     *
     * @param context
     * @param config_name
     * @param retryNum
     * @param connectTime
     * @param listener
     */
    public static void skipConfiguation(Context context, final String config_name, Map<String, Object> deviceMap, final ResultCallback<String> listener, int retryNum, int connectTime) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {
        // Same argument order as the matching getConfiguation overload: this overload's retryNum
        // and connectTime, then the global read time.
        skipConfiguation(context, config_name, deviceMap, listener, retryNum, connectTime, Request.sGLOBAL_READ_TIME_OUT_MILLISECOND);
    }

    /**
     * skip configuation from server
     *
     * @param context
     * @param config_name
     * @param retryNum
     * @param connectTime
     * @param readTime
     * @param listener
     */
    public static void skipConfiguation(Context context, final String config_name, Map<String, Object> deviceMap, final ResultCallback<String> listener, int retryNum, int connectTime, int readTime) throws NullParamException, NegativeValueException, JsonParseException, NoNetworkException {

        //基本参数判空
        if (context == null) {
            // Same validation, in the same order, as the full getConfiguation method.
            throw new NullParamException("context can not be null");
        }
        if (config_name == null) {
            throw new NullParamException("config_name can not be null");
        }
        if (deviceMap == null) {
            throw new NullParamException("deviceMap can not be null");
        }
        if (listener == null) {
            throw new NullParamException("listener can not be null");
        }

        //基本参数小于0
        if (retryNum < 0) {
            throw new NegativeValueException("retryNum can not less than 0");
        }
        if (connectTime < 0) {
            throw new NegativeValueException("connectTime can not less than 0");
        }
        if (readTime < 0) {
            throw new NegativeValueException("readTime can not less than 0");
        }

        //没有网络
        if (!Machine.isNetworkAvailable(context)) {
            throw new NoNetworkException("no available network");
        }

        //拼接device
        JSONObject device;
        // Here the device is built before ServicesConfig.init, so a device JSON failure is thrown
        // before the configuration resource is read.
        try {
            device = DeviceBuilder.build(context, deviceMap);
        } catch (JSONException e) {
            throw new JsonParseException("There is a JSONException while combine the device", e);
        }

        //初始化
        ServicesConfig.init(context);
        //cache dns
        DNSUtils.cache(false, "conf.api.service.example");

        // Same request shape as getConfiguation except for the other path and the single
        // config_name parameter; the init call above must precede it for the same key reasons.
        Request request = Http.get()
                .url(HOST)
                .path(SKIP_CONF_URI)
                .sign(true, ServicesConfig.getAuthHeaderName(), ServicesConfig.getAppSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ServicesConfig.getAppPublicKey())
                .addParams("config_name", config_name)
                .addParams("device", Base64.encodeBase64URLSafeString(device.toString().getBytes(Charset.forName("utf-8"))))
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .retrynum(retryNum)
                .connecttime(connectTime)
                .readtime(readTime)
                .build();

        AsyncCall asyncRequestCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                String strResponse = response.getBody();
                try {
                    // A 2xx body is passed through as the raw string without parsing, so any
                    // content, JSON or not, reaches onSuccess.
                    if (response.isSuccessful()) {
                        listener.onSuccess(strResponse);
                    } else {
                        // Only error bodies are parsed; a non-JSON error body reaches the listener
                        // as JsonParseException instead of RequestFailedException.
                        JSONObject jsonResponse = new JSONObject(strResponse);
                        listener.onError(new RequestFailedException("Some problem when requesting the configuration interface{status:%s; error:%s; errorMessage:%s}",
                                String.valueOf(jsonResponse.optInt("status")), jsonResponse.optString("error"), jsonResponse.optString("message")));
                    }
                } catch (JSONException e) {
                    listener.onError(new JsonParseException("There is a JSONException while parsing the responsebody", e));
                }
            }

            @Override
            public void onError(Exception cause) {
                // Transport-level failures are wrapped in RequestFailedException, as in
                // getConfiguation.
                listener.onError(new RequestFailedException(cause));
            }
        });

        // Returns once the call is handed over; the outcome reaches the listener later through the
        // callback.
        HttpClient.getInstance().sendAsyncCall(asyncRequestCall);
    }

}
