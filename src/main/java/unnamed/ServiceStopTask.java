/*
 * Wraps a service stop as a Runnable: the stored context stops the service named by the stored
 * intent each time run is called.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class ServiceStopTask implements Runnable {

    private Context context;
    private Intent intent;

    public ServiceStopTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.stopService(intent);
    }

}
