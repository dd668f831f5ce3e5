/*
 * Base for a channel page that loads a JSON feed into a RecyclerView and records how long the user
 * stays on it. onCreateView builds the views and asks the subclass for the layout manager, adapter
 * and refresh setup. loadData fetches getUrl through Volley and passes the body to onDataLoaded,
 * or shows a server or network error view with a retry button. Visibility comes from both the
 * start/stop lifecycle and setUserVisibleHint; the started, stopped and userVisible flags combine
 * them so reportEnter and reportLeave run only while the page is started and visible to the user.
 */
package com.go.news.activity.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.go.news.R;
import com.go.news.activity.NewsBaseFragment;
import com.go.news.entity.model.RssTopic;
import com.go.news.ui.intervalrecyclerview.XRecyclerView;
import com.go.news.ui.refreshlayout.RefreshLayout;
import com.go.news.utils.AppLog;

import unnamed.BaseNewsAdapter;
import unnamed.RequestQueueManager;
import unnamed.SafeStringRequest;
import unnamed.StatisticsHelper;

public abstract class BaseTopicFragment extends NewsBaseFragment {
    /**
     * Read from the RSS_TOPIC argument in onCreate, so subclasses must be built with that
     * argument; it is null before onCreate.
     */
    protected RssTopic topic;

    private View loadingView;
    private View networkErrorView;
    private View serverErrorView;
    protected View noContentView;
    protected XRecyclerView recyclerView;
    protected BaseNewsAdapter adapter;
    protected RefreshLayout refreshLayout;

    /**
     * True while a request is in flight; loadData uses it to refuse a second concurrent request,
     * and both listeners clear it.
     */
    private boolean requesting;
    private boolean started;
    private boolean stopped;
    private boolean userVisible;

    /**
     * Set by reportEnter and cleared by reportLeave, so a stay duration is sent at most once per
     * enter, even when onStop and a hidden hint both call reportLeave.
     */
    private boolean statRecording;
    /**
     * Taken from SystemClock.elapsedRealtime, which does not jump when the wall clock is changed.
     */
    private long enterTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = getArguments().getParcelable("RSS_TOPIC");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_topic, container, false);

        loadingView = rootView.findViewById(R.id.loading);
        networkErrorView = rootView.findViewById(R.id.layout_network_error);
        serverErrorView = rootView.findViewById(R.id.layout_server_error);
        noContentView = rootView.findViewById(R.id.layout_no_content);

        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycler_view);
        // Subclass hooks run in this order: layout manager, adapter, refresh layout, then
        // onRecyclerViewAttached, so the last hook sees a fully configured list.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                BaseTopicFragment.this.onLoadMore();
            }
        });
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        setupRefreshLayout(refreshLayout);

        onRecyclerViewAttached(recyclerView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(toString(), "onStart");
        // When the page is already visible on start, entry is reported 100 ms later and only if it
        // is still visible then, so a page hidden right after starting counts no entry.
        if (userVisible) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (userVisible) {
                        reportEnter();
                    }
                }
            }, 100);
        }

        started = true;
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug(toString(), "onStop");
        // A page that stops while visible counts as left; the flags then mark it stopped, so later
        // hint changes report nothing until the next onStart.
        if (userVisible) {
            reportLeave();
        }

        started = false;
        stopped = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLog.debug(toString(), "setUserVisibleHint " + isVisibleToUser);
        userVisible = isVisibleToUser;
        // Hint changes report enter or leave only between onStart and onStop; a hint set earlier
        // is just remembered in userVisible and acted on by onStart.
        if (started && !stopped) {
            if (isVisibleToUser) {
                reportEnter();
            } else {
                reportLeave();
            }
        }
    }

    private void reportEnter() {
        AppLog.debug("stay", this.toString() + " enter");
        statRecording = true;

        // Only the flag is set while detached. The host must be a NewsActivity, or the cast below
        // throws ClassCastException.
        if (getActivity() != null) {
            // An empty adapter on entry triggers the first load as a refresh; adapter is null
            // until onCreateView runs.
            if (adapter != null && adapter.getItemCount() == 0) {
                loadData(true);
                onAdapterEmpty();
            }

            ((NewsActivity) getActivity()).setCurrentFragment(this);

            enterTime = SystemClock.elapsedRealtime();
            StatisticsHelper.getInstance().newEvent("f000_channel").setValue2(topic.getName()).send();
        }
    }

    private void reportLeave() {
        if (statRecording) {
            AppLog.debug("stay", this.toString() + " leave");
            statRecording = false;

            // Duration is sent in whole seconds by integer division: 2,500 ms since enter is sent
            // as 2.
            StatisticsHelper.getInstance().newEvent("t000_channel_time").setValue2(topic.getName())
                    .setValue5(String.valueOf((SystemClock.elapsedRealtime() - enterTime)/1000)).send();
        }
    }

    abstract RecyclerView.LayoutManager createLayoutManager();

    abstract BaseNewsAdapter createAdapter();

    abstract void setupRefreshLayout(RefreshLayout refreshLayout);

    /**
     * Hooks with empty defaults; subclasses override only the ones they need.
     */
    protected void onRecyclerViewAttached(RecyclerView recyclerView) {
    }

    protected void onAdapterEmpty() {
    }

    protected void onLoadMore() {
    }

    protected void loadData(final boolean refresh) {
        // When a request is already running, a refresh only stops the spinner so the gesture ends;
        // no second request is queued.
        if (requesting) {
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        requesting = true;

        SafeStringRequest request = new SafeStringRequest(Request.Method.GET, getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before onDataLoaded, so a subclass may start another load from there.
                requesting = false;

                loadingView.setVisibility(View.GONE);
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }

                onDataLoaded(response, refresh);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requesting = false;
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }

                // ServerError means the server answered with an error status; any other failure,
                // such as no connection or a timeout, shows the network error view. The retry
                // button hides the view and repeats the load with the same refresh flag, and its
                // listener is replaced on every failure.
                if (error instanceof ServerError) {
                    serverErrorView.setVisibility(View.VISIBLE);
                    serverErrorView.findViewById(R.id.tv_reload_server).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            serverErrorView.setVisibility(View.GONE);
                            loadData(refresh);
                        }
                    });
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    networkErrorView.findViewById(R.id.tv_reload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            networkErrorView.setVisibility(View.GONE);
                            loadData(refresh);
                        }
                    });
                }

                error.printStackTrace();
            }
        });
        RequestQueueManager.getInstance().add(request);
    }

    abstract String getUrl();

    /**
     * Called with the raw response body after the loading view is hidden; refresh tells whether
     * this load was started as a refresh.
     */
    abstract void onDataLoaded(String json, boolean refresh);
}
