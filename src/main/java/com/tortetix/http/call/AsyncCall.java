/*
 * Runs one request on a worker thread and hands the result to a callback. It records the elapsed
 * time for reporting, and finally releases the call from the client's dispatcher. A socket timeout
 * or unknown-host failure evicts the DNS cache entry for the request's host header, so a later
 * rewrite of that host has to resolve it again.
 */
package com.tortetix.http.call;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.ServicesLog;
import com.tortetix.http.dns.DNSUtils;
import com.tortetix.http.report.Reporter;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * desc：工作在子线程中
 */
public class AsyncCall implements Call {

    private static final String TAG = "gomo_http";
    private HttpCallback mCallback;
    private Request mRequest;

    public AsyncCall(Request request, HttpCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public Response execute() {
        Response response = null;
        IOException exception = null;
        long startTime = System.currentTimeMillis();
        // endTime starts equal to startTime and is updated only in the success and IOException
        // branches, so any other exception reports a duration near zero.
        long endTime = System.currentTimeMillis();
        // Reporting is on by default. Only an X-Auth-Trace response header whose first value
        // parses as false turns it off (Boolean.parseBoolean ignores case). A request that throws
        // never reads the header, so it is always reported.
        boolean report = true;
        try {
            response = mRequest.execute();
            List<String> values = response.getHeaders().get("X-Auth-Trace");
            if (values != null && values.size() > 0) {
                String xis = values.get(0);
                report = Boolean.parseBoolean(xis);
            }
            ServicesLog.d("gomo_http_report", "X-Auth-Trace = " + report);
            endTime = System.currentTimeMillis();
            mCallback.onComplete(response);
        } catch (IOException e) {
            if (ServicesLog.isEnable()) {
                logForError(e);
            }
            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                // Evicts the cached entry keyed by the request's host header value, forcing a
                // fresh lookup the next time DNSUtils rewrites that host, subject to its
                // five-minute throttle.
                DNSUtils.clearCache(mRequest.getHeaders().get("host"));
            }

            exception = e;
            endTime = System.currentTimeMillis();
            mCallback.onError(e);
        } finally {
            if (report) {
                Reporter.getInstance().report(mRequest, response, endTime - startTime, exception);
            }

            // Sits in finally, so it runs even when a callback throws, and the dispatcher always
            // learns that this call has ended.
            HttpClient.getInstance().getDispatcher().finishAsyncCall(this);
        }

        return response;
    }

    @Override
    public void run() {
        execute();
    }

    private static synchronized void logForError(Exception e) {
        try {
            ServicesLog.e(TAG, "========response'error log===================");
            ServicesLog.d(TAG, "exception : " + e.getClass().getName());
            ServicesLog.d(TAG, "message : " + e.getMessage());
            ServicesLog.e(TAG, "========response'error log=================end");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
