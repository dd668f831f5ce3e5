package com.jb.networkprotector.function.firewall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.firewall.service.LocalVPNService;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.AppEntry;
import unnamed.TrafficSummary;
import unnamed.VpnBlockRecordDao;

/**
 * With a SIM the firewall entry shows; the detail page preselects the installed apps,
 * turning it on starts LocalVPNService and stores the black list. With the screen off on mobile
 * data the service routes the blocked apps into its tunnel, counts their packets as blocks and
 * shows them on the record page once the screen is on and the tunnel closed; the next screen-off
 * sets the tunnel up again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FirewallTest.TunnelShadow.class)
public class FirewallTest {

    /**
     * Robolectric's VpnService.Builder sets no tunnel up (its address calls need Android's libcore,
     * its app check a package service, and establish() gives null). Here it takes the settings,
     * routes the installed apps it is given, and establish() hands the service the read end of a
     * pipe, as Android hands it the tunnel device.
     */
    @Implements(VpnService.Builder.class)
    public static class TunnelShadow {
        static final List<List<String>> routed = new CopyOnWriteArrayList<>();
        static volatile ParcelFileDescriptor[] pipe;
        private final List<String> apps = new ArrayList<>();
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) throws NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            apps.add(packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            pipe = ParcelFileDescriptor.createPipe();
            routed.add(apps); // last: the test waits for it, then writes into the pipe
            return pipe[0];
        }
    }

    private static void install(Context app, String packageName, String label, int uid) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        pkg.applicationInfo.nonLocalizedLabel = label;
        pkg.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(pkg);
    }

    private static Intent next(Intent first, String wanted) {
        Intent intent = first;
        while (intent != null && !wanted.equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return intent;
    }

    /** Waits for the service's n-th tunnel: it is set up on the service's own thread. */
    private static void awaitTunnel(int n) throws InterruptedException {
        for (int i = 0; i < 250 && TunnelShadow.routed.size() < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, TunnelShadow.routed.size());
    }

    /** Sends the screen broadcast and lets the service's 5 s check run. */
    private static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /** Writes an IPv4 packet with a TCP (6) or UDP (17) header from the given source port. */
    private static void send(OutputStream tunnel, int protocol, int port, int counted) throws Exception {
        tunnel.write(ByteBuffer.allocate(40).put(0, (byte) 0x45).putShort(2, (short) 40).put(9, (byte) protocol)
                .putShort(20, (short) port).putShort(22, (short) 53).put(32, (byte) 0x50).array());
        // The service logs each packet it counts for a blocked app; wait for it before the next.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("LocalVPNService").stream()
                .filter(log -> log.msg.startsWith("com.example.game--")).count() < counted; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void blocksAppsInTunnelWhileScreenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // The game is this JVM: the ports it holds below are listed under this process's uid in
        // the kernel's /proc/net tables, which the service reads to find a packet's app.
        int uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
        install(app, "com.example.game", "Game", uid);
        install(app, "com.example.mail", "Mail", uid + 1);
        shadowOf(app.getPackageManager()).setNameForUid(uid, "com.example.game");
        IndexActivity home = HomeStart.launch();
        assertTrue(home.findViewById(R.id.index_slide_fun_firewall).isShown());

        home.findViewById(R.id.index_slide_fun_firewall).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<FirewallDetailActivity> controller =
                Robolectric.buildActivity(FirewallDetailActivity.class, open).setup();
        FirewallDetailActivity activity = controller.get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.el_firewall_detail_black_list);
        for (int i = 0; i < 100 && list.getExpandableListAdapter().getChildrenCount(0) < 2; i++) {
            Thread.sleep(20);
            HomeStart.idle(activity, 20);
        }
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        HomeStart.screenshot(activity, "firewall_detail.png");

        activity.findViewById(R.id.tv_firewall_detail_open).performClick();
        // VPN consent: the system asks, the user allows.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        controller.pause();
        HostStart.allowRegisteredSubscribers();
        assertTrue(ConfigStore.getInstance(app).getBoolean("key_firewall_on", false));
        Intent start = next(shadowOf(app).getNextStartedService(), LocalVPNService.class.getName());
        Set<String> blocked = new HashSet<>();
        for (AppEntry entry : AppServices.getInstance().getVpnBlackListDao().queryAll()) {
            blocked.add(entry.label);
        }
        assertTrue(blocked.contains("com.example.game") && blocked.contains("com.example.mail"));
        Intent result = shadowOf(activity).getNextStartedActivity();
        while (!FirewallStatusChangeResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = shadowOf(activity).getNextStartedActivity();
        }

        // Screen off on mobile data: the service sets its tunnel up with the blocked apps.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        ServiceController<LocalVPNService> service = Robolectric.buildService(LocalVPNService.class, start)
                .create().startCommand(0, 1);
        screen(Intent.ACTION_SCREEN_OFF);
        awaitTunnel(1);
        assertEquals(blocked, new HashSet<>(TunnelShadow.routed.get(0)));
        // The game sends a UDP packet (a DNS lookup) and a TCP packet from ports it holds.
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             ServerSocket tcp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             OutputStream tunnel = new ParcelFileDescriptor.AutoCloseOutputStream(TunnelShadow.pipe[1])) {
            send(tunnel, 17, udp.getLocalPort(), 1);
            send(tunnel, 6, tcp.getLocalPort(), 2);
        }
        // Screen on saves the blocks, which the record page shows, and closes the tunnel.
        screen(Intent.ACTION_SCREEN_ON);
        FirewallDetailActivity detail = HomeStart.open(home, R.id.index_slide_fun_firewall, FirewallDetailActivity.class);
        FirewallRecordActivity records = HomeStart.open(detail, R.id.tv_protect_log, FirewallRecordActivity.class);
        ListView log = (ListView) records.findViewById(R.id.lv_firewall_record);
        for (int i = 0; i < 100 && (log.getAdapter() == null || log.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            HomeStart.idle(records, 20);
        }
        HomeStart.screenshot(records, "firewall_record.png");
        assertEquals(1, log.getAdapter().getCount() - log.getHeaderViewsCount() - log.getFooterViewsCount());
        TextView times = (TextView) log.getAdapter().getView(log.getHeaderViewsCount(), null, log)
                .findViewById(R.id.tv_firewall_record_blocked_times);
        assertTrue(times.getText().toString(), times.getText().toString().contains("2"));
        assertEquals(1, TunnelShadow.routed.size());
        // Screen off again sets the tunnel up again.
        screen(Intent.ACTION_SCREEN_OFF);
        awaitTunnel(2);
        // A block counted before the phone moves to WiFi is saved when the tunnel closes.
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
             OutputStream tunnel = new ParcelFileDescriptor.AutoCloseOutputStream(TunnelShadow.pipe[1])) {
            send(tunnel, 17, udp.getLocalPort(), 3);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        screen(ConnectivityManager.CONNECTIVITY_ACTION);
        // The newest saved batch is that one block, not the screen-on batch of two.
        List<TrafficSummary> saved = new VpnBlockRecordDao(app).queryRecordsEndedBefore(System.currentTimeMillis() + 1);
        assertEquals("com.example.game 1", saved.get(0).date + " " + saved.get(0).totalCount);
        service.destroy();
        // The stopped service hears no more screen or network changes.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(LocalVPNService.class, wrapper.getBroadcastReceiver().getClass().getEnclosingClass());
        }
    }
}
