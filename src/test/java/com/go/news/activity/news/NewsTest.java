package com.go.news.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.go.news.NewsSDK;
import com.go.news.R;
import com.go.news.activity.detail.ListNewsPagerActivity;
import com.go.news.activity.detail.NewsBrowserActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.engine.ConfigManager;
import com.go.news.engine.ConfigManager2;
import com.go.news.engine.abtest.ABTestReceiver;
import com.go.news.engine.ad.AdShowPolicy;
import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.function.networkoptimization.BoostResultActivity;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.homex.IndexBoostActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import standin.NewsServer;
import standin.StandIn;
import unnamed.PreferencesWrapper;

/**
 * The news screens on the stand-in news server: from the boost result's "more" icon (ad-free) to
 * the topic tabs, a list stored in the Room database, the stored news when the server sends none,
 * the cover grid, the news pager and the browser page; the error layouts and the 8-hour refreshes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    /**
     * These static switches outlive a test in this JVM, so they are reset so the next test gets
     * ads and news by default.
     */
    @After
    public void resetStandIns() {
        AdSdkApi.setNoadForTest(false);
        NewsServer.noNews = false;
        NewsServer.failing = false;
    }

    @Test
    public void moreIconOpensTopicsListsStoredNewsPagerAndBrowser() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        // BoostResultActivity's anonymous EventBus subscribers must be made callable before it
        // starts.
        HostStart.allowAnonymousSubscribers(BoostResultActivity.class);
        IndexActivity home = HomeStart.launch();
        // Frames stay paused while the boost runs; awaitStart waits up to 6000 ms for the result
        // intent, and frames resume before the result page starts.
        ShadowChoreographer.setPaused(true);
        IndexBoostActivity boost = HomeStart.open(home, R.id.iv_home_main_ball, IndexBoostActivity.class);
        Intent next = WifiDetectTest.awaitStart(boost, BoostResultActivity.class, 6000);
        ShadowChoreographer.setPaused(false);
        BoostResultActivity free = HomeStart.start(BoostResultActivity.class, next);
        // With ads on, the result page hides the more icon. The same intent is then started again
        // with ads off.
        assertFalse(free.findViewById(R.id.iv_common_action_bar_more).isShown());
        AdSdkApi.setNoadForTest(true);
        BoostResultActivity result = HomeStart.start(BoostResultActivity.class, next);
        HomeStart.screenshot(result, "boost_result_more.png");

        NewsActivity news = HomeStart.open(result, R.id.iv_common_action_bar_more, NewsActivity.class);
        ViewPager pager = news.findViewById(R.id.view_pager);
        // News loads off the main thread; waitFor keeps idling the looper until the title appears.
        waitFor(() -> shownTitles(news).contains("Rain ahead"));
        // The tab titles come in order before the first World title, and the pager opens on index
        // 1, World.
        assertTrue(shownTitles(news).matches("(?s).*Local.*World.*Sources.*Bridge opens.*"));
        assertEquals(1, pager.getCurrentItem());
        HomeStart.screenshot(news, "news_world.png");
        // Room rejects the main thread, hence db(). World stores two items.
        waitFor(() -> db(() -> NewsDatabaseManager.getInstance().getTopicNewsDao().getTopicNewsByRssTopic("World")).size() == 2);

        // The news A/B answer (sid 325) turns ad position 2 on; every news page reads its first time.
        waitFor(() -> "1".equals(config().getString("AD_SWITCH2", "")));
        assertEquals(60, AdShowPolicy.getFirstTime("2"));
        // The item starts the pager for a result, so it is read with
        // getNextStartedActivityForResult.
        list(news, "World").findViewHolderForAdapterPosition(0).itemView.performClick();
        ListNewsPagerActivity detail = HomeStart.start(ListNewsPagerActivity.class,
                shadowOf(news).getNextStartedActivityForResult().intent);
        RecyclerView pages = detail.findViewById(R.id.list);
        HomeStart.screenshot(detail, "news_pager.png");
        View page = pages.findViewHolderForAdapterPosition(0).itemView;
        page.performClick();
        page.findViewById(R.id.tv_follow).performClick();
        NewsBrowserActivity browser = HomeStart.start(NewsBrowserActivity.class, shadowOf(detail).getNextStartedActivity());
        HomeStart.screenshot(browser, "news_browser.png");
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.layout_web_view)).getChildAt(0);
        // Any port matches, since the server's port is not fixed; w1 is the tapped World item.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:\\d+/news/w1\\.html"));

        // Opened again while the server sends no news: World shows the stored news, Local (never
        // stored) says it has none; the cover grid shows the three sources, one followed above.
        news.findViewById(R.id.back).performClick();
        assertTrue(news.isFinishing());
        // Set before reopening, so the new page's request gets no news and must fall back to what
        // is stored.
        NewsServer.noNews = true;
        NewsActivity again = HomeStart.open(result, R.id.iv_common_action_bar_more, NewsActivity.class);
        waitFor(() -> shownTitles(again).contains("Rain ahead"));
        HomeStart.screenshot(again, "news_world_stored.png");
        tab(again, 0);
        waitFor(() -> shownTitles(again).contains(again.getString(R.string.news_no_content)));
        tab(again, 2);
        // shownTitles joins visible texts with '|', so adjacent texts prove order: the source's
        // name, then its follow label.
        waitFor(() -> shownTitles(again).contains("News from abroad|Following|"));
        assertTrue(shownTitles(again).contains("News from the town|The city today|"));
        HomeStart.screenshot(again, "news_sources.png");
    }

    @Test
    public void errorLayoutsSayWhatFailedAndRetry() throws Exception {
        IndexActivity home = HomeStart.launch();
        // Set before the activity starts, so its first load hits the server error.
        NewsServer.failing = true;
        NewsSDK.startNewsActivity(home);
        NewsActivity news = HomeStart.start(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> news.findViewById(R.id.layout_server_error).isShown());
        assertTrue(shownTitles(news).contains(news.getString(R.string.news_server_error) + "|Retry|"));
        HomeStart.screenshot(news, "news_server_error.png");
        // Cleared before Retry, so the reload succeeds.
        NewsServer.failing = false;
        news.findViewById(R.id.tv_reload_server).performClick();
        waitFor(() -> shownTitles(news).contains("Rain ahead"));

        // No server at all: the cover page says the network failed; retry loads it once it is back.
        StandIn.stop();
        // With the servers stopped, the cover tab's first load fails as a network error.
        tab(news, 2);
        waitFor(() -> shownTitles(news).contains(news.getString(R.string.news_network_error) + "|Retry|"));
        HomeStart.screenshot(news, "news_network_error.png");
        StandIn.start();
        // The reload button sits in the page layout two parents above the list.
        View sources = list(news, "Sources");
        ((View) sources.getParent().getParent()).findViewById(R.id.tv_reload).performClick();
        waitFor(() -> shownTitles(news).contains("News from abroad"));
    }

    @Test
    public void eightHourAlarmsReachTheirReceivers() throws Exception {
        // Launching runs the application's setup before the config is cleared.
        HomeStart.launch();
        // The SDK's start as on a fresh install (an earlier test in this JVM left its times stored).
        config().remove2("news_sdk_get_config_time", "news_sdk_get_abtest_time");
        ConfigManager2.getInstance().refresh();
        Application app = RuntimeEnvironment.getApplication();
        List<Class<?>> reached = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only alarms carrying a saved intent with one of the news SDK's actions are checked
            // and fired.
            Intent sent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (sent != null && sent.getAction().startsWith("com.go.news.")) {
                // Receivers are looked up before send, to record which classes the broadcast
                // reaches; send then delivers it.
                for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(sent)) {
                    reached.add(receiver.getClass());
                }
                alarm.operation.send();
            }
        }
        // Both receivers must be reached; other receivers may be reached too.
        assertTrue(reached.containsAll(Arrays.asList(ABTestReceiver.class, ConfigManager.BasisConfigReceiver.class)));
        // The basis config answer stores the list ad positions.
        waitFor(() -> "2;5".equals(config().getString("sdk_listad_location", "")));
        // the hot-news interval comes with a request of its own
        waitFor(() -> PreferencesWrapper.get2("com.go.news_sdk.hot_news_preferences")
                .getInt("SP_KEY_HOT_NEWS_REFRESH_INTERVAL") == 30);
    }

    private static PreferencesWrapper config() {
        return PreferencesWrapper.get2("sp_go_config_news");
    }

    /** Turns the pager to a tab (at once: a sliding pager loses its place when the screenshot resizes it). */
    private static void tab(NewsActivity news, int index) {
        ((ViewPager) news.findViewById(R.id.view_pager)).setCurrentItem(index, false);
        // Idling lets the new page's fragment attach and start loading.
        ShadowLooper.idleMainLooper();
    }

    /** The list of the topic page with this name. */
    private static RecyclerView list(NewsActivity news, String topic) {
        for (android.support.v4.app.Fragment f : news.getSupportFragmentManager().getFragments()) {
            // Every fragment is assumed to be a BaseTopicFragment; any other kind throws
            // ClassCastException.
            if (topic.equals(((BaseTopicFragment) f).topic.getName())) {
                return ((BaseTopicFragment) f).recyclerView;
            }
        }
        throw new AssertionError("no page " + topic);
    }

    private static String shownTitles(NewsActivity news) throws Exception {
        // With a null name this only lays out and draws, so isShown and the texts match the
        // current frame.
        HomeStart.screenshot(news, null);
        StringBuilder titles = new StringBuilder();
        collect(news.getWindow().getDecorView(), titles);
        return titles.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Buttons are TextViews too, which is how "Retry" is found. Hidden views are skipped.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 20 ms, about 10 seconds, then one last check decides.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T db(Callable<T> work) throws Exception {
        // get() waits for the work and rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
