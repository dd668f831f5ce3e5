/*
 * Keeps per-app block statistics in protect_log_table, one row per app name and package. recordLog
 * reads an app's current row, then inserts it with a blocked count of 1 or rewrites it with the
 * count raised by one and the usage added on. getProtectLogs returns all rows as ProtectLogBean
 * objects. The single instance is built on the first getInstance call from the Context passed
 * then, and later Contexts are ignored.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtectLogStore extends DataAccessBase {

    private final String tag = "ProtectLogProvider";
    private static ProtectLogStore instance;


    private ProtectLogStore(Context context) {
        super(context);
        database = new NetworkSpeedDbHelper(context);
    }

    public static ProtectLogStore getInstance(Context context){
        if (instance == null) {
            instance = new ProtectLogStore(context);
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when the table is empty or the query throws; otherwise it
     * returns one bean per row.
     */
    public List<ProtectLogBean> getProtectLogs() {
        Cursor cursor = null;
        List<ProtectLogBean> list = null;
        try {
            cursor = query("protect_log_table", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    ProtectLogBean bean = new ProtectLogBean();
                    bean.blockCount = cursor.getInt(cursor.getColumnIndex("app_blocked_times"));
                    bean.trafficBytes = cursor.getLong(cursor.getColumnIndex("app_bytesbs"));
                    bean.usageBytes = cursor.getLong(cursor.getColumnIndex("app_usage"));
                    bean.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    bean.packageName = cursor.getString(cursor.getColumnIndex("app_pgk"));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Does nothing for a null record or one without app name or package name, so every stored row
     * has both keys.
     */
    public void recordLog(ProtectLogBean logRecord) {
        if(logRecord != null && !TextUtils.isEmpty(logRecord.appName) && !TextUtils.isEmpty(logRecord.packageName)) {
            Cursor cursor = null;
            try {
                String selection = "app_name=? AND app_pgk =?";
                String[] selectionArgs = new String[]{logRecord.appName, logRecord.packageName};
                cursor = query(
                        "protect_log_table",
                        null,
                        selection,
                        selectionArgs,
                        null
                );
                // A times value of -1 marks that no row was found; if several rows match, the loop
                // leaves the last one's values.
                int times = -1;
                long usage = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        times = cursor.getInt(cursor.getColumnIndex("app_blocked_times"));
                        usage = cursor.getLong(cursor.getColumnIndex("app_usage"));
                    } while (cursor.moveToNext());
                }
                ContentValues values = new ContentValues();
                // app_bytesbs always takes the newest value, while usage and blocked times
                // accumulate below.
                values.put("app_bytesbs", logRecord.trafficBytes);
                values.put("app_name", logRecord.appName);
                values.put("app_pgk", logRecord.packageName);

                // An existing row is updated with running totals: stored usage 300 plus 200 gives
                // 500, and blocked times 4 becomes 5.
                if(times != -1) {
                    values.put("app_usage", usage + logRecord.usageBytes);
                    values.put("app_blocked_times", times +1);
                    update("protect_log_table", values, selection, selectionArgs);
                } else {
                    values.put("app_usage", logRecord.usageBytes);
                    values.put("app_blocked_times", 1);
                    insert("protect_log_table", values);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
