/*
 * Generic Volley result callback that receives a typed value or the request's error.
 */
package com.go.news.engine.callback;

import com.android.volley.VolleyError;

public interface ResultListener<T> {

    void onSuccess(T obj);

    void onFailure(VolleyError error);
}
