package unnamed;

import android.content.Context;

/**
 * The application's alarm manager; it holds the application context.
 */
public class AlarmScheduler {

    private final Context context;

    public AlarmScheduler(Context context) {
        // Keeps the application context, so no activity is held past its life.
        this.context = context.getApplicationContext();
    }
}
