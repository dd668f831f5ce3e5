// Stand-in for the maker's HTTP kit: one HTTP request (GET, or POST of the given data) and its listener.
package com.gau.utils.net.request;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.IHttpOperator;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class THttpRequest {

    public static final int PROTOCOL_GET = 0;
    public static final int PROTOCOL_POST = 1;

    private final URI mUrl;
    private final byte[] mPostData;
    private final IConnectListener mListener;
    private final List<Header> mHeaders = new ArrayList<>();
    private final HashMap<String, String> mParamMap = new HashMap<>();
    private IHttpOperator mOperator;
    private int mProtocol = PROTOCOL_GET;
    private int mTimeout = 30000;
    private int mPriority;

    public THttpRequest(String url, IConnectListener listener) throws URISyntaxException {
        this(url, null, listener);
    }

    public THttpRequest(String url, byte[] postData, IConnectListener listener) throws URISyntaxException {
        mUrl = new URI(url);
        mPostData = postData;
        mListener = listener;
    }

    public URI getUrl() {
        return mUrl;
    }

    public byte[] getPostData() {
        return mPostData;
    }

    public IConnectListener getListener() {
        return mListener;
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new BasicHeader(name, value));
    }

    public List<Header> getHeader() {
        return mHeaders;
    }

    public HashMap<String, String> getParamMap() {
        return mParamMap;
    }

    public void setOperator(IHttpOperator operator) {
        mOperator = operator;
    }

    public IHttpOperator getOperator() {
        return mOperator;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public void setTimeoutValue(int timeout) {
        mTimeout = timeout;
    }

    public int getTimeoutValue() {
        return mTimeout;
    }

    public void setRequestPriority(int priority) {
        mPriority = priority;
    }

    public int getRequestPriority() {
        return mPriority;
    }
}
