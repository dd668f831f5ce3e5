/*
 * Upgrades the app's SQLite schema from one version to a newer one. upgradeVersions walks each
 * version step in order and runs the SQL tied to that step. Step 1 adds machine columns and
 * creates several tables, step 4 creates the permissions table, step 5 the net boost table and
 * step 6 the notification list table. Step 1 uses ALTER TABLE; the CREATE statements written here
 * use IF NOT EXISTS.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NetworkDbUpgrader extends BaseDatabaseHelper.ContextHolder {

    public NetworkDbUpgrader(Context ctx) {
        super(ctx);
    }

    /**
     * Each i stands for moving from version i to i+1. For example, oldVersion 4 and newVersion 7
     * give i = 4, 5, 6, which runs upgradeStepFour, createNetBoostTable and then
     * createNotificationTable. Versions 2 and 3 have no step. If oldVersion is not below
     * newVersion, nothing runs.
     */
    public boolean upgradeVersions(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        for (int i = oldVersion; i < newVersion; i++) {
            if (i == 1) {
                upgradeStepOne(db);
            }

            if (i == 4) {
                upgradeStepFour(db);
            }

            if (i == 5) {
                createNetBoostTable(db);
            }

            if (i == 6) {
                createNotificationTable(db);
            }
        }
        // Returns false whatever steps ran, so callers cannot use the result to tell whether the
        // schema changed.
        return false;
    }

    /**
     * dt4 步骤
     * 
     * @param db
     */
    public void upgradeStepFour(SQLiteDatabase db) {
        // The statement comes from AppPermissionsSchema, so whether rerunning it is harmless
        // depends on that SQL.
        db.execSQL(AppPermissionsSchema.CREATE_TABLE_SQL);
    }

    /**
     * dt5 步骤
     * 
     * @param db
     */
    public void createNetBoostTable(SQLiteDatabase db){
    		// IF NOT EXISTS makes this a no-op when the table is already there. Every counter
    		// column defaults to 0, so inserts may leave them out.
    		db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + "net_boost_table"
                    + " ("
                    + "_id INTEGER PRIMARY KEY, " //0
                    + "package_name" + " TEXT, " //1
                    + "app_name" + " TEXT , " //2
                    + "app_common_boost_time" + " INTEGER default 0, "//3
                    + "app_common_boost_count" + " INTEGER default 0, " //4
                    + "app_power_boost_time" + " INTEGER default 0, " // 5
                    + "app_power_boost_count" + " INTEGER default 0, " //6
                    + "app_data_usage_this_time" + " INTEGER default 0, " //7
                    + "app_data_usage_all_time" + " INTEGER default 0 " //8
                    + ") "
            );
    }
    
    /**
     * dt6 步骤
     * @param db
     */
    private void createNotificationTable(SQLiteDatabase db) {
        // Like the net boost table, this is skipped when the table exists. It keeps only the
        // package and app names.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "notification_manager_list"
                + " ("
                + "_id INTEGER PRIMARY KEY, " // 0
                + "package_name" + " TEXT, " // 1
                + "app_name" + " TEXT " // 2
                + ") "
        );
    }
    
    /**
     * rub_1步骤
     * 
     * @param db
     */
    public void upgradeStepOne(SQLiteDatabase db) {
        // 1.add the column to machine table
        db.execSQL("ALTER TABLE " + "rub_network_machine_table" + " ADD "
                + "machine_system_name" + " TEXT ");
        // The first statement above and the next three all ALTER rub_network_machine_table, which
        // must already exist. SQLite's ALTER TABLE ADD has no IF NOT EXISTS form, so each fails if
        // its column is already present, and this step may run only once on a given database. With
        // a DEFAULT, the rows already in the table take that value: machine_active becomes 1 for
        // them.
        db.execSQL("ALTER TABLE " + "rub_network_machine_table" + " ADD "
                + "machine_active" + " INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE " + "rub_network_machine_table" + " ADD "
                + "machine_note_name" + " TEXT ");
        // Rows already in the table get machine_mark 0, the same default the separate mark table
        // below uses.
        db.execSQL("ALTER TABLE " + "rub_network_machine_table" + " ADD "
                + "machine_mark" + " INTEGER DEFAULT 0");

        // 2.create the machine mark table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "rub_nw_machine_mark_table" + " (" + "_id INTEGER PRIMARY KEY, "
                + "machine_mac" + " TEXT, "
                + "machine_mark" + " INTEGER default 0, "
                + "machine_note_name" + " TEXT) "
        );

        // 3.spy detect is read flag table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "spy_detect_machine_table" + " (" + "_id INTEGER PRIMARY KEY, "
                + "machine_name" + " TEXT, "
                + "machine_record_day" + " INTEGER, "
                + "machine_type" + " TEXT , "
                + "machine_brand" + " TEXT , "
                + "machine_record_ssid" + " TEXT ,"
                + "machine_mac" + " TEXT ,"
                + "machine_record_time" + " INTEGER ,"
                + "machine_connect_rate" + " INTEGER ,"
                + "machine_ip" + " TEXT , "
                + "machine_is_read" + " INTEGER default 0) "
        );

        // 4.2 create vpn black list table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "vpn_black_list" + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "package_name" + " TEXT, "
                + "package_uid" + " INTEGER, "
                + "forbidden_mobile" + " INTEGER, "
                + "forbidden_wifi" + " INTEGER) "
        );

        // 4.3 create vpn block record table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "vpn_block_record" + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "package_name" + " TEXT, "
                + "package_uid" + " INTEGER, "
                + "start_time" + " INTEGER, "
                + "end_time" + " INTEGER, "
                + "request_wifi_times" + " INTEGER, "
                + "request_mobile_times" + " INTEGER, "
                + "blocked_wifi_bytes" + " INTEGER, "
                + "blocked_mobile_bytes" + " INTEGER) "
        );

        // 5.1 update wifi connected info
        db.execSQL("ALTER TABLE " + "wifi_scan_result" + " ADD "
                + "wifi_connected_info" + " INTEGER DEFAULT 0 ");

        // 5.2 create protect log table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "protect_log_table" + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "app_pgk" + " TEXT, "
                + "app_blocked_times" + " INTEGER default 0, "
                + "app_name" + " TEXT , "
                + "app_bytesbs" + " INTEGER default 0, "
                + "app_usage" + " INTEGER default 0 ) "
        );
    }

}
