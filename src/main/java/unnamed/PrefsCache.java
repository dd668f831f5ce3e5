/*
 * Keeps response strings in a private SharedPreferences file, each stored as a JSON object holding
 * the value and the time it was saved, and treats entries as stale after four hours.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsCache {
    /**
     * 4 h = 14,400,000 ms.
     */
    private static final long CACHE_TIME = 4 * 60 * 60 * 1000;
    private static final String VALUE_KEY = "VALUE_KEY";
    private static final String TIME_KEY = "TIME_KEY";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ab_net_cache", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value, Long time) {
        // Each put first removes every entry that get() reports as empty: stale, unparsable or
        // missing a value.
        purgeExpired(context);
        try {
            JSONObject obj = new JSONObject();
            obj.put(VALUE_KEY, value);
            obj.put(TIME_KEY, time);
            prefs(context).edit().putString(key, obj.toString()).apply();
        } catch (JSONException e) {
        }
    }

    public static String get(Context context, String key) {
        String result = "";
        try {
            String json = prefs(context).getString(key, "");
            // A missing key yields an empty string, which fails to parse and falls through to the
            // empty result.
            JSONObject obj = new JSONObject(json);
            boolean fresh = isFresh(obj.optLong(TIME_KEY));
            if (fresh) {
                result = obj.optString(VALUE_KEY);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    private static void purgeExpired(Context context) {
        SharedPreferences prefs = prefs(context);
        Set<String> urls = prefs.getAll().keySet();
        for (String url : urls) {
            String content = get(context, url);
            if (TextUtils.isEmpty(content)) {
                prefs.edit().remove(url).apply();
            }
        }
    }

    private static boolean isFresh(Long time) {
        // An absent TIME_KEY reads as 0, so such an entry always counts as stale.
        return System.currentTimeMillis() - time < CACHE_TIME;
    }
}
