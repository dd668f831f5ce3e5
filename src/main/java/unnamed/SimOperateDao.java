/*
 * Looks up an operator name for a SIM number in a shared vendor database, through a lazily created
 * singleton that opens that database the first time it is reached.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import com.jb.networkprotector.TheApplication;

public class SimOperateDao {

	private final String providerTag = "SimOperateProvider";
	private SQLiteDatabase database;
	private static SimOperateDao instance;

	private SimOperateDao() {
	}

	/**
	 * Returns null when opening fails; because the database field stays null after a failure,
	 * later calls retry the open.
	 */
	public static SimOperateDao getInstance() {
		if (instance == null) {
			instance = new SimOperateDao();
		}
		try {
			instance.openDatabase(TheApplication.getAppContext());
		} catch (SQLiteCantOpenDatabaseException e) {
			return null;
		}
		return instance;
	}

	private void openDatabase(Context context) {
		if (database == null) {
			database = VendorDatabase.getInstance().openDatabase(context);
		}
	}

	public String queryOperateName(String simNum) {
		String operateName = "";
		// Locks on an interned string literal, so any code synchronizing on the same literal
		// shares this lock.
		synchronized ("device_vendor.db") {
			if (simNum == null || simNum.equals("")) {
				return operateName;
			}
			Cursor cursor = null;
			String selection;
			String[] selectionArgs;
			
			selection = "sim_operate_num=?";
			selectionArgs = new String[]{simNum};
			
			try {
				cursor = database.query("SimOperate_table",
										null, selection, selectionArgs, null, null, null);
				// Each matching row overwrites operateName, so the last row wins; no match or an
				// error leaves the empty string.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(cursor
								.getColumnIndex("operate_name"));
						operateName = name;

					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}	
		return operateName;
	}

}
