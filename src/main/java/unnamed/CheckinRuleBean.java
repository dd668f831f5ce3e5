/*
 * Holds check-in rules as mutable fields: an interval, a maximum interval, a continuous flag, a
 * minimum delta, and a map from string keys to items that each carry a start and an end value.
 * Nothing here validates these numbers or relates them to each other.
 */
package unnamed;

import java.util.Map;

public class CheckinRuleBean {
    private long interval;
    private long maxInterval;
    private boolean continuous;
    private long minDelta;
    private Map<String, CheckinRuleItem> items;

    public long getMaxInterval() {
        return maxInterval;
    }

    public void setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public long getMinDelta() {
        return minDelta;
    }

    public void setMinDelta(long minDelta) {
        this.minDelta = minDelta;
    }

    public Map<String, CheckinRuleItem> getItems() {
        return items;
    }

    public void setItems(Map<String, CheckinRuleItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Items print through CheckinRuleItem's toString, which is not overridden, so each one
        // shows as its class name and hash code.
        return "CheckinRuleBean{" +
                "mInterval=" + interval +
                ", mMaxInterval=" + maxInterval +
                ", mContinuous=" + continuous +
                ", mMinDelta=" + minDelta +
                ", mItems=" + items +
                '}';
    }

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing
     * CheckinRuleBean instance.
     */
    public class CheckinRuleItem {
        private long start;
        private long end;

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }
    }
}
