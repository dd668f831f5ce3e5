/*
 * Keeps pairs of order id and payment number in the flow_order table, through a single shared
 * instance built on OrderDbHelper. saveOrder skips ids that are already stored, deleteOrder
 * removes rows by id, getOrders reads every row in id order, and hasOrder checks whether an id
 * exists. Each method fetches the writable database into the shared database field before using
 * it. saveOrder, deleteOrder and getOrders swallow exceptions, while hasOrder lets them propagate.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderDatabase {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object. The
     * context from the first call is the one passed to OrderDbHelper.
     */
    private volatile static OrderDatabase instance = null;

    private SQLiteDatabase database;
    private OrderDbHelper helper;
    private List<OrderInfo> orders;

    private OrderDatabase(Context context) {
        helper = OrderDbHelper.getInstance(context);
    }

    public static OrderDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDatabase.class) {
                if (instance == null) {
                    instance = new OrderDatabase(context);
                }
            }
        }
        return instance;
    }

    public void saveOrder(String orderId, String paymentNumber) {
        try {
            database = helper.getWritableDatabase();
            // A duplicate id returns early, so each order id is stored once. If hasOrder throws,
            // the catch below ends the call and nothing is inserted.
            if (hasOrder(orderId)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("orderid", orderId);
            values.put("paymentNumber", paymentNumber);
            database.insert("flow_order", null, values);
        } catch (Exception e) {

        }
    }

    public void deleteOrder(String orderId) {
        try {
            database = helper.getWritableDatabase();
            database.delete("flow_order", "orderid = ?", new String[]{orderId});
        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty list when the table has no rows and null when any step throws. The list is
     * also kept in the orders field, which is replaced on every call.
     */
    public List<OrderInfo> getOrders() {
        Cursor cursor = null;
        try {
            database = helper.getWritableDatabase();
            orders = new ArrayList<>();
            // Sorting by the autoincrement id column returns orders in the order they were
            // inserted.
            cursor = database.query("flow_order", null, null, null, null, null, "id");
            if (cursor.moveToFirst()) {
                do {
                    String orderId = cursor.getString(cursor.getColumnIndex("orderid"));
                    String paymentNumber = cursor.getString(cursor.getColumnIndex("paymentNumber"));
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setPaymentNumber(paymentNumber);
                    orders.add(orderInfo);
                } while (cursor.moveToNext());
            }
            return orders;
        } catch (Exception e) {

        } finally {
            // Closes the cursor whether the loop finishes, returns or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Exceptions from opening the database or running the query are not caught here and reach the
     * caller.
     */
    public boolean hasOrder(String orderId) {
        database = helper.getWritableDatabase();
        Cursor cursor = database.query("flow_order", null, "orderid = ?", new String[]{orderId}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

}
