package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * String cache kept as one file per key under a directory, with one instance per directory and
 * process.
 */
public class DiskCache {
    private static Map<String, DiskCache> caches = new HashMap<String, DiskCache>();

    /**
     * Get an instance of the cache.
     * <p/>
     * The cache will be initialized with a max size of 50000000 bytes.
     * <p/>
     * The cache will automatically be opened the first time the instance is retrieved.
     *
     * @param context - the context associated with this cache
     * @return DiskCache instance
     * @throws FileNotFoundException if the cache directory cannot be created
     */
    public static DiskCache open(Context context) throws FileNotFoundException {
        return openNamed(context, "Abtestcenter_sdk_cache");
    }

    /**
     * Get an instance of a named cache.
     * <p/>
     * The cache will be initialized with a max size of 50000000 bytes.
     * <p/>
     * The cache will automatically be opened the first time the instance is retrieved.
     *
     * @param context - the context associated with this cache.
     * @param cacheName - the name of the cache directory.
     * @return DiskCache instance
     * @throws FileNotFoundException if the cache directory cannot be created
     */
    public static DiskCache openNamed(Context context, String cacheName)
            throws FileNotFoundException {
        // Caps the cache at 50,000,000 bytes, with Integer.MAX_VALUE as the file-count cap.
        return openFile(new File(context.getCacheDir(), cacheName), 50000000, Integer.MAX_VALUE);
    }

    /**
     * Get an instance of a cache stored in the specified file with the specified caps. The cache will be opened
     * automatically. If the cache already exists with the same label, the existing instance will be returned.
     *
     * @param file - a directory. The cache will store files in this directory.
     * @param byteCap - the cache's maximum size in bytes
     * @param lifespanCap - the maximum number of files in the cache
     * @return DiskCache instance
     * @throws FileNotFoundException if the cache directory cannot be created
     */
    public static DiskCache openFile(File file, long byteCap, int lifespanCap)
            throws FileNotFoundException {
        // The lookup key is the absolute path plus "_" and the process id, so each process opens
        // its own instance.
        DiskCache labeledCache = caches.get(file.getAbsoluteFile() + processKey());
        if (labeledCache == null) {
            labeledCache = new DiskCache(file, byteCap, lifespanCap);
            caches.put(file.getAbsolutePath() + processKey(), labeledCache);
        }
        return labeledCache;
    }

    private static String processKey() {
        return "_" + android.os.Process.myPid();
    }

    private FileStore store;

    private DiskCache(File file, long byteCap, int lifespanCap) throws FileNotFoundException {
        if (!file.exists() && !file.mkdirs()) {
            throw new FileNotFoundException("can't make dirs in " + file.getAbsolutePath());
        }
        store = new FileStore(file, byteCap, lifespanCap);
    }

    /**
     * Write a string to the cache.
     * <p/>
     * If the key is already in the cache, its value will be overwritten. Otherwise
     * a call to read(String) with the same key will not return null.
     *
     * @param key - the string associated with this item in the cache
     * @param body - the data to be stored in the cache.
     */
    public void write(String key, String body) {
        File f = store.fileFor(key);
        // An existing entry is dropped first so its size and count are not kept twice.
        store.removeEntry(key);
        BufferedWriter bw = null;
        try {
            // The file name comes from key.hashCode(), so keys with equal hash codes share one
            // file.
            bw = new BufferedWriter(new FileWriter(f), 1024);
            bw.write(body);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is counted and stamped even if the write failed.
            store.track(f);
        }
    }

    /**
     * Write a string to the cache.
     * <p/>
     * The number
     * of seconds to live denotes how long an object is eligible to be retrieved
     * before being considered stale. Even if a value is stale, its data may be
     * retained in the cache.
     *
     * @param key - the string associated with this item in the cache
     * @param body - the data to be stored in the cache.
     * @param timeToLiveSeconds how long the data should live, in seconds.
     */
    public void writeWithExpiry(String key, String body, int timeToLiveSeconds) {
        // Prepends "<13-digit millis>-<ttl seconds> ". For example, millis 1234567890123 with a 60
        // s TTL give "1234567890123-60 " before the body.
        write(key, CacheCodec.withTimestamp(timeToLiveSeconds, body));
    }

    /**
     * Read a string from the cache, if it exists.
     *
     * @param key - the key associated with the data to be retrieved.
     * @return the data associated with the key. If the key does not exist, if
     *         the data has expired or if it cannot be read, null.
     */
    public String read(String key) {
        String data = null;
        // touch() refreshes the access time of an existing file, which keeps recently read
        // keys from eviction.
        File f = store.touch(key);
        BufferedReader bf = null;
        if (f.exists()) {
            try {
                bf = new BufferedReader(new FileReader(f));
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[1024];
                int n;
                // The stored body is read as written, line breaks included.
                while ((n = bf.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
                data = sb.toString();
                // An expired entry is deleted here and read returns null. An entry without a
                // header never expires.
                if (CacheCodec.isExpiredValue(data)) {
                    remove(key);
                    data = null;
                } else {
                    data = CacheCodec.stripTimestamp(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            } finally {
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    /**
     * Remove the specified key from cached data.
     *
     * @param key the key to remove
     * @return true if removed without errors.
     */
    public boolean remove(String key) {
        return store.removeEntry(key);
    }

    private static class CacheCodec {

        private static boolean isExpiredValue(String data) {
            return isExpired(data.getBytes());
        }

        private static boolean isExpired(byte[] headerData) {
            boolean expired = false;
            String[] timeHeader = splitHeader(headerData);
            if (timeHeader != null && timeHeader.length == 2) {
                String ts = timeHeader[0];
                // Leading zeros are stripped from the padded timestamp before Long.valueOf parses
                // it.
                while (ts.startsWith("0")) {
                    ts = ts.substring(1, ts.length());
                }
                long cacheTime;
                long ttl;
                try {
                    cacheTime = Long.valueOf(ts);
                    ttl = Long.valueOf(timeHeader[1]);
                } catch (NumberFormatException e) {
                    return false;
                }
                // Expired once now exceeds write time plus ttl × 1000. A TTL of 0 is expired after
                // the same millisecond.
                if (System.currentTimeMillis() > cacheTime + (ttl * 1000)) {
                    expired = true;
                }
            }

            return expired;
        }

        private static String withTimestamp(int timeToLiveSeconds, String input) {
            return CacheCodec.makeHeader(timeToLiveSeconds) + input;
        }

        private static String stripTimestamp(String data) {
            if (data != null && hasTimestampHeader(data.getBytes())) {
                data = data.substring(data.indexOf(' ') + 1, data.length());
            }
            return data;
        }

        private static boolean hasTimestampHeader(byte[] data) {
            // Needs '-' at byte 13, right after the 13-digit timestamp, and a first space after
            // byte 14, so at least one TTL digit.
            return (data != null && data.length > 15 && data[13] == '-'
                    && indexOfByte(data, ' ') > 14);
        }


        private static String[] splitHeader(byte[] data) {
            if (hasTimestampHeader(data)) {
                // Expiration is stored as a timestamp with millisecond resolution, followed by the
                // TTL in seconds.
                return new String[] {
                        new String(copyRange(data, 0, 13)),
                        new String(copyRange(data, 14, indexOfByte(data, ' ')))
                };
            } else {
                return null;
            }
        }

        private static int indexOfByte(byte[] array, char lookFor) {
            int value = -1;
            for (int i = 0; i < array.length; i++) {
                if (array[i] == lookFor) {
                    value = i;
                    break;
                }
            }
            return value;
        }

        private static byte[] copyRange(byte[] source, int from, int to) {
            int lengthToAllocate = to - from;
            if (lengthToAllocate < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] result = new byte[lengthToAllocate];
            // If the source is shorter than the range, the tail of the result stays zero bytes.
            System.arraycopy(source, from, result, 0, Math.min(source.length - from,
                    lengthToAllocate));
            return result;
        }

        private static String makeHeader(int timeToLiveSeconds) {
            String timestamp = System.currentTimeMillis() + "";
            // Padding to 13 digits keeps the '-' at byte 13, where hasTimestampHeader looks for
            // it.
            while (timestamp.length() < 13) {
                timestamp = "0" + timestamp;
            }
            return timestamp + "-" + timeToLiveSeconds + " ";
        }
    }

    /**
     * FileStore helper class for caching.
     *
     */
    public class FileStore {

        /**
         * Access time per file. This map decides which file is evicted first.
         */
        private final Map<File, Long> fileTimes =
                Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final long maxBytes;
        private final int maxFiles;
        private final AtomicLong totalBytes;
        private final AtomicInteger fileCount;

        private FileStore(File directory, long maxBytes, int maxFiles) {
            this.directory = directory;
            this.maxBytes = maxBytes;
            this.maxFiles = maxFiles;
            totalBytes = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Register a new file in the FileStore DB
         */
        private void track(File file) {
            // Evicts by file count first, then by bytes, and only then adds the new file to both
            // totals.
            int count = fileCount.get();
            while (count + 1 > maxFiles) {
                long evicted = evictOldest();
                totalBytes.addAndGet(-evicted);
                count = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            long size = sizeOf(file);
            long total = totalBytes.get();
            while (total + size > maxBytes) {
                long evicted = evictOldest();
                total = totalBytes.addAndGet(-evicted);
            }
            totalBytes.addAndGet(size);
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }

        private File touch(String key) {
            File file = fileFor(key);
            Long now = System.currentTimeMillis();
            if (file.exists()) {
                file.setLastModified(now);
                fileTimes.put(file, now);
            }
            return file;
        }

        private void scanExisting() {
            // Runs on its own thread, so totals read zero until the scan finishes and then set()
            // replaces them.
            Thread getInfo = new Thread(new Runnable() {

                @Override
                public void run() {
                    int count = 0;
                    int size = 0;
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            size += sizeOf(file);
                            count++;
                            fileTimes.put(file, file.lastModified());
                        }
                        totalBytes.set(size);
                        fileCount.set(count);
                    }
                }
            });
            getInfo.start();
        }

        private File fileFor(String key) {
            String hash = key.hashCode() + "";
            return new File(directory, hash);
        }

        private boolean removeEntry(String key) {
            File file = fileFor(key);
            long size = sizeOf(file);
            boolean deleted = file.delete();
            if (deleted && fileTimes.remove(file) != null) {
                totalBytes.addAndGet(-size);
                fileCount.addAndGet(-1);
            }
            return deleted;
        }

        private long evictOldest() {

            File oldestFile = null;
            Long oldestTime = null;
            long evicted = 0;
            if (fileTimes.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> files = fileTimes.entrySet();
            // Iterating a synchronizedMap view must hold the map's lock.
            synchronized (fileTimes) {
                for (Map.Entry<File, Long> entry : files) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestTime = entry.getValue();
                    } else {
                        Long entryTime = entry.getValue();
                        if (entryTime < oldestTime) {
                            oldestFile = entry.getKey();
                            oldestTime = entryTime;
                        }
                    }
                }
            }
            evicted = sizeOf(oldestFile);
            // The entry leaves the map if the delete succeeded or the file is gone, but its size
            // is returned either way.
            if (oldestFile.delete() || !oldestFile.exists()) {
                fileTimes.remove(oldestFile);
            }
            return evicted;
        }

        private long sizeOf(File file) {

            return file.length();
        }
    }
}
