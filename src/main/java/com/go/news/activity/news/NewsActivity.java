/*
 * Hosts the news tabs. It fetches the topic list through Volley, builds one fragment per topic
 * (list, ad or cover, by detail type) in a ViewPager linked to the TabLayout, and opens on the
 * second tab. A server error and any other error each show their own panel, whose reload button
 * hides it and repeats the request. Reselecting a tab scrolls the current list fragment to the top
 * and refreshes it. A result for request 111 that carries a topic is passed to the cover tab's
 * adapter. The time from creation to destruction is reported in whole seconds.
 */
package com.go.news.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.go.news.R;
import com.go.news.activity.BaseActivity;
import com.go.news.entity.model.RssTopic;
import com.go.news.entity.model.RssTopicList;
import com.go.news.entity.model.Topic;
import com.go.news.ui.tablayout.TabLayout;
import com.go.news.utils.AppLog;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.GsonRequest;
import unnamed.RequestQueueManager;
import unnamed.StatisticsHelper;
import unnamed.TopicAdapter;

public class NewsActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Used for tab reselection and activity results. It is only assigned through
     * setCurrentFragment.
     */
    private Fragment currentFragment;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps pages within 10 positions of the current one alive instead of destroying their
        // views when the user switches tabs.
        viewPager.setOffscreenPageLimit(10);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only list-type fragments react to reselection; ad and cover tabs ignore it.
                if(currentFragment instanceof BaseNewsListFragment){
                    ((BaseNewsListFragment) currentFragment).refreshFromTop();
                }
            }
        });

        loadTopics();

        StatisticsHelper.getInstance().newEvent("f000_sdk_news").send();
        // Start of the session measured by onDestroy.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDestroy() {
        // Example: 125,400 ms since onCreate is sent as "125".
        StatisticsHelper.getInstance().newEvent("t000_sdk_time")
                .setValue5(String.valueOf((SystemClock.elapsedRealtime() - startTime) / 1000))
                .send();
        super.onDestroy();
    }

    private void loadTopics(){
        GsonRequest gsonRequest = new GsonRequest(ApiUrls.rssTopicsUrl(), RssTopicList.class, new Response.Listener<RssTopicList>() {
            @Override
            public void onResponse(RssTopicList response) {
                showTopics(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's ServerError gets the server-error panel. Every other VolleyError, such
                // as a timeout or no connection, shows the network panel.
                if(error instanceof ServerError){
                    final View errorView = findViewById(R.id.layout_server_error);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.findViewById(R.id.tv_reload_server).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.GONE);
                            loadTopics();
                        }
                    });

                }else {// 其他错误一律显示网络异常
                    final View errorView = findViewById(R.id.layout_network_error);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorView.setVisibility(View.GONE);
                            loadTopics();
                        }
                    });
                }
                error.printStackTrace();
            }
        });
        RequestQueueManager.getInstance().addGsonRequest(gsonRequest);
    }

    private void showTopics(RssTopicList rssTopicList){
        // A null response is only logged, and the pager stays without an adapter.
        if(rssTopicList == null){
            AppLog.log("NewsActivity initData rssTopicList is null");
            return;
        }

        final NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), rssTopicList.getRssTopicList());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Opens on position 1. With fewer than two topics, ViewPager clamps this to the last page.
        viewPager.setCurrentItem(1);
    }

    public void setCurrentFragment(Fragment f) {
        currentFragment = f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code NewsListFragment uses for ListNewsPagerActivity. The returned
        // topic is applied only when a cover fragment is current.
        if (requestCode == 111 && data != null) {
            if(currentFragment instanceof TopicCoverFragment) {
                final Topic topic = data.getParcelableExtra("topic");
                ((TopicAdapter) ((TopicCoverFragment) currentFragment).adapter).updateTopic(topic);
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class NewsPagerAdapter extends FragmentPagerAdapter{
        private List<RssTopic> rssTopicList;
        public NewsPagerAdapter(FragmentManager fm, List<RssTopic> rssTopicList) {
            super(fm);
            this.rssTopicList = rssTopicList;
        }

        @Override
        public Fragment getItem(int position) {
            RssTopic rssTopic = rssTopicList.get(position);
            BaseTopicFragment baseTopicFragment;
            // Detail type 1 builds a news list, 2 an ad list, and any other value a topic cover.
            switch (rssTopic.getDetailType()) {
                case 1:
                    baseTopicFragment = NewsListFragment.newInstance(rssTopic);
                    break;

                case 2:
                    baseTopicFragment = AdNewsFragment.newInstance(rssTopic);
                    break;

                default:
                    baseTopicFragment = TopicCoverFragment.newInstance(rssTopic);
                    break;
            }
            return baseTopicFragment;
        }

        @Override
        public int getCount() {
            // A null list yields no pages. getItem and getPageTitle index the list directly, so
            // they rely on the count returned here.
            return rssTopicList == null ? 0 : rssTopicList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rssTopicList.get(position).getName();
        }
    }

    /**
     * Called from NewsListFragment's empty-view click to jump back to position 1.
     */
    public void selectDefaultTab(){
        viewPager.setCurrentItem(1);
    }
}
