/*
 * Thin singleton front for NewsLoader.loadNewsPage that always uses the preferred channels and the
 * request tag "com.go.news.getNews".
 */
package com.go.news.engine;

import com.go.news.engine.callback.NewsDataCallback;

public class NewsRequester {

    private NewsRequester() {

    }

    public static NewsRequester getInstance() {
        return NewsRequesterHolder.INSTANCE;
    }

    
    public void fetchNews(int offset, NewsDataCallback callback) {
        // An update time of 0 is passed here; fetchNewsSince forwards a caller-given time instead.
        NewsLoader.getInstance().loadNewsPage(0, offset, "com.go.news.getNews", callback);
    }

    
    public void fetchNewsSince(long updatedTime, int offset, NewsDataCallback callback) {
        NewsLoader.getInstance().loadNewsPage(updatedTime, offset, "com.go.news.getNews", callback);
    }

    private static class NewsRequesterHolder {
        private static final NewsRequester INSTANCE = new NewsRequester();
    }
}
