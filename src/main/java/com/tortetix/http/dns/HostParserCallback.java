package com.tortetix.http.dns;

/**
 * Receives the outcome of an asynchronous host lookup: either the resolved info or the failure.
 */
public interface HostParserCallback {
    void onSuccess(DomainInfo info);
    void onFail(Exception e);
}
