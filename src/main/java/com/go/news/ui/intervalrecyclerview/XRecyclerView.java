package com.go.news.ui.intervalrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that asks for more items once it is scrolled to its end. */
public class XRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    /**
     * True from the moment a load is asked for until finishLoadMore.
     */
    private boolean mLoadingMore;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll that has reached the end, and only once per
                // load.
                if (dy > 0 && !mLoadingMore && mLoadMoreListener != null && !canScrollVertically(1)) {
                    // Set before the call so further scroll events during the load do not ask
                    // again.
                    mLoadingMore = true;
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Must be called after every load, or load more never fires again.
     */
    public void finishLoadMore() {
        mLoadingMore = false;
    }
}
