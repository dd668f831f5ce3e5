/*
 * Shows the sources of one RSS topic as a six-column grid of cover tiles that cannot be pulled to
 * refresh. The list is fetched from the topic's sources URL and appended to the adapter. Each
 * entry is then looked up by id in the local topic table, and the first stored row found is handed
 * to the adapter's updateTopic. Tapping a tile opens its news pager and logs the click, and
 * subscription changes posted on EventBus are passed to the adapter while the fragment is
 * attached.
 */
package com.go.news.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.go.news.activity.detail.TopicNewsPagerActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.entity.model.RssTopic;
import com.go.news.entity.model.Topic;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.ThreadUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ApiUrls;
import unnamed.BaseNewsAdapter;
import unnamed.GsonCodec;
import unnamed.StatisticsHelper;
import unnamed.SubscribeEvent;
import unnamed.TopicAdapter;

public class TopicCoverFragment extends BaseTopicFragment {
    /**
     * Span widths in a six-column grid: consecutive entries fill whole rows, 2+4, 2+2+2, 3+3,
     * twice over, so the 14 entries make six rows.
     */
    private static final int[] spanSizes = new int[]{2, 4, 2, 2, 2, 3, 3, 2, 4, 2, 2, 2, 3, 3};

    public static TopicCoverFragment newInstance(RssTopic topic) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("RSS_TOPIC", topic);
        TopicCoverFragment fragment = new TopicCoverFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        // Example: position 15 gives 15 % 14 = 1, a 4-span tile.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the span pattern repeats for longer lists
                return spanSizes[position % spanSizes.length];
            }
        });
        return layoutManager;
    }

    @Override
    BaseNewsAdapter createAdapter() {
        TopicAdapter topicAdapter = new TopicAdapter(getContext(), new ArrayList<Topic>());
        topicAdapter.setPageName(topic.getName());
        topicAdapter.setClickListener(new TopicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(Topic clickedTopic) {
                Intent intent = new Intent(getContext(), TopicNewsPagerActivity.class);
                intent.putExtra("topic", clickedTopic);
                intent.putExtra("CHANNEL_NAME", clickedTopic.getName());
                // Uses request code 111 through the host activity, as the news list clicks do.
                getActivity().startActivityForResult(intent, 111);

                // value2 is the channel shown, value3 the tapped source, and value4 is 1 when that
                // source is subscribed, 2 otherwise.
                StatisticsHelper.getInstance().newEvent("c000_topic_cover").setValue2(topic.getName())
                        .setValue3(clickedTopic.getName())
                        .setValue4(clickedTopic.isSubscribed() ? "1" : "2").send();
            }
        });
        return topicAdapter;
    }

    @Override
    void setupRefreshLayout(RefreshLayout refreshLayout) {
        // With refresh off, loads here come only from the base class's empty-adapter check on
        // entry and from the retry buttons.
        refreshLayout.setCanRefresh(false);
    }

    @Override
    String getUrl() {
        return ApiUrls.rssSourcesUrl(topic.getId());
    }

    @Override
    void onDataLoaded(String json, boolean refresh) {
        // The refresh flag is not used; results are always appended.
        final List<Topic> topics = (List<Topic>) new GsonCodec().fromJson(json, new TypeToken<ArrayList<Topic>>() {}.getType());
        adapter.appendItems(topics);
        adapter.notifyDataSetChanged();
        // One database lookup per loaded topic runs in the async task; each result is posted back
        // to the main thread, and only the first stored row, if any, goes to the adapter.
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                for (Topic loadedTopic : topics) {
                    final List<Topic> storedTopics = NewsDatabaseManager.getInstance().getTopicDao().getTopicsBySourceId(loadedTopic.getId());
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (storedTopics.size() > 0) {
                                ((TopicAdapter) adapter).updateTopic(storedTopics.get(0));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the whole span from attach to detach, not just while visible, so posts
        // arriving while the page is off-screen still update the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards the topic id and new state to the adapter, relying on the adapter created in
     * onCreateView.
     */
    @Subscribe
    public void onSubscribeChanged(SubscribeEvent event) {
        ((TopicAdapter) adapter).updateSubscribed(event.getTopicId(), event.isSubscribed());
    }
}
