package com.jb.networkprotector.manager;

/**
 * Facts about the device that decide how the app sizes its work.
 */
public class AppBehaviors {

    /** Processor cores available to the app, for sizing thread pools. */
    public int getCoreCount() {
        // The count can change while the app runs, so read it each time rather than caching it.
        return Runtime.getRuntime().availableProcessors();
    }
}
