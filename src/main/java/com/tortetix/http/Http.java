package com.tortetix.http;

import com.tortetix.http.request.Request;

/** Entry point: a request builder preset to a method. */
public class Http {

    /**
     * Each call returns a new builder, so requests share no builder state.
     */
    public static Request.Builder get() {
        return new Request.Builder().method(HttpMethod.GET);
    }

    public static Request.Builder post() {
        return new Request.Builder().method(HttpMethod.POST);
    }
}
