/*
 * Loads news lists, the anonymous user record and configuration values from the server through a
 * shared request queue. loadNews first takes up to persistNum items from the database cache and
 * returns at once if that is enough; otherwise it requests more, fills the list to persistNum with
 * items that have images, and writes the surplus back to the cache in the background.
 * loadNewsFromUrl returns the server's plain news list through a weakly held callback. Responses
 * are parsed into model classes with GsonCodec.
 */
package com.go.news.engine;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.callback.ResultListener;
import com.go.news.entity.model.CachedNewsBean;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsListResponse;
import com.go.news.entity.model.NewsUser;
import com.go.news.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.GsonCodec;
import unnamed.PreferencesWrapper;
import unnamed.RequestQueueManager;
import unnamed.SafeStringRequest;

public class NewsLoader {

    private List<NewsBean> cachedNews = new ArrayList<>();

    private NewsLoader() {

    }

    public static NewsLoader getInstance() {
        return NewsLoaderHolder.INSTANCE;
    }


    /**
     * presetNews is both the accumulator and the list handed to the callback, so items already in
     * it count toward persistNum.
     */
    public void loadNews(final int persistNum, final int preloadNum,
                         final long updatedTime, final String tag,
                         final NewsDataCallback callback,
                         final boolean includeCachedNews, final List<NewsBean> presetNews, final int presetNewsIndicator) {

        if (includeCachedNews) {
            // Runs the database read on the calling thread and removes the returned items from the
            // cache.
            List<NewsBean> cachedNews = loadCachedNews(persistNum);
            if (cachedNews != null) {
                presetNews.addAll(cachedNews);
            }
        }

        // Example: persistNum 0 makes this true with an empty list, so the callback gets an empty
        // result and no request is made; persistNum 5 with 3 cached items falls through to the
        // network.
        if (presetNews.size() >= persistNum) {
            if (callback != null) {
                final List<NewsBean> result = presetNews;
                // Only this early path posts the callback to the UI thread; the response path
                // below calls it from whatever thread delivers the response.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadNewsDataFinished(result);
                    }
                });
            }

            return;
        }

        // preloadNum is passed to the news-list URL, while persistNum caps how many items the
        // callback receives.
        requestNews(getPreferredChannels(), updatedTime, preloadNum, tag,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        handleResponse(data);
                    }

                    private void handleResponse(String data) {
                        GsonCodec codec = new GsonCodec();
                        NewsListResponse resp = codec.fromJson(data, NewsListResponse.class);
                        // Hot items are considered before common ones, so they fill the remaining
                        // slots first.
                        List<NewsBean> hot = resp.getHotNewsList();
                        List<NewsBean> common = resp.getNewsList();


                        List<CachedNewsBean> cachedNews = new ArrayList<>();
                        if (hot != null) {
                            for (NewsBean info : hot) {
                                // Items without images are dropped entirely, neither returned nor
                                // cached.
                                if (!hasImages(info)) {
                                    continue;
                                }
                                // Continuing the example: with 3 items preset and 4 image-bearing
                                // hot items, the first 2 bring the list to 5 and the other 2 are
                                // converted and queued for the cache.
                                if (presetNews.size() < persistNum) {
                                    presetNews.add(info);
                                } else {
                                    cachedNews.add(CachedNewsBean.convert(codec, info));
                                }

                            }
                        }
                        if (common != null) {
                            for (NewsBean info : common) {
                                if (!hasImages(info)) {
                                    continue;
                                }

                                if (presetNews.size() < persistNum) {
                                    presetNews.add(info);
                                } else {
                                    cachedNews.add(CachedNewsBean.convert(codec, info));
                                }
                            }
                        }

                        if (!cachedNews.isEmpty()) {
                            // The cache write runs in the background; the callback below does not
                            // wait for it.
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    saveCachedNews(cachedNews);
                                }
                            });
                        }

                        if (callback != null) {
                            callback.onLoadNewsDataFinished(presetNews);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onLoadNewsDataFiled(error);
                        }
                    }
                });
    }

    public void loadNewsPage(long updatedTime, int preloadNum, String tag, final NewsDataCallback callback) {
        loadNewsFromUrl(getPreferredChannels(), updatedTime, preloadNum, tag, callback);
    }

    public void loadNewsFromUrl(String channels, long updatedTime, int preloadNum,
                                String tag, final NewsDataCallback callback) {
        // Only a weak reference is kept, so if nothing else holds the callback it may be collected
        // and the result or error is silently dropped.
        final WeakReference<NewsDataCallback> callbackRef = new WeakReference<>(callback);
        requestNews(channels, updatedTime, preloadNum, tag,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        handleResponse(data);
                    }

                    private void handleResponse(String data) {
                        GsonCodec codec = new GsonCodec();
                        NewsListResponse resp = codec.fromJson(data, NewsListResponse.class);
                        // Only the common list is returned, unfiltered; hot items and the image
                        // check do not apply on this path.
                        List<NewsBean> result = resp.getNewsList();

                        NewsDataCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onLoadNewsDataFinished(result);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NewsDataCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onLoadNewsDataFiled(error);
                        }
                    }
                });

    }


    public void requestNews(String channels, long updatedTime, int preloadNum, String tag,
                            Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        RequestQueueManager manager = RequestQueueManager.getInstance();
        SafeStringRequest request = new SafeStringRequest(Request.Method.GET,
                ApiUrls.newsListUrl(channels, updatedTime, preloadNum),
                responseListener, errorListener);
        // The tag travels with the request into the queue manager.
        manager.addWithTag(request, tag);
    }

    private boolean hasImages(NewsBean info) {
        // An item counts as having images only when its image list is present and non-empty.
        return info != null && info.getImages() != null && info.getImages().size() != 0;
    }


    /**
     * Loading consumes the cache: the loaded entries are passed to deleteCachedNews and then
     * clearCachedNews is called, so a second call does not return the same items.
     */
    private List<NewsBean> loadCachedNews(int persistNum) {
        // With persistNum of 0 or less the database is not touched and an empty list is returned.
        List<NewsBean> cachedNews = new ArrayList<>(persistNum);

        if (persistNum > 0) {
            NewsDatabaseManager manager = NewsDatabaseManager.getInstance();
            List<CachedNewsBean> cachedNewsBeans = manager.getCachedNews(persistNum);

            GsonCodec codec = new GsonCodec();
            for (CachedNewsBean bean : cachedNewsBeans) {
                // Each cache row holds a JSON-encoded NewsBean in its content field.
                NewsBean newsBean = codec.fromJson(bean.getContent(), NewsBean.class);
                cachedNews.add(newsBean);
            }
            manager.deleteCachedNews(cachedNewsBeans);
            manager.clearCachedNews();
        }

        return cachedNews;
    }

    private void saveCachedNews(List<CachedNewsBean> cachedNewsBeans) {
        if (cachedNewsBeans == null || cachedNewsBeans.isEmpty()) {
            return;
        }

        NewsDatabaseManager manager = NewsDatabaseManager.getInstance();
        manager.insertCachedNews(cachedNewsBeans);
    }


    public static String getPreferredChannels() {
        PreferencesWrapper prefs = PreferencesWrapper.get2("sp_go_config_news");
        // Falls back to channel "1" when nothing is stored under PRE_NEWSCHANNELS.
        return prefs.getString("PRE_NEWSCHANNELS", "1");

    }


    /**
     * Unlike the other requests here, this uses a plain StringRequest; fid, fatts and content all
     * go into the configuration URL.
     */
    public void submitRequest(String fid, String fatts, String content, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET,
                ApiUrls.configurationsUrl(fid, fatts, content),
                responseListener, errorListener);

        RequestQueueManager.getInstance().add(request);
    }

    public void loadUser(final ResultListener<NewsUser> callback) {

        SafeStringRequest request = new SafeStringRequest(Request.Method.GET, ApiUrls.anonymousInfoUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String data) {
                        handleResponse(data);
                    }

                    private void handleResponse(String data) {
                        GsonCodec codec = new GsonCodec();
                        // The callback, when present, gets whatever the parser produced from the
                        // body.
                        NewsUser user = codec.fromJson(data, NewsUser.class);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });

        RequestQueueManager.getInstance().add(request);
    }

    private static final class NewsLoaderHolder {
        private static final NewsLoader INSTANCE = new NewsLoader();
    }
}
