package com.jb.networkprotector.function.flowmanagement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.view.SetUpEditText;
import com.jb.networkprotector.function.flowmanagement.service.NetworkFLowMonitorService;
import com.jb.networkprotector.homex.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.AppTrafficRecord;
import unnamed.DateUtils;
import unnamed.TrafficStats2;

/** The data manager asks for the monthly plan, stores it and then shows the month's usage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataManagerTest {

    @Test
    public void setsUpMonthlyPlanAndShowsIt() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        new TrafficStats2().setFlowSetUp(false); // the store is a process-wide singleton
        IndexActivity home = HomeStart.launch();
        FlowIndexActivity flow = HomeStart.open(home, R.id.tv_home_function_data_manager, FlowIndexActivity.class);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_index_content_unsetted).getVisibility());
        HomeStart.screenshot(flow, "flow_index_unset.png");

        FlowSetUpActivity setUp = HomeStart.open(flow, R.id.flow_unsetted_btn, FlowSetUpActivity.class);
        SetUpEditText total = (SetUpEditText) setUp.findViewById(R.id.flow_set_up_et_total_traffic);
        // "2" with the GB button selected means 2 × 1024³ = 2,147,483,648 bytes.
        total.getEditText().setText("2");
        total.findViewById(R.id.flow_set_up_rbtn_gb).performClick();
        HomeStart.screenshot(setUp, "flow_set_up.png");
        FlowSetUpFinishActivity finish = HomeStart.open(setUp, R.id.flow_set_up_btn_save, FlowSetUpFinishActivity.class);
        HomeStart.screenshot(finish, "flow_set_up_finish.png");
        // The 2L keeps this a long. In int, 2 × 1024³ = 2³¹ overflows to a negative value.
        assertEquals(2L * 1024 * 1024 * 1024, new TrafficStats2().getMonthTotalTraffic());

        // Called directly so the index page reads the stored plan again after the set-up pages.
        flow.onResume();
        assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_index_content_setted).getVisibility());
        TextView monthTotal = (TextView) flow.findViewById(R.id.flow_index_frag_setted_tv_month_total);
        assertTrue(monthTotal.getText().toString(), monthTotal.getText().toString().startsWith("2"));
        HomeStart.screenshot(flow, "flow_index_set.png");
    }

    @Test
    public void recordedMobileTrafficIsListedPerAppAndWarnsAtTenPercentLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        TrafficStats2 plan = new TrafficStats2();
        // Plan of 1000 MB. With 950 MB used below, 50 MB is left, which is 5%, under the 10% line
        // of 100 MB.
        plan.setMonthTotalTraffic(1000L * 1024 * 1024);
        // The period starts on the 1st, so a record dated today falls inside it.
        plan.setRecordStartDay(1);
        plan.setFlowSetUp(true);
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.uid = 10123;
        video.applicationInfo.processName = video.packageName;
        video.applicationInfo.icon = android.R.drawable.sym_def_app_icon; // a user app has an icon
        shadowOf(app.getPackageManager()).installPackage(video);

        NetworkFLowMonitorService service = Robolectric.buildService(NetworkFLowMonitorService.class).create().get();
        AppTrafficRecord used = new AppTrafficRecord();
        used.packageName = video.packageName;
        used.appName = "Video";
        used.uid = 10123;
        used.date = DateUtils.toDateValue(new Date());
        used.mobileReceiveBytes = 950L * 1024 * 1024;
        service.updateTrafficRecord(used);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON)); // next check in 20 s
        // 21 s is one second past the 20 s check the screen-on starts.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.flow_index_ten_percent_text), shadowOf(nm).getAllNotifications()
                .get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        IndexActivity home = HomeStart.launch();
        FlowIndexActivity flow = HomeStart.open(home, R.id.tv_home_function_data_manager, FlowIndexActivity.class);
        FlowDailyDetailActivity daily = HomeStart.open(flow, R.id.flow_index_frag_btn_using_traffic, FlowDailyDetailActivity.class);
        ListView apps = (ListView) daily.findViewById(R.id.flow_daily_detail_lv);
        // Only the video app has traffic, so it is the one row.
        assertEquals(1, apps.getAdapter().getCount());
        HomeStart.screenshot(daily, "flow_daily_detail.png");
        HomeStart.screenshot(HomeStart.open(flow, R.id.flow_index_frag_btn_daily_report, FlowManyDaysActivity.class), "flow_many_days.png");
        HomeStart.screenshot(HomeStart.open(flow, R.id.flow_index_frag_btn_month_details, FlowMonthlyDetailActivity.class), "flow_monthly.png");
    }
}

