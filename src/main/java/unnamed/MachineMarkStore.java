/*
 * Keeps a per-machine integer mark and text note in one table of the NetworkSpeedDbHelper
 * database, keyed by MAC. Reads scan every row matching the MAC and keep the last value seen.
 * Writes try an update first and fall back to an insert that adds the MAC, so mark and note for
 * one MAC share a row once it exists. Instances come from getInstance, which caches one object.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MachineMarkStore extends DataAccessBase {
    private static MachineMarkStore instance;
    private final String tag = "MachineMarkProvider";

    private MachineMarkStore(Context context) {
        super(context);
        this.database = new NetworkSpeedDbHelper(context);
    }

    /**
     * The first call builds and caches the store with the given context; later calls return that
     * same object and ignore their argument.
     */
    public static MachineMarkStore getInstance(Context context) {
        if (instance == null) {
            instance = new MachineMarkStore(context);
        }
        return instance;
    }

    /**
     * Returns -1 for a null or empty MAC, when no row matches, or when the query throws before any
     * row is read. Otherwise it walks every matching row and keeps the last mark, so rows holding
     * 3 then 5 give 5.
     */
    public int getMark(String machineMac) {
        int note = -1;
        Cursor cursor = null;
        if (machineMac == null || machineMac.equals("")) {
            return note;
        }
        String[] selectionArgs = new String[]{machineMac};
        try {
            cursor = database.queryOrdered("rub_nw_machine_mark_table", null, "machine_mac=?", selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    note = cursor.getInt(cursor.getColumnIndex("machine_mark"));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return note;
    }

    /**
     * A null or empty MAC gives null, while a valid MAC with no row gives an empty string, so
     * callers can tell the two apart. The finally block closes the cursor on every path, including
     * the early return.
     */
    public String getNote(String machineMac) {
        Cursor cursor = null;
        String nodeText = "";
        if (machineMac == null || machineMac.equals("")) {
            return null;
        }
        String[] selectionArgs = new String[]{machineMac};
        try {
            cursor = query("rub_nw_machine_mark_table", null, "machine_mac=?", selectionArgs,
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            do {
                nodeText = cursor.getString(cursor.getColumnIndex("machine_note_name"));
            } while (cursor.moveToNext());
            return nodeText;
        } catch (Exception e) {
            e.printStackTrace();
            return nodeText;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * If the update yields false, the MAC is added to the same values and a new row is inserted,
     * and the insert's result is returned. The result is false when the MAC is empty or an
     * exception is caught.
     */
    public boolean setMark(int mark, String machineMac) {
        boolean update = false;
        if (machineMac != null && !machineMac.equals("")) {
            try {
                ContentValues values = new ContentValues();
                values.put("machine_mark", Integer.valueOf(mark));
                String[] where = new String[]{machineMac};
                update = update("rub_nw_machine_mark_table", values, "machine_mac=?", where);
                if (!update) {
                    values.put("machine_mac", machineMac);
                    update = insert("rub_nw_machine_mark_table", values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return update;
    }

    public boolean setNote(String noteText, String machineMac) {
        boolean update = false;
        if (machineMac != null && !machineMac.equals("")) {
            try {
                // A null note is stored as an empty string, so the column holds text rather than
                // null after this call.
                if (noteText == null) {
                    noteText = "";
                }
                ContentValues values = new ContentValues();
                values.put("machine_note_name", noteText);
                String[] where = new String[]{machineMac};
                update = update("rub_nw_machine_mark_table", values, "machine_mac=?", where);
                if (!update) {
                    values.put("machine_mac", machineMac);
                    update = insert("rub_nw_machine_mark_table", values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return update;
    }
}
