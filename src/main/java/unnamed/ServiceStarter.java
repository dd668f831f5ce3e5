/*
 * Wraps Context.startService so a null argument or an exception becomes a false return plus an
 * error log line, rather than propagating to the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * <br>功能简述:start服务时的 exception监控
 */
public class ServiceStarter {
    /**
     * 安全得启动一个 service
     *
     * @param context Context
     * @param intent Intent
     * @return true 启动成功
     */
    public static boolean startServiceSafely(Context context, Intent intent) {
        if (null == context || null == intent) {
            SdkLogger2.logError(null, "Start service fail: context or intent is null");
            return false;
        }
        
        boolean isStartSucc = false;
        // Only exceptions are caught; true means the call returned normally, not that the service
        // actually ran.
        try {
            context.startService(intent);
            isStartSucc = true;
        } catch (Exception e) {
            SdkLogger2.logError(null, "Start service fail: e = " + e.toString());
        }
        return isStartSucc;
    }
}
