/*
 * Stores, per package name, a ";"-joined permission list in the app_permissions table of
 * networkspeed.db, together with an is_first_update flag and a has_app_exit_showed flag. Every
 * public method is synchronized on the instance and calls the helper directly rather than through
 * the inherited lock-guarded methods. savePermissions calls hasPermissions first, then either
 * updates the existing row or falls back to insertPermissionRecord. getPermissions and
 * isFirstUpdate read back the first matching row. Flags are written as 1 for true and -1 for
 * false, so reads compare against 1.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class AppPermissionStore extends DataAccessBase {
    /**
     * Stored form of true; buildValues writes -1 literally for false.
     */
    private final int trueValue = 1;
    private final int falseValue = -1;

    public AppPermissionStore(Context context) {
        super(context);
        this.database = new NetworkSpeedDbHelper(context);
    }

    /**
     * Returns true only when the first row for pkgName holds exactly 1; a missing row, a stored -1
     * or a query exception all give false.
     */
    public synchronized boolean isFirstUpdate(String pkgName) {
        boolean isUpdate = false;
        Cursor cursor = null;
        try {
            cursor = this.database.queryOrdered("app_permissions", new String[]{"is_first_update"}, "pkg_name=?", new String[]{pkgName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                isUpdate = cursor.getInt(cursor.getColumnIndex("is_first_update")) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isUpdate;
    }

    /**
     * Returns the stored string split on ";", so "a;b" gives {"a","b"}; null when no row exists or
     * anything throws, including a null permissions column reaching split.
     */
    public synchronized String[] getPermissions(String pkgName) {
        String[] strArr = null;
        Cursor cursor = null;
        try {
            cursor = this.database.queryOrdered("app_permissions", null, "pkg_name=?", new String[]{pkgName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                strArr = cursor.getString(cursor.getColumnIndex("permissions")).split(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
            strArr = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strArr;
    }

    /**
     * Only checks that a row exists; the row's contents are not inspected.
     */
    public synchronized boolean hasPermissions(String pkgName) {
        boolean hasPermission = false;
        Cursor cursor = null;
        try {
            cursor = this.database.queryOrdered("app_permissions", null, "pkg_name=?", new String[]{pkgName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasPermission = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasPermission = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasPermission;
    }

    /**
     * Returns the helper's updated-row count when a row exists, otherwise the insert result
     * narrowed to int: a row id, 0 if the insert threw, or -1 when permissions is null or empty.
     * Calling hasPermissions from here re-enters the same monitor, which Java allows.
     */
    public synchronized int savePermissions(String pkgName, String[] permissions) {
        int updates = 0;
        if (hasPermissions(pkgName)) {
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkgName);
            values.put("permissions", joinPermissions(permissions));
            // The update branch always writes is_first_update as 1 and leaves has_app_exit_showed
            // as it was, since that column is not in values.
            values.put("is_first_update", Integer.valueOf(1));
            try {
                updates = this.database.update("app_permissions", values, "pkg_name=?", new String[]{pkgName});
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        } else {
            updates = (int) insertPermissionRecord(pkgName, permissions, true);
        }
        return updates;
    }

    /**
     * Null or empty permissions skip the insert and return -1; otherwise returns the new row id,
     * or 0 when the helper throws DatabaseException. New rows always get has_app_exit_showed = -1.
     */
    public synchronized long insertPermissionRecord(String pkgName, String[] permissions, boolean isFirst) {
        long row;
        if (permissions == null || permissions.length == 0) {
            row = -1;
        } else {
            ContentValues values = buildValues(pkgName, permissions, isFirst, false);
            row = 0;
            try {
                row = this.database.insert("app_permissions", values);
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return row;
    }

    /**
     * Appends a ";" after each entry and then drops the trailing one, so {"a","b"} becomes "a;b".
     * Null or empty input gives "", so deleteCharAt never runs on an empty builder.
     */
    private String joinPermissions(String[] permissions) {
        StringBuilder permissionsBuilder = new StringBuilder();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                permissionsBuilder.append(permission).append(";");
            }
            permissionsBuilder.deleteCharAt(permissionsBuilder.length() - 1);
        }
        return permissionsBuilder.toString();
    }

    private ContentValues buildValues(String pkgName, String[] permissions, boolean isFirst, boolean isShowed) {
        // i holds the has_app_exit_showed value: it starts at trueValue and drops to -1 when
        // isShowed is false.
        int i = this.trueValue;
        ContentValues values = new ContentValues();
        values.put("pkg_name", pkgName);
        values.put("permissions", joinPermissions(permissions));
        values.put("is_first_update", Integer.valueOf(isFirst ? this.trueValue : -1));
        if (!isShowed) {
            i = -1;
        }
        values.put("has_app_exit_showed", Integer.valueOf(i));
        return values;
    }
}
