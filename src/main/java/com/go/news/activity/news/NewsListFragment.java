/*
 * List tab that opens a tapped item in a pager activity, stores freshly refreshed news under the
 * topic's name, and falls back to that stored news when a refresh returns nothing on an empty
 * list. Storage writes and the fallback read run through ThreadUtils.runSerially, and UI changes
 * are posted back to the main thread. If storage is empty too, a no-content view appears whose
 * click switches the host activity to its default tab. Load-more results are not stored.
 */
package com.go.news.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.go.news.activity.detail.ListNewsPagerActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.entity.model.RssTopic;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseNewsAdapter;
import unnamed.MyListAdapter;
import unnamed.StatisticsHelper;

public class NewsListFragment extends BaseNewsListFragment {


    /**
     * Puts the topic in the arguments under "RSS_TOPIC"; this is the only factory shown.
     */
    public static NewsListFragment newInstance(RssTopic rssTopic){
        Bundle bundle = new Bundle();
        bundle.putParcelable("RSS_TOPIC", rssTopic);
        NewsListFragment newsListFragment = new NewsListFragment();
        newsListFragment.setArguments(bundle);
        return newsListFragment;
    }

    @Override
    BaseNewsAdapter createAdapter() {
        final MyListAdapter adapter = new MyListAdapter(getContext(), new ArrayList<TopicNewsBean>());
        adapter.setOnItemClickListener(new BaseNewsAdapter.OnItemClickListener<TopicNewsBean>() {

            @Override
            public void onItemClick(int position, TopicNewsBean news, List<TopicNewsBean> newsList) {
                Intent intent = new Intent(getContext(), ListNewsPagerActivity.class);
                // Passes the whole current list and the tapped index, so the pager can move
                // between items. The activity starts it with request 111, so the result reaches
                // NewsActivity.onActivityResult.
                intent.putParcelableArrayListExtra("NEWS", (ArrayList)newsList);
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNEL_NAME", topic.getName());
                intent.putExtra("TOPIC_ID", topic.getId());
                getActivity().startActivityForResult(intent, 111);
                StatisticsHelper.getInstance().newEvent("c000_news_mylist")
                        .setValue1(news.getNewsId())
                        .send();
            }
        });
        return adapter;
    }

    @Override
    int reportEnter() {
        // Code 2 identifies this tab in the statistics events sent by the base class.
        return 2;
    }

    @Override
    protected void saveNewsList(final List<TopicNewsBean> list, boolean pullRefresh) {
        // Only refresh results are saved. New items have arrived, so the no-content view is
        // hidden.
        if(pullRefresh){
            noContentView.setVisibility(View.GONE);
            ThreadUtils.runSerially(new Runnable() {
                @Override
                public void run() {
                    for (TopicNewsBean news : list){
                        // Each item is tagged with the topic name, which is the key reportLeave
                        // queries by.
                        news.setRssTopic(topic.getName());
                        NewsDatabaseManager.getInstance().getTopicNewsDao().insertTopicNews(news);
                    }
                }
            });
        }
    }

    @Override
    protected void reportLeave() {
        ThreadUtils.runSerially(new Runnable() {
            @Override
            public void run() {
                // Read on the serial runner, so writes already queued there by saveNewsList have
                // run before this query.
                final List<TopicNewsBean> newsList = NewsDatabaseManager.getInstance().getTopicNewsDao().getTopicNewsByRssTopic(topic.getName());
                if(newsList.size() > 0){
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored items replace the empty screen.
                            adapter.prependItems(newsList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            noContentView.setVisibility(View.VISIBLE);
                            // The click casts the host to NewsActivity, so this fragment must live
                            // in that activity.
                            noContentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((NewsActivity)getActivity()).selectDefaultTab();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
