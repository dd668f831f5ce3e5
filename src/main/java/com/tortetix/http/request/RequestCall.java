package com.tortetix.http.request;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.call.AsyncCall;

/** A built request ready to be sent asynchronously. */
public class RequestCall {

    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public void execute(HttpCallback callback) {
        // Returns at once. Each execute wraps the same request in a new AsyncCall, so calling it
        // twice sends the request twice.
        HttpClient.getInstance().sendAsyncCall(new AsyncCall(mRequest, callback));
    }
}
