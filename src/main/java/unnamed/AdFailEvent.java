package unnamed;

/**
 * Posted when an ad request fails, with the SDK's error code.
 */
public class AdFailEvent {
    /**
     * Plain holder with no getters; the poster sets each field before posting.
     */
    private int requestCode;
    private int errorCode;
    private int offset;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
