/*
 * Base for boost behaviours that BoostDispatcher drives. Subclasses receive intents, accessibility
 * events and unbind, and share a NodeRecycler, a context and a Handler.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

public abstract class BoostStrategy {

    protected String packageName;
    
    protected NodeRecycler recycler;
    
    protected boolean running = false;
    
    protected boolean paused = false;

    /**
     * Binds to the constructing thread's Looper, so subclasses have to be built on a thread that
     * has one.
     */
    protected final Handler handler = new Handler();

    protected Context context = null;

    public BoostStrategy(NodeRecycler recycler, Context context) {
        this.recycler = recycler;
        this.context = context;
    }

    protected abstract void start();

    protected abstract void onIntent(Intent intent);

    protected abstract void onAccessibilityEvent(AccessibilityEvent event);

    protected abstract void stop();

    protected abstract void onUnbind(Intent intent);

}
