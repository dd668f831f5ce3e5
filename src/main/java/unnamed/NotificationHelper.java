package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the system page where the user lets the app read notifications.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void enable(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // NEW_TASK is needed when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
