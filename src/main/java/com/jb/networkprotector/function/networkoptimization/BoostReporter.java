/*
 * Uploads one statistics record whose operate id is the given action id, then logs that id; the
 * class only holds a static method, and its constructor throws so it cannot be instantiated.
 */
package com.jb.networkprotector.function.networkoptimization;

import unnamed.Logger;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;

public final class BoostReporter {

    private static final String TAG = BoostReporter.class.getSimpleName();

    private BoostReporter() {
        throw new IllegalStateException("don't instantiate me.");
    }

    public static void report(String actionId) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = actionId;
        StatsUploader.upload101(bean);

        Logger.info(TAG, actionId);
    }
}
