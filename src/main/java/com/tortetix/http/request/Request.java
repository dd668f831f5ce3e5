/*
 * Builds and sends one HTTP request over HttpURLConnection and turns the reply into a Response. A
 * Builder gathers the URL, path, query parameters, headers, body and limits. Its build step
 * encodes the parameters into the URL, can add a signature header, sets User-Agent, and passes
 * everything to the private constructor, which fills unset timeouts and the retry count from
 * static globals. execute() records the original host in a "host" header, rewrites the URL through
 * DNSUtils, runs the retry loop in request(), then reads status, headers and body in response().
 * The connection is held in mConnection between request() and response(), so those steps must run
 * in that order on one instance.
 */
package com.tortetix.http.request;

import android.net.Uri;
import android.text.TextUtils;

import com.tortetix.http.HttpMethod;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.dns.DNSUtils;
import com.tortetix.http.dns.TlsSniSocketFactory;
import com.tortetix.http.response.Response;
import com.tortetix.http.security.Signature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Http请求对象
 */
public class Request {
    private static final String TAG = "gomo_http";
    /**
     * The Java system property http.agent is appended when present; otherwise the value is just
     * the version prefix followed by a space.
     */
    public static final String DEFAULT_USER_AGENT =
            "http/1.2.0 " + (TextUtils.isEmpty(System.getProperty("http.agent"))
                    ? "" : System.getProperty("http.agent"));
    /**
     * These static defaults are read when a Request is constructed, and by
     * Builder.connecttime/readtime on non-positive input, so changing them affects only requests
     * built afterwards.
     */
    public static int sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = 10_000;
    public static int sGLOBAL_READ_TIME_OUT_MILLISECOND = 20_000;
    public static int sGlobalRetryNum = 0;
    private int mRetryNum = 0;
    /**
     * Set once an attempt gets a status the retry loop accepts; this ends the loop in request().
     */
    private boolean mConnected = false;

    private String mUrl;
    private HttpMethod method;
    private String mContent;
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;
    private int mConnectTimeoutMilliSecond;
    private int mReadTimeoutMillsSecond;

    /**
     * Connection of the latest attempt; response() reads from it after request() returns.
     */
    private HttpURLConnection mConnection;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        method = builder.method;
        mContent = builder.mContent;
        mParams = builder.mParams;
        mHeaders = builder.mHeaders;
        // Zero means the builder never got a positive value, so the global default applies; e.g.
        // with no connecttime call and the global at 10_000, the request waits up to 10 s to
        // connect.
        if (builder.mConnectTimeoutMilliSecond == 0) {
            mConnectTimeoutMilliSecond = sGLOBAL_CONNECT_TIME_OUT_MILLISECOND;
        } else {
            mConnectTimeoutMilliSecond = builder.mConnectTimeoutMilliSecond;
        }
        if (builder.mReadTimeoutMillsSecond == 0) {
            mReadTimeoutMillsSecond = sGLOBAL_READ_TIME_OUT_MILLISECOND;
        } else {
            mReadTimeoutMillsSecond = builder.mReadTimeoutMillsSecond;
        }
        // -1 is the builder's "not set" marker, so the global retry count is taken; any other
        // value, including 0, is used as given.
        if (builder.mRetryNum == -1) {
            mRetryNum = sGlobalRetryNum;
        } else {
            mRetryNum = builder.mRetryNum;
        }
    }

    /**
     * Static and synchronized so that log blocks from concurrent requests do not interleave. Body
     * text is logged only for POST. Any exception while formatting is caught and reported, and the
     * closing marker is still written.
     */
    private static synchronized void logForRequest(HttpMethod method, String url, String content,
                                                   int retryNum,
                                                   long connectTime, long readTime,
                                                   Map<String, String> mHeaders) {
        try {
            ServicesLog.e(TAG, "========request'log=============");
            ServicesLog.d(TAG, "method : " + method);
            ServicesLog.d(TAG, "url : " + url);
            if (mHeaders != null && mHeaders.size() > 0) {
                String host = mHeaders.get("host");
                if (!TextUtils.isEmpty(host)) {
                    ServicesLog.d(TAG, "host : " + host);
                }
                ServicesLog.d(TAG, "mHeaders : " + mHeaders.toString());
            }
            if (method == HttpMethod.POST) {
                ServicesLog.d(TAG, "content : " + content);
            }
            ServicesLog.d(TAG, "retryNum:" + retryNum + " , connectTime : " + connectTime + " , readTime : " + readTime);
        } catch (Exception e) {
            ServicesLog.e(TAG, "exception : " + e.getMessage());
        }
        ServicesLog.e(TAG, "========request'log===========end");
    }

    public Response execute() throws IOException {
        URL url = new URL(mUrl);
        String host = url.getHost();
        // The original host name is saved before the URL is rewritten; the HTTPS hostname verifier
        // checks the certificate against this value, and addHeaders sends it as a request header.
        mHeaders.put("host", host);
        mUrl = DNSUtils.changerURL(url);

        URL url2 = new URL(mUrl);
        // POST and PUT write a body; GET and HEAD do not.
        if (method == HttpMethod.POST) {
            request(url2, true);
        } else if (method == HttpMethod.GET) {
            request(url2, false);
        } else if (method == HttpMethod.HEAD) {
            request(url2, false);
        } else if (method == HttpMethod.PUT) {
            request(url2, true);
        }
        return response(mConnection);
    }

    public int getConnectTimeoutMilliSecond() {
        return mConnectTimeoutMilliSecond;
    }

    public int getReadTimeoutMillsSecond() {
        return mReadTimeoutMillsSecond;
    }

    public int getRetryNum() {
        return mRetryNum;
    }

    public String getUrl() {
        return mUrl;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public String getContent() {
        return mContent;
    }

    private void request(URL url, boolean needBody) throws IOException {
        // Allows up to mRetryNum + 1 attempts: with mRetryNum = 2 the loop tries i = 0, 1, 2 and
        // stops early once mConnected is set.
        for (int i = 0; i <= mRetryNum && !mConnected; i++) {
            int responseCode = 0;
            if (i > 0) {
                ServicesLog.e(TAG, "retry:" + (i) + "/" + mRetryNum);
            }
            if (ServicesLog.isEnable()) {
                logForRequest(method, mUrl, mContent, mRetryNum, mConnectTimeoutMilliSecond, mReadTimeoutMillsSecond,
                        mHeaders);
            }
            try {
                mConnection = (HttpURLConnection) url.openConnection();
                if ("https".equals(url.getProtocol())) {
                    HttpsURLConnection _httpsConn = (HttpsURLConnection) mConnection;
                    // Each HTTPS attempt gets its own TlsSniSocketFactory bound to this
                    // connection.
                    _httpsConn.setSSLSocketFactory(new TlsSniSocketFactory(_httpsConn));
                    _httpsConn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Verification uses the saved "host" header rather than the
                            // connection's URL host, which DNSUtils may have rewritten; it falls
                            // back to the URL host only if the header is missing, then delegates
                            // to the platform default verifier.
                            String hostNameHeaderValue = mHeaders.get("host");
                            String host = hostNameHeaderValue == null ? mConnection.getURL().getHost() : hostNameHeaderValue;
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                        }
                    });
                }
                mConnection.setConnectTimeout(mConnectTimeoutMilliSecond);
                mConnection.setReadTimeout(mReadTimeoutMillsSecond);
                mConnection.setDoOutput(needBody);
                mConnection.setDoInput(true);
                // The string form of the HttpMethod value is sent as the HTTP verb.
                mConnection.setRequestMethod(String.valueOf(method));
                mConnection.setUseCaches(false);
                addHeaders();
                if (needBody) {
                    body();
                }
                // getResponseCode sends the request and waits for the status line, so both the
                // connect and read timeouts apply here.
                responseCode = mConnection.getResponseCode();
            } catch (IOException e) {
                // An IOException on the last allowed attempt is rethrown; earlier ones are
                // swallowed, leaving responseCode at 0 so the attempt counts as failed and the
                // loop tries again.
                if (mRetryNum == -1 || i >= mRetryNum) {
                    throw e;
                }
            }
            // Any status from 200 to 500 inclusive ends the loop, so client errors such as 404 are
            // not retried; 0, 1xx and 501 or above lead to another try. If every attempt gets such
            // a status, the last connection is still read by execute.
            if (responseCode >= 200 && responseCode <= 500) {
                mConnected = true;
            } else {
                ServicesLog.e(TAG, "status:" + responseCode);
            }
        }
    }

    private void body() throws IOException {
        postString();
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    private int postString() throws IOException {
        int bytes = 0;
        // Null or empty content writes nothing and returns 0; otherwise the UTF-8 bytes are
        // written, e.g. "é" counts as 2 bytes.
        if (mContent != null && !mContent.isEmpty()) {
            byte[] _bytes = mContent.getBytes("UTF-8");
            OutputStream os = mConnection.getOutputStream();
            os.write(_bytes);
            bytes = _bytes.length;
        }
        return bytes;
    }

    private void addHeaders() {
        if (mHeaders != null && mHeaders.size() > 0) {
            // Every entry, including the "host" entry added by execute, becomes a request
            // property; this must happen before the body write or getResponseCode, because
            // properties cannot be set once the connection is open.
            for (String key : mHeaders.keySet()) {
                mConnection.setRequestProperty(key, mHeaders.get(key));
            }
        }
    }

    private Response response(HttpURLConnection conn) throws IOException {
        // Status and headers are taken before the body is read; getContentLength gives -1 when the
        // server sends no length.
        Response.Builder responseBuilder = new Response.Builder()
                // code
                .code(conn.getResponseCode())
                // message
                .message(conn.getResponseMessage())
                // request method
                .method(conn.getRequestMethod())
                // response headers
                .header(conn.getHeaderFields())
                // response content-type
                .contentType(conn.getContentType())
                // X-Auth-Server
                .server(conn.getHeaderField("X-Auth-Server"))
                // response body size
                .contentLength(conn.getContentLength());
        // Successful responses are read from the input stream, others from the error stream.
        // A read error is passed on to the caller as it came.
        if (responseBuilder.isSuccessful()) {
            responseBuilder.body(getResponseBody(conn.getInputStream()));
        } else {
            responseBuilder.body(getResponseBody(conn.getErrorStream()));
        }
        // The body is already copied into a String, so the Response stays usable after the
        // connection is disconnected.
        Response response = responseBuilder.build();
        //关闭连接
        conn.disconnect();
        return response;
    }

    /**
     * 获取请求返回的结果
     */
    private String getResponseBody(InputStream inputStream) throws IOException {
        // getErrorStream can return null when the server sent no error body, so an empty string is
        // returned instead.
        if (inputStream == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // Decodes with the platform default charset, not the charset named in the response's
        // Content-Type.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                // Each line gets \r\n appended, so line endings are normalized and a non-empty
                // result always ends with \r\n; e.g. "a\nb" becomes "a\r\nb\r\n".
                result.append(line).append("\r\n");
            }
            in.close();
        } catch (IOException e) {
            in.close();
            throw e;
        }
        return result.toString();
    }

    public static void setConnectTimeOut(int connectTimeOut) {
        sGLOBAL_CONNECT_TIME_OUT_MILLISECOND = connectTimeOut;
    }

    public static void setReadTimeOut(int readTimeOut) {
        sGLOBAL_READ_TIME_OUT_MILLISECOND = readTimeOut;
    }

    /**
     * Sets how many extra attempts follow the first for requests built later; 0 means a single
     * attempt.
     */
    public static void setRetryTime(int retryTime) {
        sGlobalRetryNum = retryTime;
    }

    /**
     * Wraps this request in a RequestCall; nothing is sent here.
     */
    public RequestCall build() {
        return new RequestCall(this);
    }

    /**
     * Setters only store values; the final URL, signature header and User-Agent are computed in
     * build() or buildCall(), so method, path, params, content and sign settings must be set
     * before either is called.
     */
    public static class Builder {
        //请求的url
        private String mUrl;
        private String mPath;
        //请求的RUL参数
        private Map<String, String> mParams = new HashMap<>();
        //请求的Header参数
        private Map<String, String> mHeaders = new HashMap<>();
        //请求的http method
        private HttpMethod method = HttpMethod.GET;
        //请求体内容
        private String mContent = "";

        private String mAgent = "";

        private boolean mSign;
        private String mUserSign;
        private String mAppSecret;

        private int mConnectTimeoutMilliSecond;
        private int mReadTimeoutMillsSecond;
        /**
         * -1 means "use the global retry count", resolved in the Request constructor.
         */
        private int mRetryNum = -1;

        private Object mTag;

        public Builder url(String url) {
            // Rejects null or empty input at once; a Builder whose url() is never called keeps a
            // null URL, which appendParams returns unchanged.
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url can not be null or empty");
            }
            mUrl = url;
            return this;
        }

        public Builder path(String string) {
            mPath = string;
            return this;
        }

        public Builder agent(String string) {
            mAgent = string;
            return this;
        }

        public Builder tag(String string) {
            this.mTag = string;
            return this;
        }

        public Builder sign(boolean sign, String userSign, String appSecret) {
            mSign = sign;
            mUserSign = userSign;
            mAppSecret = appSecret;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParams(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public Builder content(String content) {
            this.mContent = content;
            return this;
        }

        /**
         * A positive value is kept; zero or negative copies the current global now, while never
         * calling this leaves 0 so the global is read later, at construction.
         */
        public Builder connecttime(int time) {
            if (time > 0) {
                mConnectTimeoutMilliSecond = time;
            } else {
                mConnectTimeoutMilliSecond = sGLOBAL_CONNECT_TIME_OUT_MILLISECOND;
            }
            return this;
        }

        public Builder readtime(int time) {
            if (time > 0) {
                mReadTimeoutMillsSecond = time;
            } else {
                mReadTimeoutMillsSecond = sGLOBAL_READ_TIME_OUT_MILLISECOND;
            }
            return this;
        }

        /**
         * Stored as given; -1 restores the default of taking the global count.
         */
        public Builder retrynum(int retrynum) {
            mRetryNum = retrynum;
            return this;
        }

        public Request build() {
            mUrl = appendParams(mUrl, mPath, mParams);
            return new Request(this);
        }

        public RequestCall buildCall() {
            mUrl = appendParams(mUrl, mPath, mParams);
            return new Request(this).build();
        }

        private String appendParams(String url, String path, Map<String, String> params) {
            if (url != null && params != null) {
                // The signing string is built only when signing is enabled.
                StringBuffer str = mSign ? new StringBuffer() : null;

                // The path is joined directly onto the URL, so the caller must supply any
                // separating slash.
                Uri.Builder builder = Uri.parse(url + (TextUtils.isEmpty(path) ? "" : path)).buildUpon();
                Set<String> paramsKey = params.keySet();
                for (String key : paramsKey) {
                    // Uri.Builder encodes keys and values for the URL, while the signing string
                    // below uses them unencoded.
                    builder.appendQueryParameter(key, params.get(key));
                    if (mSign) {
                        str.append("&" + key + "=" + params.get(key));
                    }
                }

                if (mSign) {
                    // The leading "&" is dropped and commas are escaped; e.g. params a=1 and b=x,y
                    // give "a=1&b=x%2Cy". Pairs follow HashMap iteration order, the same order
                    // used for the URL since both come from one loop.
                    String signParams = str.toString()
                            .replaceFirst("&", "")
                            .replaceAll(",", "%2C");
                    String signParamsHeader = Signature.sign(String.valueOf(method), path, mAppSecret, signParams, mContent);
                    // The signature goes into a header whose name is the userSign argument given
                    // to sign().
                    addHeader(mUserSign, signParamsHeader);
                }

                // Add user agent header
                mAgent = TextUtils.isEmpty(mAgent) ? DEFAULT_USER_AGENT : mAgent;
                // User-Agent is added only when the URL is non-null, because this whole block is
                // skipped otherwise.
                addHeader("User-Agent", mAgent);
                return builder.build().toString();
            }
            return url;
        }
    }
}
