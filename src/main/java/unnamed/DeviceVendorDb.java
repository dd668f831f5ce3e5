/*
 * Lazily created singleton that looks up a vendor name for a MAC address in device_vendor_table.
 * getInstance tries to open the database through VendorDatabase on each call until that succeeds.
 * It returns null when opening throws SQLiteCantOpenDatabaseException, so callers must check for
 * null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

public class DeviceVendorDb {
    private static DeviceVendorDb instance;
    private final String tag = "DeviceVendorProvider";
    private SQLiteDatabase database;

    private DeviceVendorDb() {
    }

    public static DeviceVendorDb getInstance() {
        DeviceVendorDb deviceVendorProvider = null;
        if (instance == null) {
            instance = new DeviceVendorDb();
        }
        try {
            instance.openDatabase(TheApplication.getAppContext());
            deviceVendorProvider = instance;
        } catch (SQLiteCantOpenDatabaseException e) {
        }
        return deviceVendorProvider;
    }

    /**
     * Opens only once; after database is set, later calls do nothing.
     */
    private void openDatabase(Context context) throws SQLiteCantOpenDatabaseException {
        if (database == null) {
            database = VendorDatabase.getInstance().openDatabase(context);
        }
    }

    /**
     * Returns "" for a null or empty address or when no row matches, and the unknown-name string
     * resource when database is null. If several rows match, the last one read wins.
     */
    public String getVendorName(String macAddress) {
        String macName = "";
        // The lock is a string literal, which Java interns, so every use of the same literal
        // anywhere in the process shares this monitor.
        synchronized ("device_vendor.db") {
            if (database == null) {
                macName = TheApplication.getAppContext().getResources().getString(R.string.common_unknown);
            } else if (macAddress != null && !macAddress.equals("")) {
                String[] selectionArgs = new String[]{macAddress};
                Cursor cursor = null;
                try {
                    cursor = database.query("device_vendor_table", null, "macaddress=?", selectionArgs, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            macName = cursor.getString(cursor.getColumnIndex("macname"));
                        } while (cursor.moveToNext());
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
        return macName;
    }
}
