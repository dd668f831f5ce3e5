package unnamed;

import android.content.Context;

/**
 * The application's data manager; it holds the application context.
 */
public class DataStore {

    private final Context context;

    public DataStore(Context context) {
        // Holds the application context so no activity is kept alive.
        this.context = context.getApplicationContext();
    }
}
