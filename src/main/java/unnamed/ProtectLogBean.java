/*
 * Extends the app model with blocked-log figures: traffic and usage bytes, a block count and a
 * strongly held icon. toString prints only the three counters.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 已经拦截的App信息
 */
public class ProtectLogBean extends AppNetworkBean {
    public long trafficBytes;
    public long usageBytes;
    public int blockCount;
    public Drawable appIcon;

    @Override
    public String toString() {
        return "ProtectLogBean{" +
                "mBytsbs=" + trafficBytes +
                ", mUsageData=" + usageBytes +
                ", mBlockNum=" + blockCount +
                '}';
    }
}
