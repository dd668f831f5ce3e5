package unnamed;

import java.io.File;

/**
 * File helpers for the cache cleaner.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        // Null for plain files and unreadable folders. Children go first, since a folder that is
        // not empty cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a failed delete stays silent.
        file.delete();
    }
}
