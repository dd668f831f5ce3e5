package unnamed;

import android.content.Intent;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.flowmanagement.service.NetworkFLowMonitorService;

/**
 * Keeps NetworkFLowMonitorService, which records per-app traffic, running.
 */
public class FlowMonitorManager {
    private static FlowMonitorManager instance;

    /**
     * Lazy singleton. It is synchronized so two threads cannot create two instances.
     */
    public static synchronized FlowMonitorManager getInstance() {
        if (instance == null) {
            instance = new FlowMonitorManager();
        }
        return instance;
    }

    /**
     * Starting a service that is already running creates no second instance. It only delivers one
     * more start command to the running one.
     */
    public void startMonitorService() {
        TheApplication.getAppContext().startService(
                new Intent(TheApplication.getAppContext(), NetworkFLowMonitorService.class));
    }

    /**
     * A connectivity change: the running service charges the traffic to the network that carried
     * it; the service is started again here in case the system had stopped it.
     */
    public void reportNetworkType() {
        startMonitorService();
    }
}
