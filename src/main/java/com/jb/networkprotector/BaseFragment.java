/*
 * Base fragment that gives subclasses two ClickDebouncer instances, records when its view was last
 * created or refreshed, and offers empty visibility hooks plus a refresh check that returns true
 * unless overridden. Without an override, onCreateView shows only the subclass's simple name in a
 * TextView.
 */
package com.jb.networkprotector;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ClickDebouncer;

public class BaseFragment extends Fragment {
    /**
     * Both debouncers are created in onCreate, so they are null before it; throttleClock is built
     * with 300 instead of the default, and onDestroy sets clock back to null.
     */
    protected ClickDebouncer clock;
    protected ClickDebouncer throttleClock;
    protected Activity activity;
    private boolean loaded;
    private long lastUpdateTime;

    public BaseFragment() {
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.clock = new ClickDebouncer();
        this.throttleClock = new ClickDebouncer(300L);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(this.getContext());
        textView.setText(this.getClass().getSimpleName());
        return textView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // lastUpdateTime stays 0 until a view is created; resetUpdateTime moves it forward later.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.clock != null) {
            this.clock = null;
        }

    }

    public void resetUpdateTime() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public void onVisible() {
    }

    public boolean shouldRefresh() {
        return true;
    }

    public void onHidden() {
    }

    public void onShown() {
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }
}
