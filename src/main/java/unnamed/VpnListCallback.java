/*
 * Delivers a list of server groups, or an error code, key, message and exception.
 */
package unnamed;

import java.util.List;

public interface VpnListCallback {
    void onSuccess(List<VpnBean> data);

    void onError(int code, String key, String msg, Exception e);
}
