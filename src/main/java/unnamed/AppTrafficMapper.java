/*
 * Converts app traffic rows between an Android Cursor, an AppTrafficRecord and ContentValues,
 * using one fixed set of column names. fromCursor reads a row into a new record, and
 * toContentValues turns a record back into values for insert or update. COLUMNS lists the same 18
 * names, so a query that projects it returns every column fromCursor looks up. The byte counters
 * are split by Wi-Fi or mobile, receive or submit, and overall, lock, unlock or last.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class AppTrafficMapper {

    /**
     * Builds a record from whichever row the cursor is on now, without moving the cursor, so the
     * caller must position it first. Each column is found by name, so column order in the query
     * doesn't matter, but every name must be present: getColumnIndex returns -1 for a missing
     * column.
     */
    public static AppTrafficRecord fromCursor(Cursor c) {
        AppTrafficRecord item = new AppTrafficRecord();
        item.packageName = c.getString(c
                .getColumnIndex("app_package_name"));
        item.appName = c.getString(c
                .getColumnIndex("app_name"));
        item.date = c.getLong(c
                .getColumnIndex("date"));
        // uid is read as an int and every other number as a long, matching the types
        // toContentValues stores.
        item.uid = c.getInt(c.getColumnIndex("app_uid"));
        // 基本流量统计
        item.wifiReceiveBytes = c.getLong(c
                .getColumnIndex("app_wifi_receive_bytes"));
        item.wifiSubmitBytes = c.getLong(c
                .getColumnIndex("app_wifi_submit_bytes"));
        item.lockWifiReceiveBytes = c.getLong(c
                .getColumnIndex("app_lock_wifi_receive_bytes"));
        item.lockWifiSubmitBytes = c.getLong(c
                .getColumnIndex("app_lock_wifi_submit_bytes"));
        item.unlockWifiReceiveBytes = c.getLong(c
                .getColumnIndex("app_unlock_wifi_receive_bytes"));
        item.unlockWifiSubmitBytes = c.getLong(c
                .getColumnIndex("app_unlock_wifi_submit_bytes"));
        item.mobileReceiveBytes = c.getLong(c
                .getColumnIndex("app_mobile_receive_bytes"));
        item.mobileSubmitBytes = c.getLong(c
                .getColumnIndex("app_mobile_submit_bytes"));
        item.lockMobileReceiveBytes = c.getLong(c
                .getColumnIndex("app_lock_mobile_receive_bytes"));
        item.lockMobileSubmitBytes = c.getLong(c
                .getColumnIndex("app_lock_mobile_submit_bytes"));
        item.unlockMobileReceiveBytes = c
                .getLong(c
                        .getColumnIndex("app_unlock_mobile_receive_bytes"));
        item.unlockMobileSubmitBytes = c.getLong(c
                .getColumnIndex("app_unlock_mobile_submit_bytes"));
        // The "last" counters are read like the rest; this mapper gives them no meaning beyond
        // their stored values.
        item.lastReceiveBytes = c.getLong(c
                .getColumnIndex("app_last_receive_bytes"));
        item.lastSubmitBytes = c.getLong(c
                .getColumnIndex("app_last_submit_bytes"));
        return item;
    }

    /**
     * Writes all 18 fields under the names fromCursor reads, so a record written here and read
     * back keeps every value. No _id key is set, so the row's identity is left to the caller's
     * insert or update call. A null packageName or appName is stored as a null value.
     */
    public static ContentValues toContentValues(AppTrafficRecord item) {
        ContentValues values = new ContentValues();
        values.put("app_package_name", item.packageName);
        values.put("app_name", item.appName);
        values.put("app_uid", item.uid);
        values.put("date", item.date);
        values.put("app_wifi_receive_bytes", item.wifiReceiveBytes);
        values.put("app_wifi_submit_bytes", item.wifiSubmitBytes);
        values.put("app_lock_wifi_receive_bytes",
                item.lockWifiReceiveBytes);
        values.put("app_lock_wifi_submit_bytes",
                item.lockWifiSubmitBytes);
        values.put("app_unlock_wifi_receive_bytes",
                item.unlockWifiReceiveBytes);
        values.put("app_unlock_wifi_submit_bytes",
                item.unlockWifiSubmitBytes);
        values.put("app_mobile_receive_bytes", item.mobileReceiveBytes);
        values.put("app_mobile_submit_bytes", item.mobileSubmitBytes);
        values.put("app_lock_mobile_receive_bytes",
                item.lockMobileReceiveBytes);
        values.put("app_lock_mobile_submit_bytes",
                item.lockMobileSubmitBytes);
        values.put("app_unlock_mobile_receive_bytes",
                item.unlockMobileReceiveBytes);
        values.put("app_unlock_mobile_submit_bytes",
                item.unlockMobileSubmitBytes);
        values.put("app_last_receive_bytes", item.lastReceiveBytes);
        values.put("app_last_submit_bytes", item.lastSubmitBytes);
        return values;
    }

    /**
     * The trailing numbers are positions in this array when it is used as a query projection. Here
     * date and uid come last, unlike in toContentValues, so index-based reads must use these
     * positions, not the insert order.
     */
    public static final String[] COLUMNS = {
            "app_package_name", // 0
            "app_name", // 1
            "app_wifi_receive_bytes", // 2
            "app_wifi_submit_bytes", // 3
            "app_lock_wifi_receive_bytes", // 4
            "app_lock_wifi_submit_bytes", // 5
            "app_unlock_wifi_receive_bytes", // 6
            "app_unlock_wifi_submit_bytes", // 7
            "app_mobile_receive_bytes", // 8
            "app_mobile_submit_bytes", // 9
            "app_lock_mobile_receive_bytes", // 10
            "app_lock_mobile_submit_bytes", // 11
            "app_unlock_mobile_receive_bytes", // 12
            "app_unlock_mobile_submit_bytes", // 13
            "app_last_receive_bytes", // 14
            "app_last_submit_bytes", // 15
            "date", // 16
            "app_uid", // 17
    };
}
