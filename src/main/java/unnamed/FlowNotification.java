package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.activity.FlowIndexActivity;

/**
 * Warns that less than 10% or none of the monthly data allowance is left; a tap opens the
 * traffic screen. The test-user flag of the monitor service changes nothing here.
 */
public class FlowNotification {
    private static final String CHANNEL = "flow";
    /**
     * Serves as both the notification id and the request code, so a zero notice replaces a
     * ten-percent notice that is still shown instead of stacking with it.
     */
    private static final int ID = 0x464c;
    private final Context context;

    public FlowNotification(Context context, boolean testUser) {
        this.context = context;
    }

    public void showTenFlowNotice() {
        show(R.string.flow_index_ten_percent_text);
    }

    public void showZeroFlowNotice() {
        show(R.string.flow_index_zero_percent_text);
    }

    private void show(int text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels are required from API 26. Registering an existing id again creates no
            // second channel, so this can run on every notice.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // NEW_TASK lets the screen open from the notification when the app has no task in front.
        Intent intent = new Intent(context, FlowIndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(R.mipmap.notification_status_bar_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(ID, builder.build());
    }
}
