/*
 * Executes a request on the calling thread and returns its response, logging I/O failures instead
 * of rethrowing them.
 */
package com.tortetix.http.call;

import com.tortetix.http.ServicesLog;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.IOException;

/**
 * desc：对同步调用进行简单的封装
 */
public class SyncCall implements Call {

    private static final String TAG = "gomo_http";
    private Request mRequest;

    public SyncCall(Request request) {
        mRequest = request;
    }

    @Override
    public Response execute() {
        Response response = null;
        try {
            response = mRequest.execute();
        } catch (IOException e) {
            if (ServicesLog.isEnable()) {
                logForError(e);
            }
        }
        // Null when the request threw an IOException, so callers must check it before use; unlike
        // AsyncCall, no callback, report or DNS eviction happens.
        return response;
    }

    @Override
    public void run() {

    }

    /**
     * Static synchronized, so concurrent failures cannot interleave the four lines of one error
     * block with another's.
     */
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
