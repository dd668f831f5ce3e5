package com.go.news.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.go.news.R;
import com.go.news.activity.BaseSwipeActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.engine.ad.AdInterstitialHelper;
import com.go.news.engine.ad.AdShowPolicy;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.entity.model.TopicNewsListResponse;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.AppLog;
import com.go.news.utils.ThreadUtils;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdModuleEvent;
import unnamed.ApiUrls;
import unnamed.BaseNewsAdapter;
import unnamed.GsonCodec;
import unnamed.PreferencesWrapper;
import unnamed.RequestQueueManager;
import unnamed.SafeStringRequest;
import unnamed.StatisticsHelper;
import unnamed.SubscribeEvent;
import unnamed.TopicNewsAdapter2;

/**
 * Shows news one item per page in a vertical list; subclasses supply the data source, paging and
 * tracking tags.
 */
public abstract class BaseNewsPagerActivity extends BaseSwipeActivity {

    protected TopicNewsBean currentNews;
    protected RecyclerView recyclerView;
    protected TopicNewsAdapter2 adapter;
    protected String channelName;
    protected int currentPosition;

    private View firstGuideView;
    private LinearLayoutManager layoutManager;
    private boolean requesting;
    private long resumeTime;
    private RefreshLayout refreshLayout;
    private AdModuleInfoBean adModuleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_news);

        channelName = getIntent().getStringExtra("CHANNEL_NAME");
        // Subclasses read their extras here, before the adapter is built, since initAdapter may
        // rely on them.
        readIntentExtras();

        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);

        configureRefresh(refreshLayout);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper makes the vertical list settle on a single item, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        initAdapter();

        adapter.setOnItemClickListener(new BaseNewsAdapter.OnItemClickListener<TopicNewsBean>() {
            @Override
            public void onItemClick(int position, TopicNewsBean item, List<TopicNewsBean> items) {
                if (item != null) {
                    Intent intent = new Intent(BaseNewsPagerActivity.this, NewsBrowserActivity.class);
                    intent.putExtra("news", item);
                    intent.putExtra("CHANNEL_NAME", channelName);
                    intent.putExtra("SUBSCRIBE", isSubscribed(item));
                    startActivity(intent);

                    StatisticsHelper.getInstance().newEvent("c000_list_news")
                            .setValue1(item.getNewsId())
                            .setValue2(channelName)
                            .setValue3(item.getSource())
                            .setValue4(item.isSourceSubscribed() ? "1" : "2")
                            .send();
                }
            }
        });
        adapter.setSubscribeListener(new TopicNewsAdapter2.OnSubscribeChangeListener() {
            @Override
            public void onSubscribeChanged(int id, boolean subscribed) {
                onSubscribedChanged(subscribed);
                RequestQueueManager.getInstance().add(new SafeStringRequest(Method.POST, ApiUrls.subscribeRssUrl(id), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug("onResponse", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }));

                EventBus.getDefault().post(new SubscribeEvent(id, subscribed));
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLog.debug("onScrollStateChanged", "" + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                AppLog.debug("onScrolled");

                // Only fully visible items count, so a half-scrolled page does not change the
                // selection.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position > -1 && position != currentPosition) {
                    // More data is requested once the visible page is within the last two items;
                    // for 10 items that means position 8 or higher.
                    if (position > adapter.getItems().size() - 3 && hasMoreData()) {
                        loadNews(false);
                    }

                    // The page being left is tracked before selectItem replaces currentNews.
                    trackCurrentNews();
                    selectItem(position);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button shows the interstitial held for module 4098, if one has arrived,
                // before the activity finishes.
                showAdModule(adModuleInfo);
                BaseNewsPagerActivity.this.finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText(getToolbarTitle());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
                selectItem(0);
            }
        });

        // onContentReady runs after the adapter and listeners are set, so subclasses can scroll
        // and select items.
        onContentReady();
        checkFirstGuide();

        EventBus.getDefault().register(this);

        if (AdShowPolicy.canShowFullScreenAd()) {
            AdInterstitialHelper.showInterstitial(this, 4098);
        }
    }

    protected void onContentReady() {

    }

    private void checkFirstGuide() {
        // The guide appears until the flag is set, and showFirstGuide sets it right away, so it
        // shows only once.
        boolean firstEnter = PreferencesWrapper.get2("sp_news_data").getBoolean
                ("first_enter_music_topic", false);
        if (!firstEnter) {
            showFirstGuide();
        }
    }

    protected void onSubscribedChanged(boolean subscribed) {

    }

    private void showFirstGuide() {
        firstGuideView = LayoutInflater.from(this).inflate(R.layout.music_topic_first_guide_layout, null, false);
        final FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
        contentView.addView(firstGuideView);
        firstGuideView.findViewById(R.id.tv_try_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewCompat.animate(firstGuideView).alpha(0).setInterpolator(new AccelerateInterpolator()).setDuration(300).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        contentView.removeView(firstGuideView);
                        firstGuideView = null;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // On cancel the listener is cleared, so removing the view in
                        // onAnimationEnd is skipped.
                        view.animate().setListener(null);
                    }
                }).start();
            }
        });
        PreferencesWrapper.get2("sp_news_data").putBoolean3("first_enter_music_topic", true);
    }

    private void trackCurrentNews() {
        TopicNewsBean item = currentNews;
        if (item == null) {
            StatisticsHelper.getInstance().newEvent("f000_BH_recommend").setValue2(channelName).send();
        } else {
            StatisticsHelper.getInstance()
                    .newEvent("t000_photo_load")
                    .setValue2(channelName)
                    .setValue3(item.getSource())
                    .setValue6(item.isImageLoaded() ? "2" : "1")
                    .send();
        }
    }

    abstract void readIntentExtras();

    abstract void configureRefresh(RefreshLayout refreshLayout);

    abstract void initAdapter();

    abstract boolean hasMoreData();

    /**
     * The requesting flag lets only one request run at a time; later calls return until a response
     * or error clears it.
     */
    protected void loadNews(final boolean refresh) {
        if (requesting) {
            return;
        }
        requesting = true;

        if (refresh) {
            onRequestDelay(0);
        }

        RequestQueueManager.getInstance().add(new SafeStringRequest(Method.GET, buildRequestUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requesting = false;
                findViewById(R.id.loading).setVisibility(View.GONE);
                TopicNewsListResponse resp = new GsonCodec().fromJson(response, TopicNewsListResponse.class);
                AppLog.debug("enqueue-response " + resp.getNextCursor());

                final List<TopicNewsBean> newsList = resp.getNewsList();
                if (refresh) {

                    // A refresh replaces the list and selects the first item; paging appends
                    // instead.
                    adapter.clear();
                    adapter.appendItems(newsList);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    selectItem(0);
                    onNewsLoaded();
                } else {
                    adapter.addItemsWithAnimation(newsList);
                }
                onRequestDelay(resp.getNextCursor());
                // When no more data remains, a null item is appended; selectItem and the click
                // listener both handle null items.
                if (!hasMoreData()) {
                    adapter.addItem(null);
                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                }

                // Caching is done off the main thread.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        NewsDatabaseManager.getInstance().getTopicNewsDao().insertTopicNewsList(newsList);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requesting = false;
                // Error panels appear only for refreshes; a failed page load only clears the flag,
                // so the next scroll retries.
                if (refresh) {
                    if (error instanceof ServerError) {
                        findViewById(R.id.layout_server_error).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_reload_server).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.layout_server_error).setVisibility(View.GONE);
                                loadNews(true);
                            }
                        });
                    } else {
                        findViewById(R.id.layout_network_error).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.layout_network_error).setVisibility(View.GONE);
                                loadNews(true);
                            }
                        });
                    }
                }
                error.printStackTrace();
            }
        }));
    }

    abstract void onRequestDelay(long nextCursor);

    abstract String buildRequestUrl();

    protected void onNewsLoaded() {

    }

    protected void selectItem(int position) {
        currentPosition = position;
        // The adapter item may be null, for example the end marker, and then no list event is
        // sent.
        currentNews = adapter.getItem(position);
        onPositionChanged(position);
        if (currentNews != null) {
            StatisticsHelper.getInstance().newEvent("f000_list_news")
                    .setValue1(currentNews.getNewsId())
                    .setValue2(channelName)
                    .setValue3(currentNews.getSource())
                    .setValue4(currentNews.isSourceSubscribed() ? "1" : "2")
                    .send();
        }
    }

    abstract void onPositionChanged(int currentPosition);


    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();

        trackCurrentNews();
        StatisticsHelper.getInstance().newEvent("t000_list_time")
                .setValue2(channelName)
                .setValue3(getSourceTag())
                .setValue4(getExtraTag())
                .setValue5(String.valueOf((SystemClock.elapsedRealtime() - resumeTime) / 1000))
                .send();
    }

    abstract String getSourceTag();

    abstract String getExtraTag();

    abstract String getToolbarTitle();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A running guide fade is cancelled so its listener does not act on a destroyed activity.
        if (firstGuideView != null && firstGuideView.animate() != null) {
            firstGuideView.animate().cancel();
        }
    }

    @Override
    public void onBackPressed() {
        showAdModule(adModuleInfo);
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(AdModuleEvent event) {

        // Only module 4098 is kept, the same id requested in onCreate.
        if (event.getModuleId() == 4098) {
            adModuleInfo = event.getModuleInfo();
        }
    }

    public void showAdModule(AdModuleInfoBean adModuleInfoBean) {
        // The ad is shown and counted only when a module has arrived and the policy allows it.
        if (adModuleInfoBean != null && AdShowPolicy.canShowFullScreenAd()) {
            AdInterstitialHelper.showInterstitialAd(adModuleInfoBean);
            AdShowPolicy.recordShowCount("2");
            AdShowPolicy.recordAdShow("2");
        }
    }

    abstract boolean isSubscribed(TopicNewsBean item);
}
