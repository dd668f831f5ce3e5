/*
 * Specializes the shared news pager for one topic read from the intent. Requests are built from
 * the topic id and its cursor, and each response's delay value is stored back as the cursor for
 * the next page. On start, the activity loads from the network if the topic was updated more than
 * a day ago or no stored news exists for it; otherwise it shows the stored list and scrolls to the
 * last remembered item. Moving through items records the following item on the topic and persists
 * the topic. Each successful load stamps the update time, persists the topic and deletes the
 * stored news rows for its id. finish hands the changed topic back to the caller with result code
 * 1.
 */
package com.go.news.activity.detail;

import android.content.Intent;
import android.view.View;

import com.go.news.R;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.entity.model.Topic;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.ui.refreshlayout.RefreshDrawable;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.StatisticsHelper;
import unnamed.TopicNewsAdapter2;

public class TopicNewsPagerActivity extends BaseNewsPagerActivity {
    /**
     * Mutable paging and reading state: cursor, update time, subscribed flag and last-viewed news
     * fields. It is returned to the caller in finish.
     */
    private Topic topic;

    @Override
    void readIntentExtras() {
        topic = getIntent().getParcelableExtra("topic");
    }

    @Override
    void configureRefresh(final RefreshLayout layout) {
        layout.setRefreshDrawable(new RefreshDrawable(layout));
        layout.setCanRefresh(true);
        layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(String refreshStr) {
                loadNews(true);
                // The indicator is cleared straight after loadNews is called; the event sends "2"
                // as value2 and the topic name as value3.
                layout.setRefreshing(false);

                StatisticsHelper.getInstance().newEvent("t000_down_update")
                        .setValue2("2")
                        .setValue3(topic.getName())
                        .send();
            }
        });
    }

    @Override
    void initAdapter() {
        adapter = new TopicNewsAdapter2(TopicNewsPagerActivity.this,new ArrayList<TopicNewsBean>());
        adapter.setPageId(channelName);
        adapter.setSourceFilter(topic.getName());
        adapter.setSubscribedOverride(topic.isSubscribed());
    }

    @Override
    boolean hasMoreData() {
        // A cursor of 0 means no further page exists. onContentReady then appends a null entry to
        // the list.
        return topic.getCursor() != 0;
    }

    @Override
    void onRequestDelay(long delay) {
        // The delay handed over by the base class becomes the next cursor, so buildRequestUrl asks
        // for the following page, and a 0 stops paging.
        topic.setCursor(delay);
    }

    @Override
    String getToolbarTitle() {
        return topic.getName();
    }

    @Override
    String buildRequestUrl() {
        return ApiUrls.rssNewsUrl(topic.getId(), topic.getCursor());
    }

    @Override
    void onPositionChanged(int position) {
        // The item after the current position is recorded, not the current one. Example: at
        // position 3 of 10 items, item 4's title, id and image are saved. At the last position
        // nothing is saved.
        if(position < adapter.getItems().size() - 1){
            TopicNewsBean news = adapter.getItems().get(position + 1);
            if(news != null){
                topic.setNewsTitle(news.getTitle());
                topic.setNewsId(news.getNewsId());
                topic.setNewsImageUrl(news.getImage());
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        NewsDatabaseManager.getInstance().getTopicDao().insertTopic(topic);
                    }
                });
            }
        }
    }

    @Override
    String getSourceTag() {
        return topic.getName();
    }

    @Override
    String getExtraTag() {
        // "1" when subscribed, "2" otherwise, the same encoding the browser activity uses for its
        // statistics.
        return topic.isSubscribed() ? "1" : "2";
    }

    @Override
    boolean isSubscribed(TopicNewsBean news) {
        return topic.isSubscribed();
    }

    @Override
    protected void onSubscribedChanged(boolean subscribed) {
        // The subscribe button's new state is kept on the topic, which later drives isSubscribed
        // and getExtraTag.
        topic.setSubscribed(subscribed);
    }

    @Override
    protected void onContentReady() {
        // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int. Older data triggers a
        // network load instead of reading stored rows.
        if(System.currentTimeMillis() - topic.getUpdateTime() > 24 * 3600 * 1000){
            loadNews(true);
        }else {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final List<TopicNewsBean> newsList = NewsDatabaseManager.getInstance().getTopicNewsDao().getTopicNewsBySourceId(topic.getId());
                    // With no stored rows for this topic id, the activity falls back to a network
                    // load started from the background thread.
                    if(newsList.size() == 0){
                        loadNews(true);
                    }else {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.loading).setVisibility(View.GONE);
                                adapter.setItems(newsList);
                                adapter.notifyDataSetChanged();
                                if(topic.getCursor() == 0){
                                    // A null entry is appended only when the cursor is 0, the same
                                    // condition that makes hasMoreData false.
                                    adapter.addItem(null);
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                                String newsId = topic.getNewsId();
                                if(newsId != null){
                                    // Restores the last-read item by matching the stored news id.
                                    // If no item matches, the list stays at the top.
                                    for(int i = 0; i < newsList.size(); i++){
                                        if(newsId.equals(newsList.get(i).getNewsId())){
                                            recyclerView.scrollToPosition(i);
                                            selectItem(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onNewsLoaded() {
        // The timestamp set here is what onContentReady compares against the one-day limit on the
        // next start.
        topic.setUpdateTime(System.currentTimeMillis());
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                NewsDatabaseManager.getInstance().getTopicDao().insertTopic(topic);
            }
        });
        ThreadUtils.runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        NewsDatabaseManager.getInstance().getTopicNewsDao().deleteTopicNewsBySourceId(topic.getId());
                    }
                }
        );
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra("topic", topic);
        // The caller gets the "topic" extra with its updated cursor, subscription and last-viewed
        // fields.
        setResult(1, intent);
        super.finish();
    }
}
