package com.tortetix.vpnsdk.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jb.networkprotector.HomeStart;
import com.tortetix.vpnsdk.VpnSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.VpnServer;
import unnamed.CompleteOrder;
import unnamed.CompleteOrderCallback;
import unnamed.CreateOrder;
import unnamed.CreateOrderCallback;
import unnamed.OrderDatabase;
import unnamed.TimeCallback;

/**
 * An order whose payment the stand-in VPN service (standin.VpnServer) did not take stays saved; the
 * next connectivity change reaches both network receivers, and AlarmService pays the saved order,
 * whose delta the service then adds to the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderResendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unpaidOrderStaysSavedAndIsPaidOnConnectivityChange() throws Exception {
        // The app starts first, so the SDK and the app's network receivers exist before the order
        // calls.
        HomeStart.launch();
        CreateOrder[] order = new CreateOrder[1];
        VpnSdk.createOrder(app, "flow_1g", "", new CreateOrderCallback() {
            public void onSuccess(CreateOrder created) {
                order[0] = created;
            }

            public void onError(int code, String msg, String flow, Exception e) {
            }
        });
        long[] before = {-1};
        VpnSdk.getLocalBalanceFlow(app, new TimeCallback() {
            public void onSuccess(long bytes) {
                before[0] = bytes;
            }

            public void onError(int code, String msg, String flow, Exception e) {
            }
        });
        // Both answers have arrived. before[0] is -1 until the balance answers.
        await(() -> order[0] != null && before[0] >= 0);
        // The payment call fails with this status, so the order stays saved.
        VpnServer.paymentStatus = 503;
        int[] failed = new int[1];
        VpnSdk.createOrderWithListener(app, order[0].getId(), "offer-1", new CompleteOrderCallback() {
            public void onSuccess(CompleteOrder completed) {
            }

            public void onError(int code, String msg, String flow, Exception e) {
                failed[0] = code;
            }
        });
        // The error callback carries the payment's HTTP status as its code.
        await(() -> failed[0] == 503);
        assertEquals(1, OrderDatabase.getInstance(app).getOrders().size());

        // The status is set to 200 before the broadcast, so the resend is paid.
        VpnServer.paymentStatus = 200;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivering the broadcast queues the services the receivers start.
        ShadowLooper.idleMainLooper();
        List<String> started = new ArrayList<>();
        // All started services are recorded, but only AlarmService is run here.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getShortClassName());
            if (AlarmService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
            }
        }
        // The monitor service's start shows that the second receiver also got the broadcast.
        assertTrue(started.toString(), started.contains(".function.flowmanagement.service.NetworkFLowMonitorService"));
        // The paid order leaves the store, and the balance rises by exactly 1 GiB.
        await(() -> OrderDatabase.getInstance(app).getOrders().isEmpty()
                && VpnSdk.getAccountValue(app) == before[0] + (1L << 30));
    }

    /** Lets the app's requests reach the stand-in and their answers come back on the main thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 100 × 30 ms = 3 s real time, running main-looper tasks each round.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }
}
