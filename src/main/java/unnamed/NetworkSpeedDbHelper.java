/*
 * SQLite helper for networkspeed.db at schema version 7; it defines every table the stores use.
 * Constructing it opens the database at once, so the base class runs onCreate or onUpgrade before
 * the constructor checks the inherited enabled flag. onCreate builds all tables in one transaction
 * and sets enabled only after every statement has run. onUpgrade hands version steps to
 * NetworkDbUpgrader. Each shown store builds its own helper in its constructor.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NetworkSpeedDbHelper extends BaseDatabaseHelper {
    /**
     * Kept only for onUpgrade, which passes it to NetworkDbUpgrader.
     */
    private Context context;

    /**
     * Opens the database at once. When the inherited enabled flag is false, the file is closed,
     * deleted and created again; otherwise the stored rows are kept.
     */
    public NetworkSpeedDbHelper(Context context) {
        super(context, "networkspeed.db", 7);
        this.context = context;
        try {
            // This first open is what makes the base helper run onCreate or onUpgrade.
            SQLiteDatabase database = getWritableDatabase();
            // A database created during this call has enabled set by onCreate, so it is kept; for
            // one that was only opened, the value comes from the base class.
            if (!enabled) {
                if (database != null) {
                    database.close();
                }
                context.deleteDatabase("networkspeed.db");
                // Reopening after the delete runs onCreate on an empty file.
                getWritableDatabase();
            }
        } catch (Exception e) {
            // Any failure while opening deletes the file; the database is not reopened here.
            context.deleteDatabase("networkspeed.db");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating every table in one transaction means an exception in any CREATE statement rolls
        // all of them back.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS network_traffic (_id INTEGER PRIMARY KEY, app_package_name TEXT, app_name TEXT, app_uid INTEGER, app_mobile_receive_bytes INTEGER, app_mobile_submit_bytes INTEGER, app_wifi_receive_bytes INTEGER, app_wifi_submit_bytes INTEGER, app_last_receive_bytes INTEGER, app_last_submit_bytes INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS network_traffic_detail (_id INTEGER PRIMARY KEY, app_package_name TEXT, app_name TEXT, date INTEGER, app_uid INTEGER, app_mobile_receive_bytes INTEGER, app_mobile_submit_bytes INTEGER, app_lock_mobile_receive_bytes INTEGER, app_lock_mobile_submit_bytes INTEGER, app_unlock_mobile_receive_bytes INTEGER, app_unlock_mobile_submit_bytes INTEGER, app_wifi_receive_bytes INTEGER, app_wifi_submit_bytes INTEGER, app_lock_wifi_receive_bytes INTEGER, app_lock_wifi_submit_bytes INTEGER, app_unlock_wifi_receive_bytes INTEGER, app_unlock_wifi_submit_bytes INTEGER, app_last_receive_bytes INTEGER, app_last_submit_bytes INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS wifi_scan_result (_id INTEGER PRIMARY KEY, wifi_ssid TEXT, wifi_mac_address TEXT, wifi_connected_info INTEGER, wifi_security_level INTEGER, wifi_scan_time INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS connection_speed (_id INTEGER PRIMARY KEY, connection_id TEXT, connection_speed INTEGER, connection_test_time INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS rub_network_machine_table (_id INTEGER PRIMARY KEY, machine_router_ssid TEXT, machine_system_name TEXT, machine_hostname TEXT, machine_ip TEXT, machine_mac_verdor TEXT, machine_brand_model TEXT, machine_type TEXT, machine_device_type TEXT, machine_bios_first_name TEXT, machine_bios_next_name TEXT, machine_bonjour_name TEXT, machine_note_name TEXT, machine_mark INTEGER, machine_is_own INTEGER, machine_first_time INTEGER, machine_last_time INTEGER, machine_active INTEGER ) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS rub_nw_machine_mark_table (_id INTEGER PRIMARY KEY, machine_mac TEXT, machine_mark INTEGER default 0, machine_note_name TEXT) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS spy_detect_machine_table (_id INTEGER PRIMARY KEY, machine_name TEXT, machine_record_day INTEGER, machine_type TEXT , machine_brand TEXT , machine_record_ssid TEXT ,machine_mac TEXT ,machine_record_time INTEGER ,machine_connect_rate INTEGER ,machine_ip TEXT , machine_is_read INTEGER default 0) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS vpn_black_list (_id INTEGER PRIMARY KEY, package_name TEXT, package_uid INTEGER, forbidden_mobile INTEGER, forbidden_wifi INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS vpn_block_record (_id INTEGER PRIMARY KEY, package_name TEXT, package_uid INTEGER, start_time INTEGER, end_time INTEGER, request_wifi_times INTEGER, request_mobile_times INTEGER, blocked_wifi_bytes INTEGER, blocked_mobile_bytes INTEGER) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS protect_log_table (_id INTEGER PRIMARY KEY, app_pgk TEXT, app_blocked_times INTEGER default 0, app_name TEXT , app_bytesbs INTEGER default 0, app_usage INTEGER default 0 ) ");
            // The app_permissions schema comes from AppPermissionsSchema rather than an inline
            // statement.
            db.execSQL(AppPermissionsSchema.CREATE_TABLE_SQL);
            db.execSQL("CREATE TABLE IF NOT EXISTS net_boost_table (_id INTEGER PRIMARY KEY, package_name TEXT, app_name TEXT , app_common_boost_time INTEGER default 0, app_common_boost_count INTEGER default 0, app_power_boost_time INTEGER default 0, app_power_boost_count INTEGER default 0, app_data_usage_this_time INTEGER default 0, app_data_usage_all_time INTEGER default 0 ) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS notification_manager_list (_id INTEGER PRIMARY KEY, package_name TEXT, app_name TEXT ) ");
            // Reached only when every statement ran, and set before setTransactionSuccessful, so a
            // failed create leaves enabled as it was.
            enabled = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is printed and not rethrown.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates only when 1 <= oldVersion <= newVersion <= 7. For example, 5 to 7 runs the
        // upgrader, while an old version of 0 or a target above 7 does nothing here.
        if (oldVersion >= 1 && oldVersion <= newVersion && newVersion <= 7) {
            new NetworkDbUpgrader(this.context).upgradeVersions(db, oldVersion, newVersion);
        }
    }
}
