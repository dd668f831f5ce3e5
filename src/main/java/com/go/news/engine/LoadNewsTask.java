package com.go.news.engine;

import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.entity.model.NewsBean;

import java.util.ArrayList;

/**
 * Carries the arguments for one NewsLoader.loadNews call and runs it with cached news included, an
 * empty preset list and indicator 0.
 */
class LoadNewsTask implements Runnable {
    NewsLoader loader;
    int count;
    int page;
    long timestamp;
    String tag;
    NewsDataCallback callback;

    @Override
    public void run() {
        // count is passed as persistNum and page as preloadNum.
        loader.loadNews(count, page, timestamp, tag, callback,
                true, new ArrayList<NewsBean>(), 0);
    }
}
