/*
 * Abstract SQLiteOpenHelper base whose public write and query methods each pass this helper and
 * their own arguments to a matching static DbOperations method and return its result unchanged.
 * The write methods pass DatabaseException on to the caller, while the query methods declare none.
 * queryOrdered is a narrower form of queryFull. Subclasses still supply onCreate and onUpgrade,
 * which SQLiteOpenHelper leaves abstract.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Base class for the app's data helper class.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    protected boolean enabled = true;
    protected boolean readOnly = false;
    /**
     * Batch form: the whole list goes to DbOperations.insertAll in one call, and its boolean comes
     * back as is.
     */
    public boolean insertRecords(List<TableValues> records) throws DatabaseException {
        return DbOperations.insertAll(this, records);
    }

    public long insert(String tableName, ContentValues records) throws DatabaseException {
        return DbOperations.insert2(this, tableName, records);
    }

    public int delete(String tableName, String where, String[] whereArgs)
            throws DatabaseException {
        return DbOperations.delete2(this, tableName, where, whereArgs);
    }

    public int update(String tableName, ContentValues records, String where,
                      String[] whereArgs) throws DatabaseException {
        return DbOperations.update2(this, tableName, records, where, whereArgs);
    }

    public boolean updateRecords(List<UpdateRequest> records) throws DatabaseException {
        return DbOperations.updateAll(this, records);
    }

    /**
     * Passes sql and selection straight to DbOperations.rawQuery2; unlike the write methods it
     * declares no DatabaseException.
     */
    public Cursor query(String sql, String[] selection) {
        return DbOperations.rawQuery2(this, sql, selection);
    }

    public Cursor queryOrdered(String table, String[] columns, String selection,
                               String[] selection_args, String order_by) {
        // Shortcut over queryFull that passes null for both the group-by and the having argument.
        return queryFull(table, columns, selection, selection_args, null, null, order_by);
    }

    public Cursor queryFull(String table, String[] columns, String selection,
                            String[] selection_args, String groupBy, String having, String order_by) {
        return DbOperations.query2(this, table, columns, selection, selection_args,
                groupBy, having, order_by);
    }

    /**
     * value holder for classes that need a context.
     */
    public static abstract class ContextHolder {
        /**
         * Context given at construction; subclasses read it directly since it is protected.
         */
        protected Context context;
        public ContextHolder(Context context) {
            this.context = context;
        }
    }

    public BaseDatabaseHelper(Context context, String dbName, int version) {
        // Null is the cursor factory, so SQLiteOpenHelper uses its default cursors; it compares
        // version with the stored database to choose between onCreate and onUpgrade.
        super(context, dbName, null, version);
    }

}
