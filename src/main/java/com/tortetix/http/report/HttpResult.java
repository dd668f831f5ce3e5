/*
 * Holds the outcome of one HTTP request as a mutable bean: a success flag, method, URI, timing,
 * exception class name, response code, body and body size, and a resolved IP. Identity rests only
 * on the URI and the response status code: hashCode hashes that pair and equals compares hash
 * codes. Two results for the same URI and code therefore count as the same entry, whatever their
 * timing or body.
 */
package com.tortetix.http.report;

public class HttpResult {
    /**
     * 0 or 1 as set by Reporter: 1 when a response arrived, 0 when none did or an exception was
     * passed.
     */
    private int mStatus;
    private String mRequestMethod;
    private String mRequestUri;
    private int mResponseTime;
    /**
     * Holds only the simple class name of the exception, not its message.
     */
    private String mRequestException;
    private int mResponseStatusCode;
    /**
     * Set in bytes from the response content length. A round trip through the cache file keeps
     * only whole kilobytes, so 3000 comes back as 2048.
     */
    private int mResponseBodySize;
    private String mResponseBody;
    private String mResolveIp;

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        mRequestMethod = requestMethod;
    }

    public String getRequestUri() {
        return mRequestUri;
    }

    public void setRequestUri(String requestUri) {
        mRequestUri = requestUri;
    }

    public int getResponseStatusCode() {
        return mResponseStatusCode;
    }

    public void setResponseStatusCode(int responseStatusCode) {
        mResponseStatusCode = responseStatusCode;
    }

    public String getRequestException() {
        return mRequestException;
    }

    public void setRequestException(String requestException) {
        mRequestException = requestException;
    }

    public int getResponseTime() {
        return mResponseTime;
    }

    public void setResponseTime(int responseTime) {
        mResponseTime = responseTime;
    }

    public int getResponseBodySize() {
        return mResponseBodySize;
    }

    public void setResponseBodySize(int size) {
        mResponseBodySize = size;
    }

    public String getResponseBody() {
        return mResponseBody;
    }

    public void setResponseBody(String responseBody) {
        mResponseBody = responseBody;
    }

    public String getResolveIp() {
        return mResolveIp;
    }

    public void setResolveIp(String resolveIp) {
        mResolveIp = resolveIp;
    }

    @Override
    public String toString() {
        return String.format("status=%d,method=%s,statusCode=%d,responseTime=%d," +
                        "responseBodySize=%d,exception=%s,uri=%s,resolveIp=%s"
                ,mStatus,mRequestMethod+"",mResponseStatusCode,mResponseTime
                ,mResponseBodySize,mRequestException+"",mRequestUri+"",mResolveIp+"");
    }

    @Override
    public int hashCode() {
        return (mRequestUri + " " + mResponseStatusCode).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Results match whenever their hash codes match, so ReportUtil.appendResultToFile replaces
        // a cached entry with the same URI and code.
        return obj.hashCode() == hashCode();
    }

}
