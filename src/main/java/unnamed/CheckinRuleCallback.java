/*
 * Delivers check-in rules, or an error code, key, message and exception.
 */
package unnamed;

public interface CheckinRuleCallback {
    void onSuccess(CheckinRuleBean bean);

    void onError(int code, String key, String msg, Exception e);
}
