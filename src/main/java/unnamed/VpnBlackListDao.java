/*
 * Keeps a blacklist of apps, stored as package name and uid, behind a content provider URI.
 * replaceAll clears the table and writes the given entries, and queryAll reads every row back as
 * AppEntry objects, with label holding the name and count the uid. Both go through a
 * ContentResolver taken from the application context when the class loads.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.List;

public class VpnBlackListDao extends DataAccessBase {

    private Uri uri;
    private static ContentResolver resolver;

    static {
        resolver = TheApplication.getAppContext().getContentResolver();
    }

    public VpnBlackListDao(Context context) {
        super(context);
        uri = Uri.parse("content://com.jb.networkprotector.database.contentprovider.VPNBlackListContentProvider/vpn_black_list");
        database = new NetworkSpeedDbHelper(context);
    }

    public void replaceAll(List<AppEntry> appEntries) {
        // A null or empty list returns before the delete, so this method cannot be used to clear
        // the blacklist.
        if ( appEntries == null || appEntries.size() == 0 ) {
            return;
        }
        // The delete and the inserts are separate calls; if one throws, rows written before it
        // stay and the rest are skipped.
        try {
            //First delete all items
            resolver.delete( uri , null , null);
            //Then insert items to db
            for (AppEntry appEntry : appEntries) {
                ContentValues values = new ContentValues();
                values.put("package_name", appEntry.label);
                values.put("package_uid", appEntry.count);
                resolver.insert(uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the provider has no rows, returns a null cursor or throws.
     */
    public List<AppEntry> queryAll() {
        List<AppEntry> list = new ArrayList<AppEntry>();
        String[] projection = {"package_name", "package_uid"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    projection,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex("package_name");
                int uidIndex = cursor.getColumnIndex("package_uid");
                do {
                    AppEntry appEntry = new AppEntry();
                    String name = cursor.getString(nameIndex);
                    int uid = cursor.getInt(uidIndex);
                    appEntry.label = name;
                    appEntry.count = uid;
                    list.add(appEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
