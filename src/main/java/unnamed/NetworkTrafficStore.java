/*
 * Persists per-app traffic counters in the network_traffic table, one row per package name.
 * saveTraffic sorts incoming records by their existing flag into new rows and changed rows. It
 * sends each group as a batch through the base class's insertAll and updateAll. loadTraffic reads
 * all rows back into AppTrafficRecord2 objects with the same nine columns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class NetworkTrafficStore extends DataAccessBase {

    public NetworkTrafficStore(Context context) {
        super(context);
        database = new NetworkSpeedDbHelper(context);
    }

    /**
     * Builds one ContentValues per record with the name, uid and byte counters. Records flagged
     * existing become updates keyed on app_package_name and the rest become inserts. Inserts run
     * before updates, and each batch is skipped when it is empty.
     */
    public void saveTraffic(List<AppTrafficRecord2> items) {
        List<TableValues> newItems = new ArrayList<>();
        List<UpdateRequest> existingItems = new ArrayList<>();

        for (AppTrafficRecord2 item : items) {
            ContentValues values = new ContentValues();
            values.put("app_name", item.appName);
            values.put("app_uid", item.uid);
            values.put("app_mobile_receive_bytes", item.mobileReceiveBytes);
            values.put("app_mobile_submit_bytes", item.mobileSubmitBytes);
            values.put("app_wifi_receive_bytes", item.wifiReceiveBytes);
            values.put("app_wifi_submit_bytes", item.wifiSubmitBytes);
            values.put("app_last_receive_bytes", item.lastReceiveBytes);
            values.put("app_last_submit_bytes", item.lastSubmitBytes);

            if (item.existing) {
                existingItems.add(new UpdateRequest(
                        "network_traffic",
                        values,
                        "app_package_name=?",
                        new String[]{item.packageName}
                ));
            } else {
                // The package name is only written on insert; for an update it is the match key
                // and is left as it is.
                values.put("app_package_name", item.packageName);
                newItems.add(new TableValues("network_traffic", values));
            }
        }

        if (!newItems.isEmpty()) {
            insertAll(newItems);
        }
        if (!existingItems.isEmpty()) {
            updateAll(existingItems);
        }
    }

    /**
     * Returns every stored record and never null: the list is empty when the table is empty or the
     * query throws.
     */
    public List<AppTrafficRecord2> loadTraffic() {
        List<AppTrafficRecord2> list = new ArrayList<>();
        Cursor cursor = null;
        String[] columns = new String[]{
                "app_package_name",
                "app_name",
                "app_uid",
                "app_mobile_receive_bytes",
                "app_mobile_submit_bytes",
                "app_wifi_receive_bytes",
                "app_wifi_submit_bytes",
                "app_last_receive_bytes",
                "app_last_submit_bytes"
        };
        try {
            cursor = query("network_traffic", columns, null, null, "'_id' DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // Column positions are looked up once before the loop, since every row has the
                // same columns.
                int packageIdx = cursor.getColumnIndex("app_package_name");
                int nameIdx = cursor.getColumnIndex("app_name");
                int uidIdx = cursor.getColumnIndex("app_uid");
                int mobileRxIdx = cursor.getColumnIndex("app_mobile_receive_bytes");
                int mobileTxIdx = cursor.getColumnIndex("app_mobile_submit_bytes");
                int wifiRxIdx = cursor.getColumnIndex("app_wifi_receive_bytes");
                int wifiTxIdx = cursor.getColumnIndex("app_wifi_submit_bytes");
                int lastRxIdx = cursor.getColumnIndex("app_last_receive_bytes");
                int lastTxIdx = cursor.getColumnIndex("app_last_submit_bytes");
                do {
                    AppTrafficRecord2 record = new AppTrafficRecord2();
                    record.packageName = cursor.getString(packageIdx);
                    record.appName = cursor.getString(nameIdx);
                    record.uid = cursor.getInt(uidIdx);
                    record.mobileReceiveBytes = cursor.getLong(mobileRxIdx);
                    record.mobileSubmitBytes = cursor.getLong(mobileTxIdx);
                    record.wifiReceiveBytes = cursor.getLong(wifiRxIdx);
                    record.wifiSubmitBytes = cursor.getLong(wifiTxIdx);
                    record.lastReceiveBytes = cursor.getLong(lastRxIdx);
                    record.lastSubmitBytes = cursor.getLong(lastTxIdx);
                    list.add(record);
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

}
