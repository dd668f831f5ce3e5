package com.jb.networkprotector.function.rubnetwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.IpUtils;
import unnamed.MachineBean;
import unnamed.MachineDetailDialog;
import unnamed.MachineStore;
import unnamed.NetworkAdapter;
import unnamed.SpyScanManager;
import unnamed.VendorDatabase;

/**
 * On WiFi the intruder entry checks the connection, scans the subnet that the DHCP
 * information gives and lists each device the ARP table holds a MAC for; a mark and the history
 * keep what it found. The subnet is the four addresses around the device that this machine's ARP
 * table holds on lan0, the LAN of its own that .ci/testhost.sh makes, so every probe stays here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RubNetWorkTest {

    /**
     * Before the app starts: the scan's reverse lookups read a hosts file instead of asking a DNS
     * server, and EventBus may call SpyScanManager's anonymous subscribers (ART allows it, the JVM
     * needs setAccessible), which the vendor database's copy posts to.
     */
    @BeforeClass
    public static void hostSetup() throws Exception {
        // Only localhost is listed, so reverse lookups of LAN addresses fail from the file without
        // a DNS query.
        File hosts = File.createTempFile("hosts", "");
        Files.write(hosts.toPath(), "127.0.0.1 localhost\n".getBytes());
        // jdk.net.hosts.file makes the JDK resolver read this file; it has to be set before the
        // first lookup.
        System.setProperty("jdk.net.hosts.file", hosts.getPath());
        HostStart.allowAnonymousSubscribers(SpyScanManager.class);
    }

    /** The entry of this machine's ARP table on lan0: address and MAC. */
    private static String[] arpEntry() throws Exception {
        // Columns are IP address, HW type, Flags, HW address, Mask, Device; the header line's
        // sixth word is "HW", so it never matches.
        for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
            String[] f = line.trim().split("\\s+");
            if (f[5].equals("lan0")) {
                return f;
            }
        }
        throw new AssertionError("no device on lan0: run .ci/testhost.sh as root");
    }

    private static void waitFor(View view) throws Exception {
        // A null view waits for the vendor database to load, any other view for it to show; at
        // most 300 × 50 ms = 15 s.
        for (int i = 0; i < 300 && (view == null ? !VendorDatabase.getInstance().isLoaded()
                : view.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String spyCount(View entry) {
        return ((TextView) entry.findViewById(R.id.tv_item_new2)).getText().toString();
    }

    @Test
    public void scanListsTheArpNeighbourMarksItAndKeepsItInTheHistory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] arp = arpEntry();
        long neighbour = IpUtils.ipToLong(arp[0]);
        // Grow a power-of-two block from 4 until the neighbour is neither its first (network) nor
        // its last (broadcast) address. For .5: 5 % 4 = 1, so size 4 and block .4 to .7. For .8: 8
        // % 4 = 0 and 8 % 8 = 0, so size 16 and block .0 to .15.
        long size = 4;
        while (neighbour % size == 0 || neighbour % size == size - 1) {
            size *= 2;
        }
        long base = neighbour - neighbour % size;
        DhcpInfo dhcp = new DhcpInfo();
        // This device takes the first host address, or the second when the neighbour has the
        // first; with size at least 4 both lie inside the block. reverseBytes gives the
        // low-byte-first order that DhcpInfo fields use.
        dhcp.ipAddress = Integer.reverseBytes((int) (neighbour == base + 1 ? base + 2 : base + 1));
        // For a block of 4, ~3 is 0xFFFFFFFC, a /30 mask.
        dhcp.netmask = Integer.reverseBytes((int) ~(size - 1));
        dhcp.serverAddress = Integer.reverseBytes((int) neighbour);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // WifiManager reports the SSID in quotes; the stores below are keyed by the bare name.
        shadowOf(wifi).setSSID("\"HomeNet\"");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // The loading screen hands over at once for a network checked before (nothing in the app
        // writes this key yet) once the vendor database is copied, which the app does at start.
        ConfigStore.getInstance(app).putLong("HomeNet", System.currentTimeMillis());
        // The vendor database must be loaded before the loading screen can hand over at once.
        waitFor(null);

        IndexActivity home = HomeStart.launch();
        View spyEntry = home.findViewById(R.id.index_slide_fun_net_spy);
        assertEquals("0 device online", spyCount(spyEntry));
        RubNetWorkLoadingActivity loading = HomeStart.open(home, R.id.index_slide_fun_net_spy,
                RubNetWorkLoadingActivity.class);
        // The loading screen may start other activities first; skip ahead to the scan screen.
        Intent next = shadowOf(loading).getNextStartedActivity();
        while (!RubNetWorkActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(loading).getNextStartedActivity();
        }
        // Robolectric gives no window focus; the screen scans when it gets it.
        RubNetWorkActivity activity = Robolectric.buildActivity(RubNetWorkActivity.class, next).setup()
                .windowFocusChanged(true).get();
        // The history badge shows once the scan has finished.
        waitFor(activity.findViewById(R.id.activity_rubnetwork_view_history_has_new));
        HomeStart.screenshot(activity, "rubnetwork.png");
        ListView list = (ListView) activity.findViewById(R.id.activity_rubnetwork_machine_list);
        // The header makes the ListView wrap the machine adapter, so unwrap it to reach the items.
        List<MachineBean> found = ((NetworkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .getItems();
        assertEquals(1, found.size());
        assertEquals(arp[0], found.get(0).getIp());
        assertEquals(arp[3], found.get(0).getMac());
        // The home screen the scan was opened from is told the network's new count.
        assertEquals("1 device online", spyCount(spyEntry));

        // Header rows come first; this is the found machine's row.
        int row = list.getHeaderViewsCount();
        View rowView = list.getAdapter().getView(row, null, list);
        list.performItemClick(rowView, row, row);
        // The dialog opens synchronously on the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MachineDetailDialog && dialog.isShowing());
        assertEquals(arp[0], ((TextView) dialog.findViewById(R.id.dialog_machine_dital_ip)).getText().toString());
        // The vendor of the MAC prefix, or the unknown label (NetworkScanSupportTest).
        assertNotEquals("", ((TextView) dialog.findViewById(R.id.dialog_machine_dital_brand)).getText().toString());
        dialog.dismiss();

        rowView.findViewById(R.id.item_rubnetwork_machine_familiar_view).performClick();
        // Marking the machine familiar stores it with mark 1 under the network's name.
        MachineBean stored = MachineStore.getInstance().loadActiveMachines("HomeNet").get(0);
        assertEquals(arp[0] + " 1", stored.getIp() + " " + stored.getMarkFamiliar());
        assertEquals("1", ((TextView) activity.findViewById(R.id.activity_rubnetwork_view_history_has_new))
                .getText().toString());
        activity.findViewById(R.id.activity_rubnetwork_view_history).performClick();
        SpyDetectHistoryActivity history = HomeStart.start(SpyDetectHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity());
        ListView historyList = (ListView) history.findViewById(R.id.listview_match_content_list);
        // Row 1 of the history holds the scanned machine.
        TextView mac = (TextView) historyList.getAdapter().getView(1, null, historyList)
                .findViewById(R.id.item_protect_history_machine_mac);
        assertEquals(arp[3], mac.getText().toString());
        HomeStart.screenshot(history, "rubnetwork_history.png");

        // Back while a new scan runs: its 20 s timeout goes with the screen.
        activity.findViewById(R.id.activity_rubnetwork_refresh_btu).performClick();
        activity.onBackPressed();
        // 21 s is one more than the scan's timeout.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
