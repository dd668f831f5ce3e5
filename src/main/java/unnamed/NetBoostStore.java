/*
 * Saves and loads one boost record per app in net_boost_table, keyed by package name. saveAppBoost
 * checks for an existing row, then either inserts or updates it with every field of the record,
 * replacing the stored counts rather than adding to them. getAppBoost reads the first matching row
 * back into a new AppBoostRecord. Both close their cursor on success and on failure, and they
 * print exceptions instead of throwing them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.CheckResult;
import android.text.TextUtils;

public class NetBoostStore extends DataAccessBase {
    private final String tag = "MachineMarkProvider";

    /**
     * Unlike MachineMarkStore, this class is constructed directly, so each instance creates its
     * own NetworkSpeedDbHelper.
     */
    public NetBoostStore(Context context) {
        super(context);
        this.database = new NetworkSpeedDbHelper(context);
    }

    /**
     * A null item is ignored. The lookup query only decides between insert and update; none of its
     * column values are read. Stored counts are therefore replaced, not accumulated: saving a
     * count of 4 over a stored 10 leaves 4.
     */
    public void saveAppBoost(AppBoostRecord item) {
        if (item != null) {
            ContentValues values;
            Cursor cursor = null;
            String[] where = new String[]{item.packageName};
            try {
                cursor = query("net_boost_table", null, "package_name=?", where,
                        null);
                // No cursor or no row means the package is new, so all eight columns are inserted,
                // package_name included.
                if (cursor == null || !cursor.moveToFirst()) {
                    values = new ContentValues();
                    values.put("app_name", item.appName);
                    values.put("package_name", item.packageName);
                    values.put("app_common_boost_count", Integer.valueOf(item.commonBoostCount));
                    values.put("app_common_boost_time", Long.valueOf(item.commonBoostTime));
                    values.put("app_power_boost_time", Long.valueOf(item.powerBoostTime));
                    values.put("app_power_boost_count", Integer.valueOf(item.powerBoostCount));
                    values.put("app_data_usage_this_time", Long.valueOf(item.dataUsageThisTime));
                    values.put("app_data_usage_all_time", Long.valueOf(item.dataUsageAllTime));
                    insert("net_boost_table", values);
                } else {
                    values = new ContentValues();
                    values.put("app_name", item.appName);
                    values.put("package_name", item.packageName);
                    values.put("app_common_boost_count", Integer.valueOf(item.commonBoostCount));
                    values.put("app_common_boost_time", Long.valueOf(item.commonBoostTime));
                    values.put("app_power_boost_time", Long.valueOf(item.powerBoostTime));
                    values.put("app_power_boost_count", Integer.valueOf(item.powerBoostCount));
                    values.put("app_data_usage_this_time", Long.valueOf(item.dataUsageThisTime));
                    values.put("app_data_usage_all_time", Long.valueOf(item.dataUsageAllTime));
                    update("net_boost_table", values, "package_name=?", new String[]
                            {String.valueOf(item.packageName)});
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Errors during the query, insert or update are printed and swallowed, so callers
                // get no signal that the save did not happen.
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
    }

    /**
     * Returns null for a null or empty package name, when no row matches, or when reading throws
     * before the record is built. When several rows share the package, only the first is read. The
     * annotation flags callers that drop the result.
     */
    @CheckResult
    public AppBoostRecord getAppBoost(String pkgName) {
        Cursor cursor = null;
        AppBoostRecord item = null;
        if (!TextUtils.isEmpty(pkgName)) {
            String[] projection = new String[]{"app_name", "package_name", "app_common_boost_time",
                    "app_common_boost_count", "app_power_boost_time", "app_power_boost_count",
                    "app_data_usage_this_time", "app_data_usage_all_time"};
            String[] where = new String[]{pkgName};
            try {
                cursor = query("net_boost_table", projection, "package_name=?", where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Indices are resolved by name from the explicit projection, so reordering the
                    // projection array does not change which field each column fills.
                    int nameIdx = cursor.getColumnIndex("app_name");
                    int packageIdx = cursor.getColumnIndex("package_name");
                    int commonBootTime = cursor.getColumnIndex("app_common_boost_time");
                    int commonBootCnt = cursor.getColumnIndex("app_common_boost_count");
                    int powerBootTime = cursor.getColumnIndex("app_power_boost_time");
                    int powerBootCount = cursor.getColumnIndex("app_power_boost_count");
                    int dataUsageThisTime = cursor.getColumnIndex("app_data_usage_this_time");
                    int allDataUsageTime = cursor.getColumnIndex("app_data_usage_all_time");
                    item = new AppBoostRecord();
                    item.appName = cursor.getString(nameIdx);
                    item.packageName = cursor.getString(packageIdx);
                    item.commonBoostTime = cursor.getLong(commonBootTime);
                    item.commonBoostCount = cursor.getInt(commonBootCnt);
                    item.powerBoostTime = cursor.getLong(powerBootTime);
                    item.powerBoostCount = cursor.getInt(powerBootCount);
                    item.dataUsageThisTime = cursor.getLong(dataUsageThisTime);
                    item.dataUsageAllTime = cursor.getLong(allDataUsageTime);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return item;
    }
}
