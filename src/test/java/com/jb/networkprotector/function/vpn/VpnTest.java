package com.jb.networkprotector.function.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.manager.ConfigStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.core.OpenVPNService;
import unnamed.VpnManager;
import unnamed.VpnStorage;

/**
 * VPN from home. No VPN server and no vpn_config credentials exist here: the server list and line
 * profile are given as an earlier fetch stored them, and requests go to a closed 127.0.0.1 proxy port.
 * Picking a line starts the VPN engine on it; a line whose profile was never fetched fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpnTest {

    @Before
    public void noServer() throws Exception {
        HomeStart.noServer();
    }

    @After
    public void restore() {
        HomeStart.restoreServer();
    }

    @Test
    public void pickedLineFailsWithoutProfileThenStartsTheEngineOnIt() throws Exception {
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_agree_privacy", true);
        VpnStorage.saveVpnInfo(RuntimeEnvironment.getApplication(), "["
                + "{\"id\":\"us\",\"name\":\"US\",\"country\":\"United States\",\"lineServers\":"
                + "[{\"lineId\":\"l1\",\"lineName\":\"NY\",\"lineIp\":\"127.0.0.1\",\"lineAvgTime\":80}]},"
                + "{\"id\":\"de\",\"name\":\"DE\",\"country\":\"Germany\",\"lineServers\":"
                + "[{\"lineId\":\"l2\",\"lineName\":\"Berlin\",\"lineIp\":\"127.0.0.2\",\"lineAvgTime\":40}]}]");
        allowAnonymousSubscribers(VpnPresenterImpl.class);
        VpnActivity vpn = HomeStart.open(HomeStart.launch(), R.id.tv_home_function_vpn, VpnActivity.class);
        HomeStart.idle(vpn, 500);
        HomeStart.screenshot(vpn, "vpn.png");

        pickFastestLine(vpn);
        for (int i = 0; i < 50 && VpnManager.getInstance().getStatus() != 4; i++) {
            Thread.sleep(50);
            HomeStart.idle(vpn, 40);
        }
        HomeStart.screenshot(vpn, "vpn_connect_failed.png");
        assertEquals(4, VpnManager.getInstance().getStatus());

        Thread.sleep(500); // the VPN screen drops a second tap on the same view within 500 ms
        VpnStorage.saveStreamToFile(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(
                "client\nremote 127.0.0.2 1194 udp\ncipher AES-256-CBC\n<ca>\ntest-ca\n</ca>\n".getBytes()), "de", "l2");
        pickFastestLine(vpn);
        Intent engine = null;
        for (int i = 0; i < 50 && engine == null; i++) {
            Thread.sleep(50);
            HomeStart.idle(vpn, 40);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                engine = OpenVPNService.class.getName().equals(started.getComponent().getClassName()) ? started : engine;
            }
        }
        assertEquals("de", engine.getStringExtra("vpn_id"));
        assertEquals("l2", engine.getStringExtra("line_id"));
    }

    /** Opens the server list (rows sorted by latency after the fastest-server row) and picks the fastest line. */
    private static void pickFastestLine(VpnActivity vpn) throws Exception {
        VPNServerSelectActivity select = HomeStart.open(vpn, R.id.ll_vpn_server_location, VPNServerSelectActivity.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.rv_vpn_server);
        HomeStart.screenshot(select, "vpn_server_select.png");
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(101, shadowOf(select).getResultCode());
        Intent chosen = shadowOf(select).getResultIntent();
        assertEquals("l2", chosen.getStringExtra("line_id"));
        shadowOf(vpn).receiveResult(new Intent(vpn, VPNServerSelectActivity.class), 101, chosen);
    }

    /** ART lets EventBus call public methods of anonymous subscribers; the JVM needs them made accessible. */
    @SuppressWarnings("unchecked")
    static void allowAnonymousSubscribers(Class<?> outer) throws Exception {
        Field cacheField = Class.forName("org.greenrobot.eventbus.SubscriberMethodFinder").getDeclaredField("METHOD_CACHE");
        cacheField.setAccessible(true);
        Map<Class<?>, List<SubscriberMethod>> cache = (Map<Class<?>, List<SubscriberMethod>>) cacheField.get(null);
        for (int i = 1; i < 40; i++) {
            try {
                Class<?> type = Class.forName(outer.getName() + "$" + i);
                List<SubscriberMethod> methods = new ArrayList<>();
                for (Method m : type.getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s != null) {
                        m.setAccessible(true);
                        methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], s.threadMode(), s.priority(), s.sticky()));
                    }
                }
                if (!methods.isEmpty()) {
                    cache.put(type, methods);
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}
