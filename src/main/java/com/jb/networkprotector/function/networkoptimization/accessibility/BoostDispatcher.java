/*
 * Routes intents, accessibility events and unbind from the service to the active BoostStrategy.
 * Each dispatcher builds one AppBoostAccessibilityService worker. setMode selects that worker for
 * app-boost mode, while any other mode leaves the strategy as it was. At construction that is
 * null, so nothing is forwarded until app-boost mode is chosen.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import unnamed.AppBoostAccessibilityService;

public class BoostDispatcher {
    private BoostStrategy strategy = null;

    private AppBoostAccessibilityService worker = null;

    public BoostDispatcher(NodeRecycler recycler, Context context, int mode) {
        worker = new AppBoostAccessibilityService(recycler, context);
        worker.initNodeFinder();

        setEnabled(true);

        setMode(mode);
    }

    public void setMode(int mode) {
        switch (mode) {
            case BoostAccessibilityService.DISPATCHER_MODE_APP_BOOST:
                strategy = worker;
                break;
            default:
                break;
        }
    }

    public void reset() {
        strategy = null;
        worker = null;
    }

    public void dispatchIntent(Intent intent) {
        if (strategy != null) {
            strategy.onIntent(intent);
        }
    }

    /**
     * reset() nulls both fields afterwards, and a later setMode can only assign the null worker,
     * so this dispatcher forwards nothing more.
     */
    public void unbind(Intent intent) {
        setEnabled(false);
        if (strategy != null) {
            strategy.onUnbind(intent);
        }

        reset();
    }

    public void dispatchEvent(AccessibilityEvent event) {
        if (strategy != null) {
            strategy.onAccessibilityEvent(event);
        }
    }

    private void setEnabled(boolean enabled) {
    }
}
