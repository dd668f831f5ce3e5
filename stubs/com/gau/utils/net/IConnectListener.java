// Stand-in for the maker's HTTP kit: the listener a request reports to.
package com.gau.utils.net;

import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

public interface IConnectListener {

    void onStart(THttpRequest request);

    void onFinish(THttpRequest request, IResponse response);

    /** The request failed before a response arrived (reason is one of HttpAdapter's REASON_ codes). */
    void onException(THttpRequest request, int reason);

    /** The server answered with an HTTP error status. */
    void onException(THttpRequest request, HttpResponse response, int reason);
}
