/*
 * Keeps one speed measurement per connection id in the connection_speed table, using the
 * lock-guarded query, insert and update helpers it inherits. saveConnectionSpeed looks the id up
 * first. It inserts a new row when none is found and otherwise updates speed and test time on the
 * existing row. getConnectionSpeed reads the first matching row back into a SpeedRecord. Errors
 * are printed and swallowed, so callers see either nothing saved or a null result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class ConnectionSpeedStore extends DataAccessBase {
    public ConnectionSpeedStore(Context context) {
        super(context);
        this.database = new NetworkSpeedDbHelper(context);
    }

    /**
     * A null record is ignored. The lookup cursor stays open across the insert or update and is
     * closed in finally.
     */
    public void saveConnectionSpeed(SpeedRecord record) {
        if (record != null) {
            Cursor cursor = null;
            String[] projection = {"connection_id", "connection_speed", "connection_test_time"};
            try {
                cursor = query("connection_speed",
                        projection, "connection_id=?",
                        new String[]{record.connectionId}, null);
                // A null cursor, which the helpers can return when a read fails, is treated like a
                // missing row and leads to an insert.
                if (cursor == null || !cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("connection_id", record.connectionId);
                    values.put("connection_speed", Long.valueOf(record.speed));
                    values.put("connection_test_time", Long.valueOf(record.testTime));
                    insert("connection_speed", values);
                } else {
                    // The update changes only speed and test time; connection_id stays as the
                    // match key.
                    ContentValues values = new ContentValues();
                    values.put("connection_speed", Long.valueOf(record.speed));
                    values.put("connection_test_time", Long.valueOf(record.testTime));

                    update("connection_speed",
                            values, "connection_id=?",
                            new String[]{String.valueOf(record.connectionId)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns null for a null or empty id, when no row matches, or when the read throws. When
     * several rows share the id, only the first row returned is used.
     */
    public SpeedRecord getConnectionSpeed(String connectionId) {
        Cursor cursor = null;
        SpeedRecord speedInfo = null;
        if (!TextUtils.isEmpty(connectionId)) {
            String[] projection = {"connection_id", "connection_speed", "connection_test_time"};
            try {
                cursor = query("connection_speed", projection, "connection_id=?", new String[]{connectionId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index_id = cursor.getColumnIndex("connection_id");
                    int index_speed = cursor.getColumnIndex("connection_speed");
                    int index_test_time = cursor.getColumnIndex("connection_test_time");
                    speedInfo = new SpeedRecord();
                    speedInfo.connectionId = cursor.getString(index_id);
                    speedInfo.speed = cursor.getLong(index_speed);
                    speedInfo.testTime = cursor.getLong(index_test_time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return speedInfo;
    }
}
