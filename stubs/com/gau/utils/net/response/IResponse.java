// Stand-in for the maker's HTTP kit: a response handed to the listener.
package com.gau.utils.net.response;

public interface IResponse {

    /** The body as bytes, or what the request's operator made of it. */
    Object getResponse();
}
