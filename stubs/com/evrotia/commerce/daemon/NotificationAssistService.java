// Stand-in for the maker's process keep-alive SDK assist service: a plain service that can only be started.
package com.evrotia.commerce.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationAssistService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
