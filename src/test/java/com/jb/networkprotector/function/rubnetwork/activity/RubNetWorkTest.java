package com.jb.networkprotector.function.rubnetwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import unnamed.MachineBean;
import unnamed.MachineDetailDialog;
import unnamed.MachineStore;

/**
 * Job 11: on WiFi the intruder entry checks the connection, then lists the devices stored for the
 * network and opens a device's details. No scan is started (no DHCP info), so nothing is probed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RubNetWorkTest {

    private static MachineBean machine(String ip, String mac, String name) {
        MachineBean bean = new MachineBean();
        bean.setSsid("HomeNet");
        bean.setIp(ip);
        bean.setMac(mac);
        bean.setMachineName(name);
        bean.setBrand("Acme");
        bean.setMachineType(MachineBean.MachineType.PHONE);
        return bean;
    }

    @Test
    public void listsStoredDevicesOfTheNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ArrayList<MachineBean> stored = new ArrayList<>();
        stored.add(machine("192.168.1.20", "aa:bb:cc:00:00:20", "laptop"));
        stored.add(machine("192.168.1.30", "aa:bb:cc:00:00:30", "tablet"));
        MachineStore.getInstance().saveMachines(stored, "HomeNet");

        RubNetWorkLoadingActivity loading = HomeStart.open(HomeStart.launch(), R.id.index_slide_fun_net_spy,
                RubNetWorkLoadingActivity.class);
        assertTrue(loading.findViewById(R.id.activity_rub_load_circle).isShown());
        HomeStart.screenshot(loading, "rubnetwork_loading.png");
        // The spinner's check hands over to the device list after 6 s of repeats; Robolectric cuts
        // infinite animators to one repeat, so the hand-over is started here.
        Intent next = new Intent(loading, RubNetWorkActivity.class);
        // Robolectric gives no window focus; the screen loads its devices when it gets it.
        RubNetWorkActivity activity = Robolectric.buildActivity(RubNetWorkActivity.class, next).setup()
                .windowFocusChanged(true).get();
        HomeStart.idle(activity, 500);
        ListView list = (ListView) activity.findViewById(R.id.activity_rubnetwork_machine_list);
        HomeStart.screenshot(activity, "rubnetwork.png");
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MachineDetailDialog && dialog.isShowing());
        String ip = ((TextView) dialog.findViewById(R.id.dialog_machine_dital_ip)).getText().toString();
        assertTrue(ip, ip.contains("192.168.1."));
        HomeStart.screenshot(activity, "rubnetwork_device.png");
    }
}
