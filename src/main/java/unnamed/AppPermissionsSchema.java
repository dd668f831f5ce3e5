/*
 * Builds, once at class load, the SQL statement that creates the app_permissions table if it does
 * not exist; both flag columns default to -1.
 */
package unnamed;

public class AppPermissionsSchema {
    public static final String CREATE_TABLE_SQL = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS app_permissions")
            .append(" (_id INTEGER PRIMARY KEY, ")
            .append("pkg_name TEXT, ")
            .append("permissions TEXT, ")
            .append("has_app_exit_showed INTEGER default -1, ")
            .append("is_first_update INTEGER default -1)")
            .toString();
}
