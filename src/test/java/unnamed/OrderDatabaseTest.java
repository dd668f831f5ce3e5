package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDatabaseTest {

    @Test
    public void savesAnOrderOnceAndDeletesIt() {
        OrderDatabase db = OrderDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveOrder("order-1", "pay-1");
        // A second save with the same order id leaves the first record as it is; the assertions
        // below expect pay-1, not pay-other.
        db.saveOrder("order-1", "pay-other");
        db.saveOrder("order-2", "pay-2");

        List<OrderInfo> orders = db.getOrders();
        // Two orders, since the duplicate was not added; order-1 is expected first.
        assertEquals(2, orders.size());
        assertEquals("order-1", orders.get(0).getOrderId());
        assertEquals("pay-1", orders.get(0).getPaymentNumber());

        db.deleteOrder("order-1");
        assertFalse(db.hasOrder("order-1"));
        assertTrue(db.hasOrder("order-2"));
    }
}
