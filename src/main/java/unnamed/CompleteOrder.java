/*
 * Carries a completed order: id, state, creation and completion times, a delta and an actual
 * delta, an amount as a double, and a currency. It has setters only, so toString is the only way
 * to read the fields back.
 */
package unnamed;

public class CompleteOrder {

    private String id;

    private String state;

    private long createTime;

    private long completeTime;

    private long delta;

    private long actualDelta;

    private double amount;

    private String currency;

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setActualDelta(long actualDelta) {
        this.actualDelta = actualDelta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null string prints
        // as 'null'. The labels use m-prefixed names such as mCreatetime.
        return "CompleteOrder{" +
                "mId='" + id + '\'' +
                ", mState='" + state + '\'' +
                ", mCreatetime=" + createTime +
                ", mCompletetime=" + completeTime +
                ", mDelta=" + delta +
                ", mActualDelta=" + actualDelta +
                ", mAmount=" + amount +
                ", mCurrency='" + currency + '\'' +
                '}';
    }
}
