/*
 * Base class for the stores. It sends reads and writes through the BaseDatabaseHelper held in
 * database, and holds the shared lock object during each call. The constructor ignores its context
 * and leaves database null, so a subclass must assign it before any method runs, as the shown
 * stores do in their constructors. Write methods turn a DatabaseException into a false result;
 * read methods return the helper's cursor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class DataAccessBase {
    protected final Object lock = new Object();
    protected BaseDatabaseHelper database;

    public DataAccessBase(Context context) {
    }

    /**
     * The lock covers only creating the cursor; reading and closing it happen outside the lock and
     * are the caller's job.
     */
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor;
        synchronized (this.lock) {
            cursor = this.database.queryOrdered(tableName, columns, selection, selectionArgs, orderBy);
        }
        return cursor;
    }

    /**
     * True means only that no DatabaseException was thrown; the helper's return value is ignored.
     */
    public boolean insert(String tableName, ContentValues contentValues) {
        boolean isSuccess = false;
        synchronized (this.lock) {
            try {
                this.database.insert(tableName, contentValues);
                isSuccess = true;
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public boolean insertAll(List<TableValues> values) {
        boolean isSuccess = false;
        synchronized (this.lock) {
            try {
                this.database.insertRecords(values);
                isSuccess = true;
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public boolean update(String tableName, ContentValues values, String whereClause, String[] selectionArgs) {
        boolean isSuccess = false;
        synchronized (this.lock) {
            try {
                // Success requires at least one changed row, so a where clause that matches
                // nothing returns false.
                if (this.database.update(tableName, values, whereClause, selectionArgs) > 0) {
                    isSuccess = true;
                }
            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Passes the helper's result through, and returns false on DatabaseException.
     */
    public boolean updateAll(List<UpdateRequest> values) {
        boolean isUpdate;
        synchronized (this.lock) {
            try {
                isUpdate = this.database.updateRecords(values);
            } catch (DatabaseException e) {
                e.printStackTrace();
                isUpdate = false;
            }
        }
        return isUpdate;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor;
        synchronized (this.lock) {
            cursor = this.database.query(sql, selectionArgs);
        }
        return cursor;
    }

    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }
}
