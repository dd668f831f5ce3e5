/*
 * Saves block records through a content provider and reads back the latest batch. On insert each
 * TrafficSummary is mapped field by field onto the provider's columns, and the read reverses the
 * same mapping, so both methods must change together. The ContentResolver comes from the
 * application context at class load.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VpnBlockRecordDao extends DataAccessBase {
    private static ContentResolver resolver;
    private Uri uri;

    static {
        resolver = TheApplication.getAppContext().getContentResolver();
    }

    public VpnBlockRecordDao(Context context) {
        super(context);
        uri = Uri.parse("content://com.jb.networkprotector.database.contentprovider.VPNBlockRecordContentProvider/vpn_block_record");
        database = new NetworkSpeedDbHelper(context);
    }

    /**
     * Mapping: date to package_name, mobileCount to package_uid, mobileReceived to start_time,
     * mobileSent to end_time, wifiCount to request_wifi_times, totalCount to request_mobile_times,
     * wifiReceived to blocked_wifi_bytes and wifiSent to blocked_mobile_bytes. A null collection
     * does nothing, and since there is no catch here, a failing insert propagates and stops the
     * loop.
     */
    public void insertRecords(Collection<TrafficSummary> populationTrafficSummary) {
        if (populationTrafficSummary != null) {
            for (TrafficSummary summary : populationTrafficSummary) {
                ContentValues values = new ContentValues();
                values.put("package_name", summary.date);
                values.put("package_uid", summary.mobileCount);
                values.put("start_time", summary.mobileReceived);
                values.put("end_time", summary.mobileSent);
                values.put("request_wifi_times", summary.wifiCount);
                values.put("request_mobile_times", summary.totalCount);
                values.put("blocked_wifi_bytes", summary.wifiReceived);
                values.put("blocked_mobile_bytes", summary.wifiSent);
                resolver.insert(uri, values);
            }
        }
    }

    /**
     * Returns only the rows that share the greatest end_time strictly below the given time.
     * Example: end times 900, 500, 500 and 300 with nowTimeInMillis 600 give the two rows ending
     * at 500.
     */
    public List<TrafficSummary> queryRecordsEndedBefore(long nowTimeInMillis) {
        List<TrafficSummary> list = new ArrayList<TrafficSummary>();
        String[] projection = {"package_name", "package_uid",
                "start_time", "end_time", "request_wifi_times",
                "request_mobile_times", "blocked_wifi_bytes", "blocked_mobile_bytes"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    projection,
                    "end_time<?",
                    new String[]{String.valueOf(nowTimeInMillis)},
                    "end_time DESC");
            // A lastTime of 0 marks that no row has been read yet; the first row's end time then
            // becomes the batch key, and the descending sort lets the loop stop at the first
            // different value.
            long lastTime = 0;
            if (cursor != null && cursor.moveToFirst()) {
                TrafficSummary summary;

                // Indexes are resolved once and reused for every row of the batch.
                int nameIndex = cursor.getColumnIndex("package_name");
                int uidIndex = cursor.getColumnIndex("package_uid");
                int startIndex = cursor.getColumnIndex("start_time");
                int endIndex = cursor.getColumnIndex("end_time");
                int requestWifiIndex = cursor.getColumnIndex("request_wifi_times");
                int blockedWifi = cursor.getColumnIndex("blocked_wifi_bytes");
                int requestMobileIndex = cursor.getColumnIndex("request_mobile_times");
                int blockedMobileIndex = cursor.getColumnIndex("blocked_mobile_bytes");
                do {
                    // only the records sharing the first end time are collected
                    if (lastTime == 0) {
                        lastTime = cursor.getLong(endIndex);
                    } else {
                        if (lastTime != cursor.getLong(endIndex)) {
                            break;
                        }
                    }

                    summary = new TrafficSummary();
                    summary.date = cursor.getString(nameIndex);
                    summary.mobileCount = cursor.getInt(uidIndex);
                    summary.mobileReceived = cursor.getLong(startIndex);
                    summary.mobileSent = cursor.getLong(endIndex);
                    summary.wifiCount = cursor.getInt(requestWifiIndex);
                    summary.wifiReceived = cursor.getLong(blockedWifi);
                    summary.totalCount = cursor.getInt(requestMobileIndex);
                    summary.wifiSent = cursor.getLong(blockedMobileIndex);

                    list.add(summary);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty when nothing ended before the given time, or on error.
        return list;
    }


}
