/*
 * Holds a timed check-in result: balance, delta flow, interval, and the last and next times. Delta
 * flow and interval have getters; the other fields are only set, and they show only in toString.
 */
package unnamed;

public class TimingCheckinBean {
    private long balance;
    private long deltaFlow;
    private long interval;
    private long lastTime;
    private long nextTime;

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getDeltaFlow() {
        return deltaFlow;
    }

    public void setDeltaFlow(long deltaFlow) {
        this.deltaFlow = deltaFlow;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    @Override
    public String toString() {
        // The labels are m-prefixed, as in mDeltaFlow, unlike the field names.
        return "TimingCheckinBean{" +
                "mBalance=" + balance +
                ", mDeltaFlow=" + deltaFlow +
                ", mInterval=" + interval +
                ", mLastTime=" + lastTime +
                ", mNextTime=" + nextTime +
                '}';
    }
}
