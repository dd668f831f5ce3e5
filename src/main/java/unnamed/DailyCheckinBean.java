/*
 * Holds a daily check-in result: balance, delta flow, interval, and the last and next check-in
 * times. All five fields can be set, but only the delta flow has a getter, so the rest are
 * readable only through toString.
 */
package unnamed;

public class DailyCheckinBean {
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

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        // The labels are m-prefixed, such as mDeltaFlow, rather than the plain field names.
        return "DailyCheckinBean{" +
                "mBalance=" + balance +
                ", mDeltaFlow=" + deltaFlow +
                ", mInterval=" + interval +
                ", mLastTime=" + lastTime +
                ", mNextTime=" + nextTime +
                '}';
    }
}
