package com.tortetix.http;

/** HTTP methods a Request can use; the name is the request method sent. */
public enum HttpMethod {
    /**
     * Renaming a constant changes the method sent.
     */
    GET, POST, HEAD, PUT
}
