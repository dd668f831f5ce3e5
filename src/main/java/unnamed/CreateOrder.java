package unnamed;

/**
 * Carries a newly created order: id, state, creation time, delta, actual delta, amount and
 * currency. Of these fields only the id can be read back, through getId; toString prints all of
 * them.
 */
public class CreateOrder {
    private String id;
    private String state;
    private long createTime;
    private long delta;
    private long actualDelta;
    private double amount;
    private String currency;

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void setActualDelta(long actualDelta) {
        this.actualDelta = actualDelta;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers are not, so a null id, state or currency prints as
        // 'null'.
        return "CreateOrder{" +
                "mId='" + id + '\'' +
                ", mState='" + state + '\'' +
                ", mCreateTime=" + createTime +
                ", mDelta=" + delta +
                ", mActualDelta=" + actualDelta +
                ", mAmount=" + amount +
                ", mCurrency='" + currency + '\'' +
                '}';
    }
}
