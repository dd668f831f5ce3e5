/*
 * Static wrappers around SQLiteOpenHelper. They open the writable database for inserts, deletes
 * and updates and the readable one for queries. Write methods rethrow any failure as
 * DatabaseException. The two query methods instead print SQLException or IllegalStateException and
 * return null in place of a cursor. insertAll and updateAll apply a list of TableValues or
 * UpdateRequest entries inside one transaction, so an exception escaping the loop rolls back every
 * statement in it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DbOperations {
    /**
     * Returns what SQLiteDatabase.insert returns: the new row id, or -1.
     */
    public static long insert2(SQLiteOpenHelper dbOpenHelper, String tableName, ContentValues values) throws DatabaseException {
        try {
            return dbOpenHelper.getWritableDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * A null or empty list returns false without opening the database.
     */
    public static boolean insertAll(SQLiteOpenHelper dbOpenHelper, List<TableValues> vls) throws DatabaseException {
        boolean isSuccess = false;
        if (!(vls == null || vls.isEmpty())) {
            SQLiteDatabase database = null;
            try {
                database = dbOpenHelper.getWritableDatabase();
                database.beginTransaction();
                for (TableValues tableValues : vls) {
                    // SQLiteDatabase.insert reports a rejected row as -1 instead of throwing, so
                    // such a row stops neither the loop nor the commit.
                    database.insert(tableValues.getTableName(), null, tableValues.getValues());
                }
                // Marking success must come after the whole loop: endTransaction then commits, and
                // if an exception skipped this line it rolls back every insert.
                database.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                throw new DatabaseException(e);
            } finally {
                if (database != null) {
                    try {
                        // endTransaction runs whether or not the loop threw; its own failure is
                        // only printed, so it cannot replace the DatabaseException already thrown.
                        database.endTransaction();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns the number of deleted rows.
     */
    public static int delete2(SQLiteOpenHelper dbOpenHelper, String tableName, String whereClause, String[] whereArgs) throws DatabaseException {
        try {
            return dbOpenHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }

    public static int update2(SQLiteOpenHelper dbOpenHelper, String tableName, ContentValues values, String whereClause, String[] whereArgs) throws DatabaseException {
        try {
            return dbOpenHelper.getWritableDatabase().update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }


    /**
     * Uses the same transaction pattern as insertAll, applying each request's values, selection
     * and arguments; the per-request row counts are discarded.
     */
    public static boolean updateAll(SQLiteOpenHelper dbOpenHelper, List<UpdateRequest> vls) throws DatabaseException {
        boolean isSuccess = false;
        if (!(vls == null || vls.isEmpty())) {
            SQLiteDatabase database = null;
            try {
                database = dbOpenHelper.getWritableDatabase();
                database.beginTransaction();
                for (UpdateRequest updateRequest : vls) {
                    database.update(updateRequest.getTableName(), updateRequest.getValues(),
                            updateRequest.getSelection(), updateRequest.getSelectionArgs());
                }
                database.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                throw new DatabaseException(e);
            } finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Null means the read failed; other exception types still propagate.
     */
    public static Cursor rawQuery2(SQLiteOpenHelper dbOpenHelper, String sql, String[] selectionArgs) {
        try {
            return dbOpenHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (SQLException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Cursor query2(SQLiteOpenHelper dbOpenHelper, String tableName, String[] columns,
                                String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        try {
            return dbOpenHelper.getReadableDatabase().query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
        } catch (SQLException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }
}
