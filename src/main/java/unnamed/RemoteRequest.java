/*
 * Builds a query URL from validated parameters and fetches it through a shared HTTP queue, passing
 * results to a ResponseCallback. RequestBuilder checks and converts the inputs, and the
 * constructor copies them and adds the Android ID and package name. request() first looks for a
 * live ErrorCache entry for the URL and throws it as RequestException. It then looks for a
 * PrefsCache response under four hours old and returns that at once. Only then does it send the
 * request, whose listener reports statistics, calls the callback and stores 2xx bodies in
 * PrefsCache.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.utiltool.Machine;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.tortetix.abtestcenter.statics.StatisticsReporter;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRequest {
    /**
     * Sent as sdk_stat in every URL; this class never changes it.
     */
    private static int sdkStat = 1;
    private int cid;
    private int cid2;
    private int cversion;
    private String local;
    private String channel = "";
    private int entrance;
    private int cdays;
    private String sids;
    private Context context;
    private String requestUrl;
    // 解析失败状态
    private int parseFailureStatus = -1;
    private String androidId;
    /**
     * Stays null if DiskCache.open fails; request() then skips the error-cache check.
     */
    private DiskCache cache;
    // 可升可降级标志
    private int isUpgrade;
    private String userFrom = "";
    // 所有者包名
    private String packageName;

    private RemoteRequest(RequestBuilder builder) {
        this.sids = builder.sids;
        this.cid = builder.cid;
        this.cid2 = builder.cid2;
        this.cversion = builder.cversion;
        this.local = builder.local;
        // Only a non-null UTM source replaces the empty default; otherwise the URL carries
        // utm_source= with no value.
        if (builder.utmSource != null) {
            this.channel = builder.utmSource;
        }
        this.entrance = builder.entrance;
        this.cdays = builder.cdays;
        this.isUpgrade = builder.isUpgrade;
        this.context = builder.context;
        // Read once here and reused in every URL this object builds.
        androidId = Machine.getAndroidId(context);
        try {
            // A failure to open the cache is ignored and leaves cache null.
            cache = DiskCache.open(context);
        } catch (FileNotFoundException e) {

        }
        this.userFrom = builder.userFrom;
        packageName = context.getPackageName();
    }

    public String getSids() {

        return sids;
    }

    public int getCid() {

        return cid;
    }

    public int getCid2() {

        return cid2;
    }

    public int getCversion() {

        return cversion;
    }

    public String getLocal() {

        return local;
    }

    public int getEntrance() {

        return entrance;
    }

    public int getCdays() {

        return cdays;
    }

    public String getUserFrom() {

        return userFrom;
    }

    /**
     * 组装url.
     *
     * @return 返回组装好的url
     */
    public String buildUrl() {
        // Fills the twelve placeholders of UrlConstants.urlTemplate in order; cid2 is not part of
        // the URL. Values go in as they are, so sids 101,102 gives sid=101,102. The result is also
        // kept in requestUrl.
        requestUrl = String.format(UrlConstants.urlTemplate, sids, cid, cversion, local, channel,
                entrance, cdays, isUpgrade, androidId, sdkStat, packageName, userFrom);
        return requestUrl;
    }

    public int getIsUpgrade() {

        return isUpgrade;
    }

    public void request(final ResponseCallback callback) throws RequestException {
        // Same URL as buildUrl(); it is the key for ErrorCache, PrefsCache and the statistics
        // reports.
        requestUrl = String.format(UrlConstants.urlTemplate, sids, cid, cversion, local, channel,
                entrance, cdays, isUpgrade, androidId, sdkStat, packageName, userFrom);
        // A live ErrorCache entry stops the request. The exception carries the message stored for
        // this URL, read back with its expiry header removed.
        if (ErrorCache.isCached(context, requestUrl) && cache != null) {
            throw new RequestException(cache.read(requestUrl));
        }

        // PrefsCache.get returns empty when there is no entry, when it is four hours old or more,
        // or when it cannot be parsed. A non-empty value goes to the callback synchronously, with
        // no network call. This local variable shadows the cache field.
        String cache = PrefsCache.get(context, requestUrl);
        if (!TextUtils.isEmpty(cache)) {
            callback.onSuccess(cache);
        } else {
            try {
                THttpRequest request = new THttpRequest(requestUrl, null,
                        new IConnectListener() {

                            @Override
                            public void onStart(THttpRequest request) {
                                // 自定义user-agent
                                request.addHeader("User-Agent",
                                        "AbtestCenter-okhttp/1.0");
                            }

                            @Override
                            public void onFinish(THttpRequest httpRequest, IResponse response) {
                                // The body bytes are decoded with the platform default charset.
                                String _res = new String((byte[]) response.getResponse());
                                logResponse(_res);
                                int status;
                                try {
                                    // A body that is not JSON or has no int status throws
                                    // JSONException and goes to the parse-failure branch.
                                    status = parseStatus(_res);
                                    if (isSuccessStatus(status)) {
                                        StatisticsReporter.reportSuccess(context, sids, _res);
                                        StatisticsReporter.reportResponseData(context, sids, _res);
                                        // The callback runs before the body is stored.
                                        // PrefsCache.put, which first purges stale entries,
                                        // therefore happens after the caller has the result.
                                        callback.onSuccess(_res);
                                        PrefsCache.put(context, requestUrl, _res,
                                                System.currentTimeMillis());
                                    } else {
                                        // This is a JSON body with a non-2xx status, and it is the
                                        // only failure report here passed true.
                                        StatisticsReporter.reportFailure(context, requestUrl, cid2, sids, _res,
                                                status + "", true);
                                        callback.onFailure(httpRequest, _res, status);
                                    }
                                } catch (JSONException e) {
                                    StatisticsReporter.reportFailure(context, requestUrl, cid2, sids, _res,
                                            parseFailureStatus + "", false);
                                    callback.onFailure(httpRequest, _res,
                                            parseFailureStatus);
                                }
                            }

                            @Override
                            public void onException(THttpRequest httpRequest, int status) {
                                // The numeric status is given both as the body text and as the
                                // status text of the report.
                                StatisticsReporter.reportFailure(context, requestUrl, cid2, sids, status + "",
                                        status + "", false);
                                callback.onError(httpRequest, status);
                            }

                            @Override
                            public void onException(THttpRequest httpRequest, HttpResponse httpResponse,
                                    int statusCode) {
                                StatisticsReporter.reportFailure(context, requestUrl, cid2, sids,
                                        httpResponse.getEntity().toString(), statusCode + "", false);
                                callback.onError(httpRequest, statusCode);
                            }
                        });
                request.setProtocol(0);
                // Handed to the shared HttpAdapter; the response reaches the listener above, not
                // the caller of this method. The request is logged after it is queued.
                RequestQueue.getInstance(context).addRequest(request);
                logRequest(request);
            } catch (URISyntaxException e) {
                // A malformed URL is only printed; no callback method is called.
                e.printStackTrace();
            }
        }
    }

    public static void reportSids(Context context, int cid, int[] sids, int[] abtestIds,
            int[] filterIds) {
        // The three arrays must have equal length, or IllegalArgumentException is thrown before
        // anything is reported.
        if (sids.length != abtestIds.length || sids.length != filterIds.length) {
            throw new IllegalArgumentException(
                    "sids' length can't match abtestIds' length or filterIds' length");
        }
        StatisticsReporter.reportSids(context, cid, sids, abtestIds, filterIds);
    }

    private boolean isSuccessStatus(int status) {

        // 2xx only: 204 is success, while 199 and 300 are not.
        return status >= 200 && status < 300;
    }

    private int parseStatus(String res) throws JSONException {
        // Reads the status field of the JSON body, not the HTTP status code.
        return new JSONObject(res).getInt("status");
    }

    /**
     * Collects the request parameters. build() rejects missing or non-positive values before a
     * RemoteRequest is made, and every setter returns the builder for chaining.
     */
    public static class RequestBuilder {

        private String sids;
        private int cid;
        private int cid2;
        private int cversion;
        private String local;
        private String channel;
        private int entrance;
        private int cdays;
        private Context context;
        private int isUpgrade;
        private String userFrom = "";
        private String utmSource;

        public RequestBuilder setSids(int[] sids) {
            // Joins the values with commas and drops the last comma, so {3, 7} becomes 3,7. An
            // empty array leaves nothing to drop, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            StringBuilder sb = new StringBuilder();
            for (int sid : sids) {
                sb.append(sid + ",");
            }
            String _sb = sb.toString();
            this.sids = _sb.substring(0, _sb.length() - 1);
            return RequestBuilder.this;
        }

        public RequestBuilder setCid(int cid) {
            this.cid = cid;
            return RequestBuilder.this;
        }

        public RequestBuilder setCid2(int cid2) {
            this.cid2 = cid2;
            return RequestBuilder.this;
        }

        public RequestBuilder setCversion(int cversion) {
            this.cversion = cversion;
            return RequestBuilder.this;
        }

        public RequestBuilder setLocal(String local) {
            // Trimmed here; a null argument throws NullPointerException.
            this.local = local.trim();
            return RequestBuilder.this;
        }

        public RequestBuilder setUserFrom(int userFrom) {
            this.userFrom = userFrom + "";
            return RequestBuilder.this;
        }

        public RequestBuilder setEntrance(Entrance entrance) {
            // Maps to the numeric code sent as entrance: 1, 2 or 999. Until this is called,
            // entrance stays 0 and build() rejects it.
            switch (entrance) {
                case MAIN_PACKAGE:
                    this.entrance = 1;
                    break;
                case THEME:
                    this.entrance = 2;
                    break;
                case TEST:
                    this.entrance = 999;
                    break;
                default:
                    break;
            }
            return RequestBuilder.this;
        }

        public RequestBuilder setCdays(int cdays) {
            this.cdays = cdays;
            return RequestBuilder.this;
        }

        public RequestBuilder setUtmSource(String utmSource) {
            // Trimmed and later used as the URL's utm_source; a null argument throws
            // NullPointerException.
            this.utmSource = utmSource.trim();
            return RequestBuilder.this;
        }

        public RequestBuilder setIsUpgrade(int isUpgrade) {
            this.isUpgrade = isUpgrade;
            return RequestBuilder.this;
        }

        public enum Entrance {
            // 主包级
            MAIN_PACKAGE,
            THEME,
            TEST
        }

        /**
         * The context is taken here rather than by a setter. The constructor calls methods on it,
         * so a null context fails there.
         */
        public RemoteRequest build(Context context) {
            if (sids == null || local == null) {
                throw new IllegalArgumentException("sid || local cannot be null");
            }
            // Unset int fields are 0, so this check also catches setters that were never called.
            if (cversion <= 0 || entrance <= 0 || cdays <= 0) {
                throw new IllegalArgumentException(
                        "cversion || entrance || cdays must bigger than 0");
            }
            if (cid <= 0 || cid2 <= 0) {
                throw new IllegalArgumentException("cid or cid2 isn's defined");
            }
            RequestBuilder.this.context = context;
            return new RemoteRequest(RequestBuilder.this);
        }
    }

    /**
     * onSuccess gets either a fresh cached body or a 2xx body. onFailure gets a JSON body with
     * another status, or an unparsable body with -1. onError gets the listener's exception cases.
     */
    public interface ResponseCallback {

        void onSuccess(String response);

        void onFailure(THttpRequest response, String error, int statusCode);

        void onError(THttpRequest response, int statusCode);
    }

    private void logRequest(THttpRequest request) {
        // log request
        try {
            // Any exception while logging is caught and dropped, so logging never disturbs the
            // request path.
            String url = request.getUrl().toString();

            // header
            List headers = request.getHeader();

            Logger.debug("Https", "========request'log=======");

            Logger.debug("Https", "mUrl : " + url);

            if (headers != null && headers.size() > 0) {
                Logger.debug("Https", "mHeaders : " + headers.toString());
            }

            // request params
            HashMap params = request.getParamMap();

            if (params != null && params.size() > 0) {
                Logger.debug("Https", "params : " + params.toString());
            }

            Logger.debug("Https", "========request'log=======end");
        } catch (Exception e) {
        }
    }

    private void logResponse(String res) {
        // log response
        try {
            // Exceptions from logging are caught and dropped.
            Logger.debug("Https", "========response'log=======");

            Logger.debug("Https", "response : " + res);

            Logger.debug("Https", "========response'log=======end");
        } catch (Exception ex) {
        }
    }
}
