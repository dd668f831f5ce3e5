/*
 * Adds a where clause and its arguments to TableValues, so DbOperations.updateAll can apply
 * several updates in one transaction.
 */
package unnamed;

import android.content.ContentValues;

public class UpdateRequest extends TableValues {
    private String mSelection;
    private String[] mSelectionArgs;

    public UpdateRequest(String tableName, ContentValues contentValues, String selection, String[] selectionArgs) {
        super(tableName, contentValues);
        this.mSelection = selection;
        this.mSelectionArgs = selectionArgs;
    }

    public String getSelection() {
        return this.mSelection;
    }

    public String[] getSelectionArgs() {
        return this.mSelectionArgs;
    }

    /**
     * Includes the selection but not the selection arguments.
     */
    public String toString() {
        return super.toString() + " , mSelection : " + this.mSelection;
    }
}
