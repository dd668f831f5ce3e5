/*
 * Describes daily check-in state: a list of past check-in records, a list of per-day rules, and
 * the interval, maximum interval, continuous flag and minimum delta that go with them. Both lists
 * can be set and read. The four scalar settings can only be set, and they appear only in toString.
 * Both nested types are static, so they can be built without an enclosing instance.
 */
package unnamed;

import java.util.List;

public class DailyCheckinInfoBean {
    private List<CheckinRecordBean> records;
    private List<DailyCheckinRuleBean> rules;
    private long interval;
    private long maxInterval;
    private boolean continuous;
    private long minDelta;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setMinDelta(long minDelta) {
        this.minDelta = minDelta;
    }

    public List<CheckinRecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<CheckinRecordBean> records) {
        this.records = records;
    }

    public List<DailyCheckinRuleBean> getRules() {
        return rules;
    }

    public void setRules(List<DailyCheckinRuleBean> rules) {
        this.rules = rules;
    }

    @Override
    public String toString() {
        // Each list prints through its elements' own toString, so rules and records appear with
        // their own labels; a null list prints as null.
        return "DailyCheckinInfoBean{" +
                "mDailyCheckinRecords=" + records +
                ", mDailyCheckinRules=" + rules +
                ", mInterval=" + interval +
                ", mMaxInterval=" + maxInterval +
                ", mContinuous=" + continuous +
                ", mMinDelta=" + minDelta +
                '}';
    }

    /**
     * One rule per day: the day as an int, the flow for that day, and a random maximum delta. Only
     * flow has a getter.
     */
    public static class DailyCheckinRuleBean {
        private int day;
        private long flow;
        private long randomMaxDelta;

        public void setRandomMaxDelta(long randomMaxDelta) {
            this.randomMaxDelta = randomMaxDelta;
        }

        public long getFlow() {
            return flow;
        }

        public void setFlow(long flow) {
            this.flow = flow;
        }

        public void setDay(int day) {
            this.day = day;
        }

        @Override
        public String toString() {
            return "DailyCheckinRuleBean{" +
                    "mDay=" + day +
                    ", mFlow=" + flow +
                    ", mRandomMaxDelta=" + randomMaxDelta +
                    '}';
        }
    }

    /**
     * Records one check-in by its time. The time can only be set, and it is visible only through
     * toString.
     */
    public static class CheckinRecordBean {
        private long checkinTime;

        public void setCheckinTime(long checkinTime) {
            this.checkinTime = checkinTime;
        }

        @Override
        public String toString() {
            return "CheckinRecordBean{" +
                    "mCheckinTime=" + checkinTime +
                    '}';
        }
    }
}
