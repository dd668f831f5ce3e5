/*
 * Carries the outcome of one HTTP exchange (status code, message, method, content type and length,
 * body, server and headers), filled in through the nested Builder and turned into a Response by
 * build(). The constructor logs the builder's values whenever ServicesLog is enabled, so every
 * built response, including copies made by newResponse, writes one log block. Both Response and
 * Builder classify the code as successful only in the 2xx range.
 */
package com.tortetix.http.response;

import android.text.TextUtils;

import com.tortetix.http.ServicesLog;

import java.util.List;
import java.util.Map;

public class Response {

    private static final String TAG = "gomo_http";

    private final int mCode;
    private String mServer;
    private final String mMessage;
    private final String mMethod;
    private final String mContentType;
    private final int mContentLength;
    private final String mBody;
    /**
     * Header names mapped to their value lists; null when Builder.header was never called, and
     * otherwise the very map the builder was given, not a copy.
     */
    private Map<String, List<String>> mHeaders;

    public Response(Builder builder) {
        this.mCode = builder.mCode;
        this.mMessage = builder.mMessage;
        this.mMethod = builder.mMethod;
        this.mContentType = builder.mContentType;
        this.mContentLength = builder.mContentLength;
        this.mBody = builder.mBody;
        this.mServer = builder.mServer;
        this.mHeaders = builder.mHeaders;

        // Logging runs after every field is assigned and reads the builder, not this object.
        if (ServicesLog.isEnable()) {
            logForResponse(builder);
        }
    }

    /**
     * Static and synchronized, so two responses built on different threads cannot interleave their
     * start and end marker lines here. Any exception while logging is printed and swallowed, so
     * logging never stops a Response from being built.
     */
    private static synchronized void logForResponse(Builder builder) {

        try {
            ServicesLog.e(TAG, "========response'log===================");
            ServicesLog.d(TAG, "statusCode : " + builder.mCode);
            ServicesLog.d(TAG, "server : " + builder.mServer);
            // Message is skipped when null or empty, while server and body are logged even when
            // null.
            if (!TextUtils.isEmpty(builder.mMessage)) {
                ServicesLog.d(TAG, "message : " + builder.mMessage);
            }
            ServicesLog.d(TAG, "body : " + builder.mBody);
            Map<String, List<String>> headers = builder.mHeaders;
            if (headers != null && headers.size() > 0) {
                ServicesLog.d(TAG, "head : " + headers.toString());
            }
            ServicesLog.e(TAG, "========response'log=================end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Response from the argument's code, message, method, content type, length and
     * body; the receiver's own fields are not read. Because it goes through build, the copy is
     * logged again when logging is enabled.
     */
    public Response newResponse(Response response) {
        return new Response.Builder().code(response.getCode())
                .message(response.getMessage())
                .method(response.getMethod())
                .contentType(response.getContentType())
                .contentLength(response.getContentLength())
                .body(response.getBody())
                .build();
    }

    public int getCode() {
        return mCode;
    }

    public String getServer() {
        return mServer;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMethod() {
        return mMethod;
    }

    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getContentLength() {
        return mContentLength;
    }

    /**
     * True only for codes 200 to 299: 204 gives true, while 304 and a never-set code of 0 give
     * false.
     */
    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public String getBody() {
        return mBody;
    }

    public static class Builder {
        private int mCode;
        private String mMessage;
        private String mMethod;
        private String mServer;
        private Map<String, List<String>> mHeaders;
        private String mContentType;
        private int mContentLength;
        private String mBody;

        public Builder code(int code) {
            this.mCode = code;
            return this;
        }

        public Builder message(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder method(String method) {
            this.mMethod = method;
            return this;
        }

        public Builder header(Map<String, List<String>> headers) {
            mHeaders = headers;
            return this;
        }

        public Builder contentType(String contentType) {
            this.mContentType = contentType;
            return this;
        }

        public Builder contentLength(int contentLength) {
            this.mContentLength = contentLength;
            return this;
        }

        public Builder body(String body) {
            this.mBody = body;
            return this;
        }

        public Builder server(String server) {
            this.mServer = server;
            return this;
        }

        public Response build() {
            return new Response(this);
        }

        /**
         * Same 2xx test, usable on the code before build is called.
         */
        public boolean isSuccessful() {
            return mCode >= 200 && mCode < 300;
        }
    }

}
