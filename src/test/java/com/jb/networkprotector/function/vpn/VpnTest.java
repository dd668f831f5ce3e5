package com.jb.networkprotector.function.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;
import com.tortetix.vpnsdk.VpnSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.OpenVPNService;
import unnamed.SizeFormatter;
import unnamed.VpnInfoBean;
import unnamed.VpnManager;

/**
 * VPN from home on the stand-in VPN service (standin.VpnServer), with nothing stored: the shield
 * fetches the server list and connects; the lines are pinged; "Fastest server" connects to the
 * fastest answering line (downloading its profile); a line whose profile the service refuses fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpnTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The running engine, or null when stopped; engineLine is the line_id of its last start.
     */
    private ServiceController<OpenVPNService> engine;
    private String engineLine;

    @Test
    public void fetchesListPicksLineConnectsDisconnectsAndFailsOnRefusedProfile() throws Exception {
        // The test's own copy of the service's list: New York and Mumbai on addresses with no host behind them.
        File data = Files.createTempDirectory("standin").toFile();
        // The addresses are swapped in a copy of the bundled list, so New York and Mumbai get no
        // ping answer.
        String list = new String(Files.readAllBytes(Paths.get(getClass().getResource("/standin/vpns.json").toURI())), "UTF-8");
        Files.write(new File(data, "vpns.json").toPath(),
                list.replace("127.0.0.11", "203.0.113.1").replace("127.0.0.31", "203.0.113.2").getBytes("UTF-8"));
        // Points the service at the edited copy.
        System.setProperty("standin.data", data.getPath());
        // Consent is stored, so launch goes straight to home instead of the consent page.
        ConfigStore.getInstance(app).putBoolean("key_agree_privacy", true);
        HostStart.allowAnonymousSubscribers(VpnPresenterImpl.class);
        VpnActivity vpn = HomeStart.open(HomeStart.launch(), R.id.tv_home_function_vpn, VpnActivity.class);
        TextView left = (TextView) vpn.findViewById(R.id.tv_vpn_unused_data);
        // A balance above 0 keeps an empty account from passing; the text uses the same formatter.
        Callable<Boolean> showsBalance = () -> VpnSdk.getAccountValue(app) > 0 && left.getText().toString()
                .equals("Data left: " + SizeFormatter.formatSize(VpnSdk.getAccountValue(app))); // as /v1/me gave it
        await(vpn, showsBalance);
        HomeStart.screenshot(vpn, "vpn.png");
        vpn.findViewById(R.id.tv_vpn_operator).performClick(); // nothing stored: the list is fetched, its first line connects
        await(vpn, () -> "us-ny".equals(engineLine) && VpnManager.getInstance().getStatus() == 5);

        // The stored list's lines are pinged in the background: the answering ones get their time.
        await(vpn, () -> VpnSdk.getServerList(app).stream().allMatch(v -> v.getLineBeans().get(0).getLossPercent() >= 0));
        Map<String, VpnInfoBean.LineBean> lines = new HashMap<>();
        VpnSdk.getServerList(app).forEach(v -> v.getLineBeans().forEach(line -> lines.put(line.getId(), line)));
        // Lines that never answered keep an average time of -1.
        assertEquals(-1, lines.get("us-ny").getAvgTime(), 0);
        assertEquals(-1, lines.get("in-1").getAvgTime(), 0);
        for (String answering : new String[] {"us-dal", "hk-1"}) {
            assertTrue(lines.get(answering).getAvgTime() >= 0);
            assertEquals(0, lines.get(answering).getLossPercent(), 0);
        }
        // Dallas or Hong Kong, whichever measured less (either one on a tie).
        float fastest = Math.min(lines.get("us-dal").getAvgTime(), lines.get("hk-1").getAvgTime());

        RecyclerView rows = pick(vpn, 0); // "Fastest server"
        String[][] shown = {{"Hong Kong", "hk-1"}, {"India", "in-1"}, {"United States-1", "us-ny"}, {"United States-2", "us-dal"}};
        // One row per line, plus the "Fastest server" row at position 0.
        assertEquals(shown.length + 1, rows.getAdapter().getItemCount());
        assertEquals("Fastest server", text(rows, 0, R.id.tv_country));
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(rows, i + 1, R.id.tv_country));
            // The delay is the time truncated to whole milliseconds, so the silent lines show
            // "-1ms".
            assertEquals((int) lines.get(shown[i][1]).getAvgTime() + "ms", text(rows, i + 1, R.id.tv_delay));
        }
        // The exact float comparison holds because both sides come from the same measured lines.
        await(vpn, () -> ("us-dal".equals(engineLine) || "hk-1".equals(engineLine))
                && lines.get(engineLine).getAvgTime() == fastest && VpnManager.getInstance().getStatus() == 5);
        HomeStart.idle(vpn, 2000); // the SDK reports no stop within 2 s of a connect start
        HomeStart.screenshot(vpn, "vpn_connected.png");
        TextView operator = (TextView) vpn.findViewById(R.id.tv_vpn_operator);
        assertEquals("Disconnect", operator.getText().toString());
        assertTrue(showsBalance.call());

        operator.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vpn_disconnect_confirm).performClick();
        // Stopping makes await destroy the engine and clear it.
        await(vpn, () -> engine == null && VpnManager.getInstance().getStatus() == 2);

        // Row 2 is India, after Fastest server and Hong Kong.
        pick(vpn, 2); // India: the service refuses its profile
        await(vpn, () -> VpnManager.getInstance().getStatus() == 4);
        HomeStart.screenshot(vpn, "vpn_connect_failed.png");
        assertEquals("Retry", operator.getText().toString());
        // No engine is started for a refused profile.
        assertEquals(null, engine);
    }

    /** Opens the server list, saves it, picks the row and hands the choice back to the VPN screen. */
    private RecyclerView pick(VpnActivity vpn, int row) throws Exception {
        VPNServerSelectActivity select = HomeStart.open(vpn, R.id.ll_vpn_server_location, VPNServerSelectActivity.class);
        RecyclerView rows = (RecyclerView) select.findViewById(R.id.rv_vpn_server);
        HomeStart.screenshot(select, "vpn_server_select.png");
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // 101 is the request code under which the VPN screen takes the selection.
        shadowOf(vpn).receiveResult(new Intent(vpn, VPNServerSelectActivity.class), 101, shadowOf(select).getResultIntent());
        return rows;
    }

    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Lets the app run until the condition holds (its requests reach the stand-in on other threads),
     * running the VPN engine for each start and stop as Android would.
     */
    private void await(Activity activity, Callable<Boolean> done) throws Exception {
        // Up to 100 rounds, each a 30 ms sleep and a 40 ms idle.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(30);
            // Drain every started service; the first engine start creates the service, and later
            // ones pass their intent to the same one.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (OpenVPNService.class.getName().equals(started.getComponent().getClassName())) {
                    engineLine = started.getStringExtra("line_id");
                    // startCommand(0, 1) means no flags and start id 1.
                    engine = (engine == null ? Robolectric.buildService(OpenVPNService.class, started).create()
                            : engine.withIntent(started)).startCommand(0, 1);
                }
            }
            // While an engine runs, any stopped service is taken as the engine stopping.
            if (engine != null && shadowOf(app).getNextStoppedService() != null) {
                engine.destroy();
                engine = null;
            }
            HomeStart.idle(activity, 40);
        }
        // Fails here when the condition never held within the rounds.
        assertTrue(done.call());
    }
}
