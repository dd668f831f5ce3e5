/*
 * Reports the result of a news list load: the loaded items or the Volley error.
 */
package com.go.news.engine.callback;

import com.android.volley.VolleyError;
import com.go.news.entity.model.NewsBean;

import java.util.List;

public interface NewsDataCallback {
    void onLoadNewsDataFinished(List<NewsBean> list);

    void onLoadNewsDataFiled(VolleyError error);
}
