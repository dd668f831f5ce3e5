/*
 * Sends one statistics event: report puts the given string into a new Statistics101Bean as its
 * operateId, uploads it through StatsUploader.upload101, then logs it. The throwing constructor
 * leaves only static use.
 */
package com.jb.networkprotector.homex;

import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.Logger;

public final class StatsReporter {

    private static final String TAG = StatsReporter.class.getSimpleName();

    private StatsReporter() {
        throw new IllegalStateException("don't instantiate me");
    }

    public static void report(String type) {
        Statistics101Bean b = Statistics101Bean.create();
        b.operateId = type;
        StatsUploader.upload101(b);
        Logger.info(TAG, type);
    }
}
