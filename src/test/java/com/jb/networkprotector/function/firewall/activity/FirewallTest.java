package com.jb.networkprotector.function.firewall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppEntry;
import unnamed.TrafficSummary;

/**
 * Job 10: with a SIM the firewall entry shows; the detail page preselects the installed apps,
 * turning it on starts LocalVPNService, stores the black list and opens the result page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirewallTest {

    private static void install(Context app, String packageName, String label) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        pkg.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pkg);
    }

    private static String next(Intent first, String wanted) {
        Intent intent = first;
        while (intent != null && !wanted.equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return intent == null ? null : wanted;
    }

    @Test
    public void turnsOnFirewallForInstalledApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        install(app, "com.example.game", "Game");
        install(app, "com.example.mail", "Mail");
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
        assertTrue(ConfigStore.getInstance(app).getBoolean("key_firewall_on", false));
        assertEquals(LocalVPNService.class.getName(), next(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService(), LocalVPNService.class.getName()));
        Set<String> blocked = new HashSet<>();
        for (AppEntry entry : AppServices.getInstance().getPowerMonitor().queryAll()) {
            blocked.add(entry.label);
        }
        assertTrue(blocked.contains("com.example.game") && blocked.contains("com.example.mail"));

        // Only asked for: the ad that turning on loads would reach FakeFullScreenManager's
        // anonymous EventBus subscriber, which the JVM (unlike ART) refuses to invoke.
        Intent result = shadowOf(activity).getNextStartedActivity();
        while (!FirewallStatusChangeResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = shadowOf(activity).getNextStartedActivity();
        }
    }

    @Test
    public void resultPageAndBlockRecordsShow() throws Exception {
        HomeStart.screenshot(HomeStart.start(FirewallStatusChangeResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirewallStatusChangeResultActivity.class)), "firewall_result.png");
        install(RuntimeEnvironment.getApplication(), "com.example.game", "Game");
        // A block of the game app, recorded as LocalVPNService records it.
        TrafficSummary block = new TrafficSummary();
        block.date = "com.example.game";
        block.mobileReceived = System.currentTimeMillis() - 60000;
        block.mobileSent = System.currentTimeMillis() - 1000;
        block.totalCount = 3;
        block.wifiReceived = 2048;
        AppServices.getInstance().getSignalMonitor().insertRecords(Collections.singletonList(block));

        FirewallDetailActivity detail = HomeStart.open(HomeStart.launch(), R.id.index_slide_fun_firewall, FirewallDetailActivity.class);
        FirewallRecordActivity records = HomeStart.open(detail, R.id.tv_protect_log, FirewallRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_firewall_record);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            HomeStart.idle(records, 20);
        }
        HomeStart.screenshot(records, "firewall_record.png");
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        TextView times = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_firewall_record_blocked_times);
        assertTrue(times.getText().toString(), times.getText().toString().contains("3"));
    }
}
