package com.tortetix.http.call;

import com.tortetix.http.response.Response;

/** One request run, synchronously by execute() or as a Runnable. */
public interface Call extends Runnable {

    /**
     * Call is a Runnable, so an executor can run the same call asynchronously.
     */
    Response execute();
}
