/*
 * Opens the app's SQLite database at schema version 1 and, on first open, creates the flow_order
 * table with an autoincrement id, an order id and a payment number. getInstance hands out one
 * shared helper.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    private static OrderDbHelper instance;

    private static final int DB_VERSION = 1;

    private static final String ORDER_TABLE_SQL = "create table if not exists flow_order(id integer primary key autoincrement,"
            + "orderid varchar(50),"
            + "paymentNumber varchar(50) )";

    /**
     * synchronized stops two threads from each creating a helper. The constructor is still public,
     * so other instances can also be made.
     */
    public static synchronized OrderDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OrderDbHelper(context);
        }
        return instance;
    }

    public OrderDbHelper(Context context) {
        super(context, "gomovpn.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ORDER_TABLE_SQL);
    }

    /**
     * Empty, so raising DB_VERSION triggers this callback and leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
