/*
 * Stores devices found on a Wi-Fi network in spy_detect_machine_table, keyed by network SSID and
 * device MAC, and reads them back as SpyRecordBean lists. saveMachines refreshes existing rows or
 * inserts new ones and counts the inserts. queryBySsid rebuilds beans with the newest day first,
 * and markAsRead sets the read flag on unread records. All three use the table helpers inherited
 * from DataAccessBase over a NetworkSpeedDbHelper, and one shared instance is kept.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * CRUD spy detect machine records into/from DB.
 */
public class SpyDetectMachineDao extends DataAccessBase {

    private final String providerTag = "SpyDetectMachineProvider";
    /**
     * Created on the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    public static SpyDetectMachineDao instance;

    private SpyDetectMachineDao(Context context) {
        super(context);
        database = new NetworkSpeedDbHelper(context);
    }

    public static SpyDetectMachineDao getInstance(Context context) {
        if (instance == null) {
            instance = new SpyDetectMachineDao(context);
        }
        return instance;
    }

    /**
     * Returns null if the query itself throws and an empty list when nothing matches. If a later
     * row fails, for example when machine_type holds a name that is not in MachineType, it returns
     * the rows read so far.
     */
    public List<SpyRecordBean> queryBySsid(String ssid) {
        Cursor cursor = null;
        List<SpyRecordBean> result = null;
        try {
            final String whereClause = "machine_record_ssid=?";
            final String[] whereArgs = new String[]{ssid};
            final String orderBy = "machine_record_day desc";

            cursor = query("spy_detect_machine_table", null,
                    whereClause, whereArgs, orderBy);
            result = new ArrayList<SpyRecordBean>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SpyRecordBean spyRecordBean = new SpyRecordBean();
                    String recordDay =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_record_day"));
                    String recordSsid =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_record_ssid"));
                    String mac =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_mac"));
                    String machineType =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_type"));
                    String machineName =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_name"));
                    String brand =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_brand"));

                    // Falls back to the current time when the stored time is null or not a number,
                    // so one bad value does not drop the row.
                    long lastConnectTime = System.currentTimeMillis();
                    try {
                        lastConnectTime = Long.parseLong(
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "machine_record_time")));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    int rate =
                            cursor.getInt(
                                    cursor.getColumnIndex(
                                            "machine_connect_rate"));
                    String ip =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "machine_ip"));
                    // Any positive stored value counts as read; 0 or a negative value counts as
                    // unread.
                    boolean isRead =
                            (0 < cursor.getInt(
                                    cursor.getColumnIndex(
                                            "machine_is_read")));


                    spyRecordBean.setRecordDay(recordDay);
                    spyRecordBean.setRecordSsid(recordSsid);
                    spyRecordBean.setMac(mac);
                    spyRecordBean.setMachineType(MachineBean.MachineType.valueOf(machineType));
                    spyRecordBean.setLastConnectTime(lastConnectTime);
                    spyRecordBean.setConnectRate(rate);
                    spyRecordBean.setMachineIp(ip);
                    spyRecordBean.setRead(isRead);
                    // The brand column is exposed through the bean's note field.
                    spyRecordBean.setNote(brand);
                    spyRecordBean.setMachineName(machineName);

                    result.add(spyRecordBean);
                    Logger.d(providerTag, "QUERY " + spyRecordBean.toString());

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns how many machines were inserted; existing ones are refreshed but not counted, and a
     * null list gives 0. Example: two machines, one of them already stored for this SSID, yield 1.
     */
    public int saveMachines(List<MachineBean> machines, String ssid) {
        int newAddMachineCount = 0;
        if (machines != null) {
            for (MachineBean machine : machines) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("machine_record_ssid", ssid);
                    values.put("machine_ip", machine.getIp());
                    values.put("machine_mac", machine.getMac());
                    values.put("machine_type",
                            String.valueOf(machine.getMachineType()));
                    // One timestamp feeds both the stored record time and, for new rows, the
                    // record day, so both describe the same moment.
                    long lastConnectTime = System.currentTimeMillis();
                    values.put("machine_record_time", lastConnectTime);
                    // Refreshing an existing row resets it to unread with connect rate 0, so a
                    // device seen again is reported unread again.
                    values.put("machine_is_read", 0);
                    values.put("machine_connect_rate", 0);
                    values.put("machine_brand", machine.getBrand());
                    values.put("machine_name", machine.getMachineName());


                    final String whereArgs = "machine_record_ssid=? AND machine_mac=?";

                    boolean exist = update("spy_detect_machine_table", values,
                            whereArgs,
                            new String[]{ssid, machine.getMac()});
                    Logger.d(providerTag, "UPDATE " + values.toString());

                    // A true result from update is taken to mean the SSID and MAC pair already
                    // exists, so no insert is made.
                    if (exist) {
                        continue;
                    }

                    // The day is added only on insert, so an existing row keeps the day it was
                    // first stored. The formatted day must parse as an int, or this machine is
                    // skipped.
                    values.put("machine_record_day",
                                Integer.parseInt(DateUtils.format(lastConnectTime,
                                        DateUtils.DATE_FORMAT_DAY)));
                    insert("spy_detect_machine_table", values);
                    Logger.d(providerTag, "INSERT " + values.toString());
                    newAddMachineCount++;

                } catch (Exception e) {
                    // An error affects only this machine; the loop continues with the next one.
                    e.printStackTrace();
                }
            }
        }
        return newAddMachineCount;
    }

    /**
     * Updates only records whose bean says unread, matching on SSID and MAC. The beans themselves
     * are not changed, and an error stops the remaining updates.
     */
    public void markAsRead(List<SpyRecordBean> records) {
        if (records != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("machine_is_read", 1);
                for (SpyRecordBean record : records) {
                    if (!record.isRead()) {
                        update("spy_detect_machine_table", values,
                                "machine_record_ssid=? AND machine_mac=?",
                                new String[]{record.getRecordSsid(), record.getMac()});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
