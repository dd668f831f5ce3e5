/*
 * Pairs a table name with the ContentValues for one row, the unit that DbOperations.insertAll
 * inserts inside its transaction; UpdateRequest extends it for updates.
 */
package unnamed;

import android.content.ContentValues;

public class TableValues {
    private String mTableName;
    private ContentValues mContentValues;

    public TableValues(String tableName, ContentValues contentValues) {
        this.mTableName = tableName;
        this.mContentValues = contentValues;
    }

    public String getTableName() {
        return this.mTableName;
    }

    public ContentValues getValues() {
        return this.mContentValues;
    }

    /**
     * Debug text; the two labelled parts are joined with no separator between them.
     */
    public String toString() {
        return "mTableName : " + this.mTableName + "mContentValues : " + this.mContentValues.toString();
    }
}
