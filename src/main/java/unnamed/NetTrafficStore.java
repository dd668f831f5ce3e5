/*
 * Records per-app traffic byte counts in network_traffic_detail, one row per package and day key.
 * It reads them back per day, summed per package over a period, or summed for one package over a
 * date range. saveTrafficDetail merges new counts into an existing row by adding, so repeated
 * saves for the same day accumulate. Reads convert Date arguments through DateUtils.toDayKey or
 * getPeriodRange, while saves use the record's date field as given, so that field must hold a key
 * in the same form for reads to find the row. Every record returned passes through
 * AppTrafficRecord.fillTotals.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetTrafficStore extends DataAccessBase {
    /**
     * Each instance opens its own NetworkSpeedDbHelper; the class keeps no other state.
     */
    public NetTrafficStore(Context context) {
        super(context);
        this.database = new NetworkSpeedDbHelper(context);
    }

    /**
     * A null detail is ignored. The row is looked up by package name and by the date rendered with
     * String.valueOf, which matches how it is stored by the insert below.
     */
    public void saveTrafficDetail(AppTrafficRecord detail) {
        if (detail != null) {
            String[] projection = new String[]{"app_package_name", "app_name",
                    "app_mobile_receive_bytes", "app_mobile_submit_bytes", "app_wifi_receive_bytes",
                    "app_wifi_submit_bytes", "date"};
            Cursor cursor = null;
            try {
                String[] where = new String[]{detail.packageName, String.valueOf(detail.date)};
                cursor = query("network_traffic_detail", projection,
                        "app_package_name=? AND date=?", where, "'date' DESC");
                // No existing row: the counts are inserted unchanged, along with package name and
                // date. The lock, unlock, last and uid columns are not set here.
                if (cursor == null || !cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("app_name", detail.appName);
                    values.put("app_mobile_receive_bytes", Long.valueOf(detail.mobileReceiveBytes));
                    values.put("app_mobile_submit_bytes", Long.valueOf(detail.mobileSubmitBytes));
                    values.put("app_wifi_receive_bytes", Long.valueOf(detail.wifiReceiveBytes));
                    values.put("app_wifi_submit_bytes", Long.valueOf(detail.wifiSubmitBytes));
                    values.put("app_package_name", detail.packageName);
                    values.put("date", Long.valueOf(detail.date));
                    insert("network_traffic_detail", values);
                } else {
                    // Existing row: its four stored counts are added onto the caller's detail
                    // object, which this call therefore changes, and the sums are written back. A
                    // stored wifi receive of 1000 plus an incoming 200 leaves 1200 in both the row
                    // and detail.wifiReceiveBytes.
                    int mobileYieldIdx = cursor.getColumnIndex("app_mobile_receive_bytes");
                    int mobileSubmitIdx = cursor.getColumnIndex("app_mobile_submit_bytes");
                    int wifiYieldIdx = cursor.getColumnIndex("app_wifi_receive_bytes");
                    int wifiSubmitIdx = cursor.getColumnIndex("app_wifi_submit_bytes");
                    detail.mobileReceiveBytes += cursor.getLong(mobileYieldIdx);
                    detail.mobileSubmitBytes += cursor.getLong(mobileSubmitIdx);
                    detail.wifiReceiveBytes += cursor.getLong(wifiYieldIdx);
                    detail.wifiSubmitBytes += cursor.getLong(wifiSubmitIdx);
                    ContentValues values = new ContentValues();
                    values.put("app_name", detail.appName);
                    values.put("app_mobile_receive_bytes", Long.valueOf(detail.mobileReceiveBytes));
                    values.put("app_mobile_submit_bytes", Long.valueOf(detail.mobileSubmitBytes));
                    values.put("app_wifi_receive_bytes", Long.valueOf(detail.wifiReceiveBytes));
                    values.put("app_wifi_submit_bytes", Long.valueOf(detail.wifiSubmitBytes));
                    // The update sets only the name and the four counts; package name and date
                    // stay as the where clause matched them.
                    update("network_traffic_detail", values,
                            "app_package_name=? AND date=?", new String[]{detail.packageName,
                            String.valueOf(detail.date)});
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // The exception is printed and the cursor closed, and the caller is not told. If
                // the failure came after the additions above, the caller's detail already holds
                // the summed values.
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
     * Returns every row whose date equals the day key of the given Date, one record per row, with
     * all split byte fields filled, including the lock, unlock and last counts. The list is never
     * null: it is empty when nothing matches, and it holds the rows read so far when an exception
     * interrupts the loop.
     */
    public List<AppTrafficRecord> listTrafficByDate(Date date) {
        List<AppTrafficRecord> detailList = new ArrayList<>();
        String[] projection = new String[]{"app_package_name", "app_name", "app_wifi_receive_bytes",
                "app_wifi_submit_bytes", "app_lock_wifi_receive_bytes", "app_lock_wifi_submit_bytes",
                "app_unlock_wifi_receive_bytes", "app_unlock_wifi_submit_bytes",
                "app_mobile_receive_bytes", "app_mobile_submit_bytes", "app_lock_mobile_receive_bytes",
                "app_lock_mobile_submit_bytes", "app_unlock_mobile_receive_bytes",
                "app_unlock_mobile_submit_bytes", "app_last_receive_bytes", "app_last_submit_bytes",
                "date", "app_uid"};
        String[] where = new String[]{String.valueOf(DateUtils.toDayKey(date))};
        Cursor cursor = null;
        try {
            cursor = query("network_traffic_detail", projection, "date=?",
                    where, null);
            if (cursor != null) {
                // moveToNext on a fresh cursor moves to the first row, so this loop also covers a
                // single-row result and ends at once on an empty one.
                while (cursor.moveToNext()) {
                    AppTrafficRecord record = new AppTrafficRecord();
                    record.packageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
                    record.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    record.date = cursor.getLong(cursor.getColumnIndex("date"));
                    record.uid = cursor.getInt(cursor.getColumnIndex("app_uid"));
                    record.wifiReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_wifi_receive_bytes"));
                    record.wifiSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_wifi_submit_bytes"));
                    record.lockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_lock_wifi_receive_bytes"));
                    record.lockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_lock_wifi_submit_bytes"));
                    record.unlockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_unlock_wifi_receive_bytes"));
                    record.unlockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_unlock_wifi_submit_bytes"));
                    record.mobileReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_mobile_receive_bytes"));
                    record.mobileSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_mobile_submit_bytes"));
                    record.lockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_lock_mobile_receive_bytes"));
                    record.lockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_lock_mobile_submit_bytes"));
                    record.unlockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_unlock_mobile_receive_bytes"));
                    record.unlockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_unlock_mobile_submit_bytes"));
                    record.lastReceiveBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_last_receive_bytes"));
                    record.lastSubmitBytes = cursor.getLong(cursor.getColumnIndex
                            ("app_last_submit_bytes"));
                    // The record added is whatever fillTotals returns, called after every byte
                    // field above has been set.
                    detailList.add(record.fillTotals());
                }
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
        return detailList;
    }

    /**
     * Returns one summed record per package for the period that DateUtils.getPeriodRange derives
     * from period and date, or an empty list when that range is null. Only the four mobile and
     * wifi sums are filled; the lock, unlock and last fields of each record keep their defaults.
     */
    public List<AppTrafficRecord> listTrafficSummary(int period, Date date) {
        List<AppTrafficRecord> summaryList = new ArrayList<>();
        long[] times = DateUtils.getPeriodRange(period, date);
        if (times != null) {
            // The range is inclusive at both ends and spliced in as numbers. GROUP BY merges each
            // package's daily rows, so rows with mobile receive 100 and 250 in range give one
            // record with 350. Name, date and uid are bare columns, for which SQLite takes the
            // value from one row of the group, so record.date is one day in the range, not the
            // range itself.
            String sql = "SELECT app_package_name,app_name,date,app_uid,"
                    + "sum(app_mobile_receive_bytes),sum(app_mobile_submit_bytes),"
                    + "sum(app_wifi_receive_bytes),sum(app_wifi_submit_bytes)"
                    + "  FROM network_traffic_detail WHERE date>=" + times[0] + " AND date<=" + times[1]
                    + " GROUP BY app_package_name;";
            Cursor cursor = null;
            try {
                cursor = rawQuery(sql);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        AppTrafficRecord record = new AppTrafficRecord();
                        record.packageName = cursor.getString(cursor.getColumnIndex
                                ("app_package_name"));
                        record.appName = cursor.getString(cursor.getColumnIndex
                                ("app_name"));
                        record.date = cursor.getLong(cursor.getColumnIndex("date"));
                        record.uid = cursor.getInt(cursor.getColumnIndex("app_uid"));
                        // Columns are found by their result names, which SQLite takes from the
                        // expression text, so these strings must match the SELECT list exactly.
                        record.mobileReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                                "sum(app_mobile_receive_bytes)"));
                        record.wifiReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                                "sum(app_wifi_receive_bytes)"));
                        record.wifiSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                                "sum(app_wifi_submit_bytes)"));
                        record.mobileSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                                "sum(app_mobile_submit_bytes)"));
                        summaryList.add(record.fillTotals());
                    }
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
        return summaryList;
    }

    /**
     * Sums every byte column, including the lock and unlock splits, for one package over the
     * inclusive span from the day key of startTime to that of endTime. Returns null when no row
     * falls in the span or the query fails.
     */
    public AppTrafficRecord getTrafficSummary(String packageName, Date startTime, Date endTime) {
        AppTrafficRecord detail = null;
        // The package name goes through String.valueOf before escaping, so a null name becomes the
        // text null and is matched as that literal package name. sqlEscapeString quotes the value
        // and doubles any single quotes inside it.
        String sql = "SELECT app_package_name,app_name,date,app_uid,"
                + "sum(app_mobile_receive_bytes),sum(app_mobile_submit_bytes),"
                + "sum(app_lock_mobile_receive_bytes),sum(app_lock_mobile_submit_bytes),"
                + "sum(app_unlock_mobile_receive_bytes),sum(app_unlock_mobile_submit_bytes),"
                + "sum(app_wifi_receive_bytes),sum(app_wifi_submit_bytes),"
                + "sum(app_lock_wifi_receive_bytes),sum(app_lock_wifi_submit_bytes),"
                + "sum(app_unlock_wifi_receive_bytes),sum(app_unlock_wifi_submit_bytes)"
                + " FROM network_traffic_detail WHERE date>=" + DateUtils.toDayKey(startTime)
                + " AND date<=" + DateUtils.toDayKey(endTime) + " AND app_package_name="
                + DatabaseUtils.sqlEscapeString(String.valueOf(packageName))
                + " GROUP BY app_package_name;";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql);
            // With a WHERE filter and GROUP BY, an empty match produces no group and thus no row,
            // which leaves detail null here.
            if (cursor != null && cursor.moveToFirst()) {
                detail = new AppTrafficRecord();
                detail.packageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
                detail.appName = cursor.getString(cursor.getColumnIndex("app_name"));
                detail.date = cursor.getLong(cursor.getColumnIndex("date"));
                detail.uid = cursor.getInt(cursor.getColumnIndex("app_uid"));
                detail.mobileReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_mobile_receive_bytes)"));
                detail.mobileSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_mobile_submit_bytes)"));
                detail.lockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_lock_mobile_receive_bytes)"));
                detail.lockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_lock_mobile_submit_bytes)"));
                detail.unlockMobileReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_unlock_mobile_receive_bytes)"));
                detail.unlockMobileSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_unlock_mobile_submit_bytes)"));
                detail.wifiReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_wifi_receive_bytes)"));
                detail.wifiSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_wifi_submit_bytes)"));
                detail.lockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_lock_wifi_receive_bytes)"));
                detail.lockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_lock_wifi_submit_bytes)"));
                detail.unlockWifiReceiveBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_unlock_wifi_receive_bytes)"));
                detail.unlockWifiSubmitBytes = cursor.getLong(cursor.getColumnIndex(
                        "sum(app_unlock_wifi_submit_bytes)"));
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
        // fillTotals runs only on a found record, so a missing summary returns null instead of
        // throwing.
        return detail == null ? null : detail.fillTotals();
    }
}
