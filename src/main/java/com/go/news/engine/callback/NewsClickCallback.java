/*
 * Callback that receives the news item the user selected.
 */
package com.go.news.engine.callback;

import com.go.news.entity.model.NewsBean;

public interface NewsClickCallback {
    void onNewsClicked(NewsBean item);
}
