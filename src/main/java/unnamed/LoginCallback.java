package unnamed;

/**
 * Receives traffic updates: the totals and speeds in and out, as formatted strings.
 */
public interface LoginCallback {
    void onResult(String totalIn, String inSpeed, String totalOut, String outSpeed);
}
