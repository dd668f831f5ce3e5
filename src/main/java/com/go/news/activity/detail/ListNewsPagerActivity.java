package com.go.news.activity.detail;

import com.go.news.entity.model.TopicNewsBean;
import com.go.news.ui.refreshlayout.RefreshLayout;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.TopicNewsAdapter2;

/**
 * Pages through a list handed over in the intent; refresh and extra loading are switched off.
 */
public class ListNewsPagerActivity extends BaseNewsPagerActivity {

    private List<TopicNewsBean> topicNewsList;
    private int position;
    private int topicId;

    @Override
    void readIntentExtras() {
        topicNewsList = getIntent().getParcelableArrayListExtra("NEWS");
        position = getIntent().getIntExtra("POSITION", 0);
        topicId = getIntent().getIntExtra("TOPIC_ID", 0);
    }

    @Override
    void configureRefresh(RefreshLayout refreshLayout) {
        refreshLayout.setCanRefresh(false);
    }

    @Override
    void initAdapter() {
        adapter = new TopicNewsAdapter2(this, topicNewsList);
        adapter.setPageId(channelName);
    }

    @Override
    boolean hasMoreData() {
        // hasMoreData is always false, so scrolling never loads more, but a refresh still appends
        // the end marker.
        return false;
    }

    @Override
    void onRequestDelay(long nextCursor) {
    }

    @Override
    String getToolbarTitle() {
        return channelName;
    }

    @Override
    String buildRequestUrl() {
        return ApiUrls.rssNewsByTopicUrl(topicId);
    }

    @Override
    void onPositionChanged(int currentPosition) {

    }

    @Override
    String getSourceTag() {
        return "-1";
    }

    @Override
    String getExtraTag() {
        return "-1";
    }

    @Override
    boolean isSubscribed(TopicNewsBean item) {
        return item.isSourceSubscribed();
    }

    @Override
    protected void onContentReady() {
        // Opens at the position from the intent; with no extra that is 0.
        recyclerView.scrollToPosition(position);
        selectItem(position);
    }
}
