/*
 * Callback for an asynchronous operation: a result goes to onSuccess, a failure to onError.
 */
package com.tortetix.microservicesbase;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(Exception e);

}
