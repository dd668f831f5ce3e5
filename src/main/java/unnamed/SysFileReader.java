package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads one number from a kernel file such as a /sys counter.
 */
public final class SysFileReader {

    private SysFileReader() {
    }

    /**
     * The number on the first line, or 0 when the file cannot be read.
     */
    public static long readLong(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // An empty file makes readLine return null. That failure, like a missing file or
            // non-numeric text, ends in the catch and yields 0.
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0L;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
