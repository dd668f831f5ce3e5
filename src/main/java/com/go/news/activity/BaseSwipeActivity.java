package com.go.news.activity;

import android.os.Bundle;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * @description swipe activity
 */
public class BaseSwipeActivity extends BaseActivity {
    private SwipeBackActivityHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must be created and its first step run in onCreate before getSwipeBackLayout
        // is used.
        swipeHelper = new SwipeBackActivityHelper(this);
        swipeHelper.a();
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's second step runs only after the base onPostCreate has finished.
        swipeHelper.b();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.c();
    }
}
