/*
 * Shared base for list-style topic tabs. Items are laid out vertically with 4 dp spacing, fetched
 * from the topic's news URL, and merged into the adapter after decoding. A pull-down refresh
 * prepends new items and a load-more appends them with animation. An empty result calls
 * reportLeave when a refresh finds the list empty, or hides the footer after a load-more.
 * saveNewsList and reportLeave are empty hooks for subclasses, and reportEnter supplies the tab
 * code sent with refresh and load-more events. The fragment stays registered on the default
 * EventBus from onAttach to onDetach so that subscription changes reach the adapter.
 */
package com.go.news.activity.news;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.go.news.entity.model.TopicNewsBean;
import com.go.news.entity.model.TopicNewsListResponse;
import com.go.news.ui.intervalrecyclerview.SpaceItemDecoration;
import com.go.news.ui.refreshlayout.RefreshDrawable;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.DensityUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiUrls;
import unnamed.GsonCodec;
import unnamed.StatisticsHelper;
import unnamed.SubscribeEvent;
import unnamed.TopicNewsAdapter;

public abstract class BaseNewsListFragment extends BaseTopicFragment {

    /**
     * Tab code sent as value3 in every refresh and load-more event.
     */
    abstract int reportEnter();

    @Override
    RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    void setupRefreshLayout(RefreshLayout refreshLayout) {
        refreshLayout.setRefreshDrawable(new RefreshDrawable(refreshLayout));
        refreshLayout.setCanRefresh(true);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(String refreshStr) {
                loadData(true);
                // Refresh types used in this class: 1 when the adapter is empty, 2 for pull-down,
                // 3 for tab reselection through refreshFromTop.
                reportRefresh(2);
            }
        });
    }

    @Override
    protected void onRecyclerViewAttached(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(getContext(), 4)));
    }

    @Override
    String getUrl() {
        return ApiUrls.rssNewsByTopicUrl(topic.getId());
    }

    @Override
    protected void onAdapterEmpty() {
        reportRefresh(1);
    }

    @Override
    void onDataLoaded(String content, boolean pullRefresh) {
        List<TopicNewsBean> list = new GsonCodec().decode(content, TopicNewsListResponse.class).getNewsList();
        if(list.size() > 0){
            if(pullRefresh){
                // The save hook runs before the adapter changes, for both refresh and load-more,
                // and receives the flag so subclasses can choose.
                saveNewsList(list, pullRefresh);
                adapter.prependItems(list);
                adapter.notifyDataSetChanged();
            }else {
                saveNewsList(list, pullRefresh);
                adapter.addItemsWithAnimation(list);
            }
        }else {
            // Only an empty refresh on an empty list falls through to reportLeave; an empty
            // refresh on a list that already has items changes nothing.
            if(pullRefresh && adapter.getItems().size() == 0){
                reportLeave();
            }
            if(!pullRefresh){
                adapter.hideFooter();
                adapter.notifyDataSetChanged();
            }
        }

        // Load-more completion is signalled after every non-refresh response, empty ones included.
        if(!pullRefresh){
            recyclerView.finishLoadMore();
        }
    }

    @Override
    protected void onLoadMore() {
        loadData(false);
        StatisticsHelper.getInstance().newEvent("t000_up_update_new")
                .setValue3(String.valueOf(reportEnter()))
                .send();
    }

    protected void saveNewsList(List<TopicNewsBean> newsList, boolean pullRefresh){

    }

    protected void reportLeave(){

    }

    public void refreshFromTop(){
        // Scrolls to the top and shows the spinner before loading, then reports refresh type 3.
        recyclerView.scrollToPosition(0);
        refreshLayout.setRefreshing(true);
        loadData(true);
        reportRefresh(3);
    }



    private void reportRefresh(int updateType){
        StatisticsHelper.getInstance().newEvent("t000_down_update_new")
                .setValue2(String.valueOf(updateType))
                .setValue3(String.valueOf(reportEnter()))
                .send();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The adapter is cast to TopicNewsAdapter here, so subclasses must create that adapter type
     * for these events to be delivered.
     */
    @Subscribe
    public void onSubscribeChanged(SubscribeEvent event){
        ((TopicNewsAdapter) adapter).setSourceSubscribed(event.getSourceIndex(), event.isSubscribed());
    }

}
