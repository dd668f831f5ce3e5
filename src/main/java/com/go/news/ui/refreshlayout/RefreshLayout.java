package com.go.news.ui.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull-to-refresh container of the news lists, on the support library's SwipeRefreshLayout. */
public class RefreshLayout extends SwipeRefreshLayout {

    public static final String REFRESH_PULL = "pull";

    public interface OnRefreshListener {
        void onRefresh(String refreshStr);
    }

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // A null listener clears the listener; otherwise every pull reports REFRESH_PULL.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(REFRESH_PULL);
            }
        });
    }

    /** The spinner takes the drawable's colours. */
    public void setRefreshDrawable(RefreshDrawable drawable) {
        // Only the colours are taken; the drawable itself is not installed.
        setColorSchemeColors(drawable.getColorSchemeColors());
        setProgressBackgroundColorSchemeColor(drawable.getBackgroundColor());
    }

    public void setCanRefresh(boolean canRefresh) {
        // Disabling turns the pull gesture off altogether.
        setEnabled(canRefresh);
    }
}
