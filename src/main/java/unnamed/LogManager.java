package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes uncaught exceptions to a file in the log folder, then hands them to the previous handler.
 */
public final class LogManager {

    private static final LogManager instance = new LogManager();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return instance;
    }

    /**
     * Calling this twice chains two handlers, and each crash is then written twice.
     */
    public void init(Context context, final String logFolder) {
        // Captured before it is replaced, so the previous handler still gets every exception.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    File dir = new File(logFolder);
                    // mkdirs does nothing when the folder exists. If it cannot be made, the writer
                    // fails and the crash is only printed.
                    dir.mkdirs();
                    // The millisecond timestamp in the name keeps one file per crash.
                    PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")));
                    ex.printStackTrace(writer);
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passed on after the file is written, so the platform's own crash handling still
                // runs.
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
