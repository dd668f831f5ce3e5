/*
 * Uploads an event name as a 101 statistics record and logs it. The private constructor throws, so
 * the class can't be instantiated.
 */
package unnamed;

public final class EventLogger {

    private static final String TAG = EventLogger.class.getSimpleName();

    private EventLogger() {
        throw new IllegalStateException("don't instantiate me.");
    }


    public static void logEvent(String name) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = name;
        StatsUploader.upload101(bean);
        Logger.log(TAG, name);
    }

}
