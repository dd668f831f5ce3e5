/*
 * Stores error messages from server responses in the shared DiskCache, keyed by request URL, with
 * a lifetime read from the response, and tells callers whether such a record is still live.
 */
package unnamed;

import android.content.Context;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCache {
    private static DiskCache errorCache;

    public static void cache(Context context, String requestUrl, String key, String response)
            throws JSONException {
        try {
            errorCache = DiskCache.open(context);
        } catch (FileNotFoundException e) {
            // If the cache directory cannot be opened, the error is dropped without notice.
            return;
        }
        // A response without a string message throws JSONException to the caller before anything
        // is written.
        final String message = new JSONObject(response).getString("message");
        // With one id, its cache_time is used even when it is 0. With several, the first non-zero
        // one wins: "12,34" with only sdk_stat_34.cache_time = 600 gives 600, and if every id
        // gives 0 nothing is written.
        String[] keys = key.split(",");
        int cacheTime;
        if (keys.length == 1) {
            cacheTime = getCacheTime(response, key);
            errorCache.writeWithExpiry(requestUrl, message, cacheTime);
            Logger.debug("errorCache", message);
        } else {
            cacheTime = 0;
            for (String _key : keys) {
                cacheTime = getCacheTime(response, _key);
                if (cacheTime != 0) {
                    break;
                }
            }
            if (cacheTime != 0) {
                errorCache.writeWithExpiry(requestUrl, message, cacheTime);
                Logger.debug("errorCache", message);
            }
        }
    }

    public static boolean isCached(Context context, String url) {
        boolean cached = false;
        try {
            errorCache = DiskCache.open(context);
        } catch (FileNotFoundException e) {
            return cached;
        }
        // read() deletes an expired entry and returns null, so true means an unexpired message
        // exists.
        return errorCache.read(url) != null;
    }

    private static int getCacheTime(String response, String key) {
        int cacheTime = 0;
        try {
            JSONObject obj = new JSONObject(response);
            obj = obj.getJSONObject("datas");
            String name = "sdk_stat_" + key;
            obj = obj.getJSONObject(name);
            // Seconds, read from datas.sdk_stat_<key>.cache_time; any missing level yields 0.
            cacheTime = obj.getInt("cache_time");
        } catch (JSONException ignore) {
        }
        return cacheTime;
    }
}
