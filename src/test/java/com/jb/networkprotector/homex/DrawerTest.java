package com.jb.networkprotector.homex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.dayreport.view.FlowTodayActivity;
import com.jb.networkprotector.function.dayreport.view.FlowTodayAdView;
import com.jb.networkprotector.function.menu.MenuFeedbackActivity;
import com.jb.networkprotector.function.menu.NewAboutActivity;
import com.jb.networkprotector.function.setting.SettingActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.AppTrafficRecord;
import unnamed.DateUtils;

/** The home drawer's entries: about, today's report, feedback and the settings toggles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // dailyReportRanksTodaysApps moves the JVM-wide default zone; this restores it.
        TimeZone.setDefault(zone);
    }

    private static <T extends Activity> T fromDrawer(IndexActivity home, int itemId, Class<T> type) throws Exception {
        home.findViewById(R.id.ib_home).performClick();
        // Lets the drawer's opening animation finish before it is checked.
        HomeStart.idle(home, 600);
        assertTrue(((DrawerLayout) home.findViewById(R.id.dl_drawer)).isDrawerOpen(Gravity.START));
        home.findViewById(itemId).performClick();
        HomeStart.idle(home, 400);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Starts of other types are consumed and lost from the queue.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName(), next);
        return HomeStart.start(type, next);
    }

    @Test
    public void drawerOpensAboutSettingsAndFeedback() throws Exception {
        IndexActivity home = HomeStart.launch();
        NewAboutActivity about = fromDrawer(home, R.id.tv_drawer_about, NewAboutActivity.class);
        HomeStart.screenshot(about, "about.png");
        assertTrue(((TextView) about.findViewById(R.id.activity_new_about_versions)).getText().toString()
                .startsWith(about.getString(R.string.app_name)));

        SettingActivity setting = fromDrawer(home, R.id.tv_drawer_setting, SettingActivity.class);
        boolean before = setting.findViewById(R.id.ib_setting_network_boost).isSelected();
        setting.findViewById(R.id.rl_setting_network_boost).performClick();
        // The tap flips the switch's selected state.
        assertNotEquals(before, setting.findViewById(R.id.ib_setting_network_boost).isSelected());
        HomeStart.screenshot(setting, "settings.png");
        SettingActivity again = HomeStart.start(SettingActivity.class, new Intent(home, SettingActivity.class));
        // A fresh SettingActivity shows the flipped state, so the toggle is stored, not just
        // drawn.
        assertNotEquals(before, again.findViewById(R.id.ib_setting_network_boost).isSelected());

        MenuFeedbackActivity feedback = fromDrawer(home, R.id.tv_drawer_feedback, MenuFeedbackActivity.class);
        HomeStart.screenshot(feedback, "feedback.png");
        // The feedback-type row's arrow must have an image; without one, tapping the row threw.
        feedback.findViewById(R.id.setting_feedback_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no feedback-type menu", menu);
        assertTrue(menu.isShowing());
        TextView suggestion = (TextView) menu.getContentView().findViewById(R.id.setting_feedback_suggestion);
        assertEquals(feedback.getString(R.string.activity_setting_feedback_suggestion), suggestion.getText().toString());
        drawMenu(menu.getContentView(), "feedback_menu.png");
        suggestion.performClick();
        // Picking a type closes the menu and copies its text into the selection field.
        assertFalse(menu.isShowing());
        assertEquals(suggestion.getText().toString(),
                ((TextView) feedback.findViewById(R.id.setting_feedback_menu_select)).getText().toString());
        ((EditText) feedback.findViewById(R.id.container_setting_feedback)).setText("Speed test never ends");
        feedback.findViewById(R.id.common_title_main_extra_btn).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback goes out as a mailto: intent carrying the typed text.
        assertEquals("mailto:feedback@example.com", mail.getData().toString());
        assertEquals("Speed test never ends", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void dailyReportRanksTodaysApps() throws Exception {
        // The report is offered from 19:00 to midnight: pick a zone where it is now 20:xx.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time at 20:xx. For example, utcHour 9 gives ((20 - 9 + 36) % 24) -
        // 12 = 11, so GMT+11:00. utcHour 21 gives -1.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((20 - utcHour + 36) % 24) - 12)));
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_is_facebook_checker", true);
        // 3 MiB plus 9 MiB make the "12.0" total checked below.
        save("com.example.browser", "Browser", 3L << 20);
        save("com.example.video", "Video", 9L << 20);

        // Registered before launch so the report's ad view can subscribe.
        HostStart.allowAnonymousSubscribers(FlowTodayAdView.class);
        FlowTodayActivity today = fromDrawer(HomeStart.launch(), R.id.tv_drawer_daily_report, FlowTodayActivity.class);
        // Moves the looper's clock past the report's delayed loading.
        ShadowLooper.idleMainLooper(8500, TimeUnit.MILLISECONDS);
        HomeStart.idle(today, 2500);
        HomeStart.screenshot(today, "drawer_today.png");
        LinearLayout rank = (LinearLayout) today.findViewById(R.id.activity_flow_rank);
        assertEquals(3, rank.getChildCount());
        assertEquals("12.0", ((TextView) today.findViewById(R.id.activity_flow_today_flowsize)).getText().toString());
    }

    /** Saves a popup's content, drawn on white, as target/screenshots/NAME. */
    private static void drawMenu(View menu, String name) throws Exception {
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        // The bitmap takes the measured size; createBitmap throws if the popup measures to zero.
        Bitmap bitmap = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The popup's content is drawn over white.
        canvas.drawColor(Color.WHITE);
        menu.draw(canvas);
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshots", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<Class<?>> anonymous(Class<?> outer) {
        List<Class<?>> types = new ArrayList<>();
        for (int i = 1; i < 20; i++) {
            try {
                types.add(Class.forName(outer.getName() + "$" + i));
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return types;
    }

    private static void save(String pkg, String name, long bytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Gives the package an icon resource that exists in the app.
        info.applicationInfo.icon = R.drawable.locker_bg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        AppTrafficRecord record = new AppTrafficRecord();
        record.packageName = pkg;
        record.appName = name;
        record.date = DateUtils.toDayKey(new Date());
        record.mobileReceiveBytes = bytes;
        // Written straight to the traffic store, which the report reads.
        AppServices.getInstance().getNetTrafficStore().saveTrafficDetail(record);
    }
}
