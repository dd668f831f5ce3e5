/*
 * Reports analytics events: logEvent wraps the id in a fresh Statistics101Bean, passes it to
 * StatsUploader and writes the id to the debug log.
 */
package unnamed;

/**
 * 用来上报统计数据
 */

public final class StatHelper {

    private static final String TAG = StatHelper.class.getSimpleName();

    private StatHelper() {
        throw new IllegalStateException("don't instantiate me.");
    }

    public static void logEvent(String eventId) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = eventId;

        StatsUploader.upload101(bean);
        Logger.debug(TAG, eventId);
    }

}
