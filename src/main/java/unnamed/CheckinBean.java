/*
 * Holds one check-in result as plain mutable state: a success flag, a balance, a delta, an
 * interval, the last and next times, and a map of extra rules. Setters fill these fields and
 * getters read them back, with no checks and no derived values.
 */
package unnamed;

import java.util.Map;

public class CheckinBean {
    private boolean success;
    private long balance;
    private long delta;
    private long interval;
    private long lastTime;
    private long nextTime;
    /**
     * setRules stores the caller's map itself and getRules returns that same map, so a change made
     * through either reference shows in this bean.
     */
    private Map<String, Object> rules;

    public Map<String, Object> getRules() {
        return rules;
    }

    public void setRules(Map<String, Object> rules) {
        this.rules = rules;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    @Override
    public String toString() {
        // Uses m-prefixed labels that differ from the field names. The rules map prints through
        // its own toString, and a null map prints as null.
        return "CheckinBean{" +
                "mSuccess=" + success +
                ", mBalance=" + balance +
                ", mDelta=" + delta +
                ", mInterval=" + interval +
                ", mLastTime=" + lastTime +
                ", mNextTime=" + nextTime +
                ", rules=" + rules +
                '}';
    }
}
