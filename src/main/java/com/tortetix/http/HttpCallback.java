package com.tortetix.http;

import com.tortetix.http.response.Response;

/** Outcome of an asynchronous request: the response, or the error that ended it. */
public interface HttpCallback {

    /**
     * Receives the response of a request that ran to the end.
     */
    void onComplete(Response response);

    void onError(Exception e);
}
