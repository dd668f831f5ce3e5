/*
 * Keeps a per-network record of scanned devices in rub_network_machine_table, keyed by network
 * SSID together with MAC and IP. A scan result goes through saveMachines. It first flags every row
 * of that SSID inactive, then reactivates or inserts each device seen, so active rows then mark
 * the devices from that save. loadActiveMachines and loadInactiveMachines rebuild MachineBean
 * objects from those two groups, and the count methods return their sizes. updateNoteName and
 * updateMark change one device's user-set fields in place, all through the shared instance from
 * getInstance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.List;

public class MachineStore extends DataAccessBase {

    private final String providerName = "RubNetWorkMachineProvider";
    private final int defaultMark = 0;
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static MachineStore instance;

    private MachineStore(Context context) {
        super(context);
        // Replaces the database field inherited from DataAccessBase with a NetworkSpeedDbHelper
        // for this context.
        database = new NetworkSpeedDbHelper(context);
    }

    /**
     * Builds the store from TheApplication's application context the first time, so callers need
     * no Context; later calls return that same object.
     */
    public static MachineStore getInstance() {
        if (instance == null) {
            instance = new MachineStore(TheApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Records one scan result for a network and returns the devices that had no row before. It
     * returns null when machines is null or ssid is null or empty, and writes nothing in that
     * case. Otherwise it returns a list, which is empty when every device matched an existing row.
     * The method is synchronized so two callers' deactivate-then-reactivate sequences cannot
     * interleave.
     */
    public synchronized List<MachineBean> saveMachines(List<MachineBean> machines, String ssid) {

        List<MachineBean> insertList = null;
        Logger.d("machine", "insert machine size>> " + (machines == null ? 0 : machines.size()));
        if (machines != null && ssid != null && !ssid.equals("")) {
            int updateCount = 0;
            String selection = "machine_router_ssid=?";
            String[] selectionArgs = new String[]{ssid.trim()};
            ContentValues values = new ContentValues();
            values.put("machine_active", 0);
            // Deactivates every stored device of this network first. The loop below sets
            // machine_active back to 1 only for devices in this scan, so a device absent from it
            // stays 0 and later shows up in loadInactiveMachines and countInactiveMachines.
            update("rub_network_machine_table", values, selection, selectionArgs);

            insertList = new ArrayList<>();
            for (MachineBean machineBean : machines) {
                try {
                    values = new ContentValues();
                    values.put("machine_router_ssid", machineBean.getSsid());
                    values.put("machine_hostname", machineBean.getMachineName());
                    values.put("machine_ip", machineBean.getIp());
                    values.put("machine_mac_verdor", machineBean.getMac());
                    values.put("machine_brand_model", machineBean.getBrand());
                    // Stored in its string form, which the load methods hand back to
                    // MachineType.valueOf to rebuild the enum.
                    values.put("machine_type", String.valueOf(machineBean.getMachineType()));
                    values.put("machine_device_type", machineBean.getDeviceType());
                    // An own device is stored as 1 and any other as -1; the readers test isOwn >
                    // 0, so 1 reads back as true and -1 as false.
                    values.put("machine_is_own", machineBean.isOwnDevice() ? 1 : -1);
                    values.put("machine_bios_first_name", machineBean.getNetBiosFirstName());
                    values.put("machine_bios_next_name", machineBean.getNetBiosNextName());
                    values.put("machine_bonjour_name", machineBean.getBonjourName());
                    values.put("machine_note_name", machineBean.getNoteName());
                    values.put("machine_mark", machineBean.getMarkFamiliar());
                    // machine_last_time is refreshed on every save, while machine_first_time is
                    // only added on the insert path below, so an updated row keeps its first-seen
                    // time.
                    values.put("machine_last_time", System.currentTimeMillis());
                    values.put("machine_active", 1);

                    // Matches on the trimmed ssid argument plus the trimmed MAC and IP. A device
                    // whose MAC or IP is null throws on trim; the catch logs it and the loop goes
                    // on with the next device. The stored machine_router_ssid comes from the bean,
                    // not from this argument.
                    if (!update(
                            "rub_network_machine_table",
                            values,
                            "machine_router_ssid=? AND machine_mac_verdor=? AND machine_ip=?",
                            new String[]{
                                    ssid.trim(),
                                    machineBean.getMac().trim(),
                                    machineBean.getIp().trim(),
                            })) {
                        // Reached when update returns false, taken here as no row for this SSID,
                        // MAC and IP. The device is inserted with both times set and is reported
                        // back to the caller as new.
                        values.put("machine_first_time", System.currentTimeMillis());
                        insert("rub_network_machine_table", values);
                        insertList.add(machineBean);
                    } else {
                        updateCount++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return insertList;
    }


    /**
     * Sets the user note for one device on a network and returns update's result. It returns false
     * when ssid is null or empty or an exception is caught. A null note, MAC or IP becomes an
     * empty string, so a null MAC only matches rows whose stored MAC is empty. The arguments are
     * used untrimmed, unlike in saveMachines and updateMark.
     */
    public boolean updateNoteName(String noteName, String mac, String ip, String ssid) {
        boolean count = false;
        if (ssid != null && !ssid.equals("")) {
            try {
                String note = (noteName == null) ? "" : noteName;
                String macTxt = (mac == null) ? "" : mac;
                String ipTxt = (ip == null) ? "" : ip;
                String selection = "machine_router_ssid=? AND machine_mac_verdor=? AND machine_ip=?";
                String[] selectionArgs = new String[]{
                        ssid,
                        macTxt,
                        ipTxt
                };
                ContentValues values = new ContentValues();
                // The SSID is written with the same value the row was matched on, so the key
                // column keeps its value.
                values.put("machine_router_ssid", ssid);
                values.put("machine_note_name", note);
                count = update("rub_network_machine_table",values, selection,selectionArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Stores the familiarity mark for one device, matching on trimmed SSID, MAC and IP. A null MAC
     * or IP throws on trim and is caught, giving false; a null or empty ssid also gives false.
     */
    public synchronized boolean updateMark(String mac, String ip, int markValue, String ssid) {
        boolean count = false;
        if (ssid != null && !ssid.equals("")) {
            try {
                String selection = "machine_router_ssid=? AND machine_mac_verdor=? AND machine_ip=?";
                String[] selectionArgs = new String[]{
                        ssid.trim(),
                        mac.trim(),
                        ip.trim()
                };
                ContentValues values = new ContentValues();
                values.put("machine_router_ssid", ssid);
                values.put("machine_mark", markValue);
                count = update("rub_network_machine_table",values, selection,selectionArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }


    /**
     * Rebuilds this network's devices whose machine_active is 1, reading every column. Returns
     * null for a null or empty ssid and an empty list when no row matches. If a row fails, such as
     * a machine_type text that is no MachineType constant making valueOf throw, the outer catch
     * ends the scan and the list holds only the rows read before it.
     */
    public List<MachineBean> loadActiveMachines(String ssid) {

        List<MachineBean> machineList = null;
        Cursor cursor = null;
        if (ssid != null && !ssid.equals("")) {

            String whereClause = "machine_router_ssid=?"
                    + " AND machine_active=?";
            String[] selectionArgs = new String[]{ssid, String.valueOf(1)};

            try {
                cursor = query(
                        "rub_network_machine_table",
                        null,
                        whereClause,
                        selectionArgs,
                        null
                );

                machineList = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        MachineBean machineBean = new MachineBean();
                        String hostname = cursor.getString(cursor.getColumnIndex("machine_hostname"));
                        String ip = cursor.getString(cursor.getColumnIndex("machine_ip"));
                        String mac = cursor.getString(cursor.getColumnIndex("machine_mac_verdor"));
                        String brand = cursor.getString(cursor.getColumnIndex("machine_brand_model"));
                        String deviceType = cursor.getString(cursor.getColumnIndex("machine_device_type"));
                        String machineType = cursor.getString(cursor.getColumnIndex("machine_type"));
                        String netBIOSFirst = cursor.getString(cursor.getColumnIndex("machine_bios_first_name"));
                        String netBIOSNext = cursor.getString(cursor.getColumnIndex("machine_bios_next_name"));
                        String bonjour = cursor.getString(cursor.getColumnIndex("machine_bonjour_name"));
                        int mark = cursor.getInt(cursor.getColumnIndex("machine_mark"));
                        String noteName = cursor.getString(cursor.getColumnIndex("machine_note_name"));
                        // Both times default to now. If the first parse fails, both stay now; if
                        // only the second fails, the first time is kept and the last time stays
                        // now. A null column counts as a failure, since Long.parseLong(null)
                        // throws NumberFormatException.
                        long firstTime = System.currentTimeMillis();
                        long lastTime = firstTime;
                        try {
                            firstTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("machine_first_time")));
                            lastTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("machine_last_time")));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        int isOwn = cursor.getInt(cursor.getColumnIndex("machine_is_own"));

                        machineBean.setMachineName(hostname);
                        machineBean.setIp(ip);
                        machineBean.setMac(mac);
                        machineBean.setBrand(brand);

                        machineBean.setNetBiosFirstName(netBIOSFirst);
                        machineBean.setNetBiosNextName(netBIOSNext);
                        machineBean.setDeviceType(deviceType);
                        machineBean.setMachineType(MachineBean.MachineType.valueOf(machineType));
                        machineBean.setBonjourName(bonjour);
                        machineBean.setMarkFamiliar(mark);
                        machineBean.setNoteName(noteName);
                        // Reverses the 1/-1 encoding written by saveMachines; a stored 0 would
                        // also read as not own.
                        machineBean.setOwnDevice(isOwn > 0);

                        machineBean.setFirstScanTime(firstTime);
                        machineBean.setLastScanTime(lastTime);

                        machineList.add(machineBean);
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return machineList;
    }



    /**
     * Counts this network's rows left inactive by the last saveMachines, giving 0 for a null or
     * empty ssid or on error. The SQL is built as text with each single quote in the SSID doubled,
     * so cafe's net ends up as 'cafe''s net' inside the literal.
     */
    public int countInactiveMachines(String ssid) {
        int count = 0;
        if (ssid != null && !ssid.equals("")) {
            String SQL = String.format(
                    "select count(*) from rub_network_machine_table where machine_router_ssid='%s' AND machine_active= 0",
                    ssid.replace("'", "''"));

            Cursor cursor = null;
            try {
                cursor = rawQuery(SQL);
                if (cursor != null && cursor.moveToFirst()) {
                    // count(*) yields a single row, so the loop runs once and count takes that
                    // value.
                    do {
                        count = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Same as countInactiveMachines but for machine_active 1, the devices seen in the last save.
     * Here rawQuery runs before the try, so an exception it throws reaches the caller instead of
     * giving 0.
     */
    public int countActiveMachines(String ssid) {
        int count = 0;
        if (ssid != null && !ssid.equals("")) {
            String SQL = String.format(
                    "select count(*) from rub_network_machine_table where machine_router_ssid='%s' AND machine_active= 1",
                    ssid.replace("'", "''"));

            Cursor cursor = rawQuery(SQL);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        count = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Mirror of loadActiveMachines for machine_active 0, the devices stored for this network but
     * missing from the latest saveMachines call. It has the same null, empty-list and partial-list
     * behavior.
     */
    public List<MachineBean> loadInactiveMachines(String ssid) {

        List<MachineBean> machineList = null;
        Cursor cursor = null;
        if (ssid != null && !ssid.equals("")) {

            String whereClause = "machine_router_ssid=?"
                    + " AND machine_active=?";
            String[] selectionArgs = new String[]{ssid, String.valueOf(0)};

            try {
                cursor = query(
                        "rub_network_machine_table",
                        null,
                        whereClause,
                        selectionArgs,
                        null
                );

                machineList = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        MachineBean machineBean = new MachineBean();
                        String hostname = cursor.getString(cursor.getColumnIndex("machine_hostname"));
                        String ip = cursor.getString(cursor.getColumnIndex("machine_ip"));
                        String mac = cursor.getString(cursor.getColumnIndex("machine_mac_verdor"));
                        String brand = cursor.getString(cursor.getColumnIndex("machine_brand_model"));
                        String deviceType = cursor.getString(cursor.getColumnIndex("machine_device_type"));
                        String machineType = cursor.getString(cursor.getColumnIndex("machine_type"));
                        String netBIOSFirst = cursor.getString(cursor.getColumnIndex("machine_bios_first_name"));
                        String netBIOSNext = cursor.getString(cursor.getColumnIndex("machine_bios_next_name"));
                        String bonjour = cursor.getString(cursor.getColumnIndex("machine_bonjour_name"));
                        int mark = cursor.getInt(cursor.getColumnIndex("machine_mark"));
                        String noteName = cursor.getString(cursor.getColumnIndex("machine_note_name"));

                        // Same fallback as in loadActiveMachines: a null or unparseable time stays
                        // at the current time.
                        long firstTime = System.currentTimeMillis();
                        long lastTime = firstTime;
                        try {
                            firstTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("machine_first_time")));
                            lastTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("machine_last_time")));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                        int isOwn = cursor.getInt(cursor.getColumnIndex("machine_is_own"));

                        machineBean.setMachineName(hostname);
                        machineBean.setIp(ip);
                        machineBean.setMac(mac);
                        machineBean.setBrand(brand);

                        machineBean.setNetBiosFirstName(netBIOSFirst);
                        machineBean.setNetBiosNextName(netBIOSNext);
                        machineBean.setDeviceType(deviceType);
                        machineBean.setMachineType(MachineBean.MachineType.valueOf(machineType));
                        machineBean.setBonjourName(bonjour);
                        machineBean.setMarkFamiliar(mark);
                        machineBean.setNoteName(noteName);
                        machineBean.setOwnDevice(isOwn > 0);

                        machineBean.setFirstScanTime(firstTime);
                        machineBean.setLastScanTime(lastTime);

                        machineList.add(machineBean);
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return machineList;
    }

}
