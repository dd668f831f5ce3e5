package com.go.news.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.NoCache;
import com.go.news.NewsSDK;
import com.go.news.R;
import com.go.news.activity.detail.ListNewsPagerActivity;
import com.go.news.activity.detail.NewsBrowserActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.entity.model.TopicNewsBean;
import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.homex.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import unnamed.RequestQueueManager;

/**
 * The news screens on topics and news the test serves through Volley (no sockets): topic tabs,
 * a list page that stores its news in the Room database and a page that falls back to the
 * stored news when the server sends none, then the news pager and the browser page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    private static final String TOPICS = "{\"topics\":[{\"id\":1,\"name\":\"Local\",\"detail_type\":1},"
            + "{\"id\":2,\"name\":\"World\",\"detail_type\":1}]}";
    private static final String WORLD = "{\"next_cursor\":0,\"items\":["
            + "{\"news_id\":\"w1\",\"title\":\"Bridge opens\",\"description\":\"The <b>new</b> bridge\",\"source\":\"Daily\",\"source_id\":7,\"url\":\"http://127.0.0.1/w1\"},"
            + "{\"news_id\":\"w2\",\"title\":\"Rain ahead\",\"description\":\"Wet week\",\"source\":\"Daily\",\"source_id\":7,\"url\":\"http://127.0.0.1/w2\"}]}";

    @Test
    public void topicsListsCacheAndPages() throws Exception {
        IndexActivity home = HomeStart.launch();
        serve();
        TopicNewsBean stored = new TopicNewsBean();
        stored.setNewsId("l1");
        stored.setTitle("Stored local story");
        stored.setDescription("From the cache");
        stored.setRssTopic("Local");
        db(() -> { NewsDatabaseManager.getInstance().getTopicNewsDao().insertTopicNews(stored); return null; });

        NewsSDK.startNewsActivity(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NewsActivity news = HomeStart.start(NewsActivity.class, intent);
        ViewPager pager = news.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && shownTitles(news).contains("Rain ahead"));
        assertTrue(shownTitles(news).matches("(?s).*Local.*World.*"));
        assertEquals(1, pager.getCurrentItem());
        HomeStart.screenshot(news, "news_world.png");
        List<TopicNewsBean> saved = db(() -> NewsDatabaseManager.getInstance().getTopicNewsDao().getTopicNewsByRssTopic("World"));
        assertEquals(2, saved.size());

        pager.setCurrentItem(0);
        waitFor(() -> shownTitles(news).contains("Stored local story"));
        HomeStart.screenshot(news, "news_local_cached.png");

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = null;
        for (android.support.v4.app.Fragment f : news.getSupportFragmentManager().getFragments()) {
            if ("World".equals(((BaseTopicFragment) f).topic.getName())) {
                list = ((BaseTopicFragment) f).recyclerView;
            }
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(news).getNextStartedActivityForResult().intent;
        ListNewsPagerActivity detail = HomeStart.start(ListNewsPagerActivity.class, open);
        HomeStart.screenshot(detail, "news_pager.png");
        RecyclerView pages = detail.findViewById(R.id.list);
        HomeStart.screenshot(detail, null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        NewsBrowserActivity browser = HomeStart.start(NewsBrowserActivity.class, browse);
        HomeStart.screenshot(browser, "news_browser.png");
        android.webkit.WebView web = (android.webkit.WebView)
                ((android.view.ViewGroup) browser.findViewById(R.id.layout_web_view)).getChildAt(0);
        assertEquals("http://127.0.0.1/w1", shadowOf(web).getLastLoadedUrl());
    }

    /** Answers the news requests from the test: topics, World news, no Local news. */
    private static void serve() throws Exception {
        Network network = new Network() {
            @Override
            public NetworkResponse performRequest(Request<?> request) throws ServerError {
                String url = request.getUrl();
                String body = url.contains("rss/topics") ? TOPICS
                        : url.contains("by_topic") && url.contains("topic_id=2") ? WORLD
                        : url.contains("by_topic") ? "{\"next_cursor\":0,\"items\":[]}" : null;
                if (body == null) {
                    throw new ServerError();
                }
                return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                        Collections.<String, String>emptyMap(), false);
            }
        };
        RequestQueue queue = new RequestQueue(new NoCache(), network, 1);
        queue.start();
        Field field = RequestQueueManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        field.set(RequestQueueManager.getInstance(), queue);
    }

    private static String shownTitles(NewsActivity news) throws Exception {
        HomeStart.screenshot(news, null);
        StringBuilder titles = new StringBuilder();
        collect(news.getWindow().getDecorView(), titles);
        return titles.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
