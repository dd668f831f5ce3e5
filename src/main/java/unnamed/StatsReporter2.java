package unnamed;

/**
 * Static reporters that fill a fresh Statistics101Bean with the event id, plus the tab as a string
 * for reportEventWithTab. They then pass the bean to StatsUploader.upload101 and log the id.
 */
public final class StatsReporter2 {
    private StatsReporter2() {
        // Throwing here makes even reflective construction fail.
        throw new IllegalAccessError("don't instantiate me.");
    }

    private static final String TAG = StatsReporter2.class.getSimpleName();

    /**
     * 上报统计数据 101.
     */
    public static void reportEvent(String codeID) {
        Statistics101Bean a101 = Statistics101Bean.create();
        a101.operateId = codeID;
        StatsUploader.upload101(a101);
        Logger.e(TAG, codeID);
    }

    /**
     * 上报统计数据 101, 附带 tab.
     */
    public static void reportEventWithTab(String codeID, int tab) {
        Statistics101Bean a101 = Statistics101Bean.create();
        a101.operateId = codeID;
        a101.tab = String.valueOf(tab);
        StatsUploader.upload101(a101);
        Logger.e(TAG, codeID + ", tab :" + tab);
    }
}
