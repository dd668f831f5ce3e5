// Stand-in for the maker's HTTP kit: turns a response body into the object the listener receives.
package com.gau.utils.net;

public interface IHttpOperator {

    Object operate(byte[] body) throws Exception;
}
