package com.tortetix.vpnbusiness.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.PrefsStore;

/**
 * Daily check-in and coins from home. No check-in server exists: every request goes through a
 * proxy on a closed 127.0.0.1 port and fails, so the dialog is built from rules an earlier fetch
 * stored, and the check-in itself fails. The coin wall needs a token-coin plug-in; none is installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyCheckinTest {

    @Before
    public void noServer() throws Exception {
        HomeStart.noServer();
    }

    @After
    public void restore() {
        HomeStart.restoreServer();
    }

    @Test
    public void dayCheckShowsStoredRulesAndFailedCheckinClosesItCoinWallStaysShut() throws Exception {
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putString2("cache_dailyCheckin_rules",
                "{\"interval\":86400,\"continuous\":true,\"items\":{\"1\":{\"delta\":51200,\"random_max_delta\":0}}}");
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_agree_privacy", true);
        IndexActivity home = HomeStart.launch();
        home.findViewById(R.id.fl_day_check_container).performClick();
        Dialog dialog = null;
        for (int i = 0; i < 100 && !((dialog = ShadowDialog.getLatestDialog()) instanceof AttendanceDialog); i++) {
            Thread.sleep(50);
            HomeStart.idle(home, 20);
        }
        assertTrue(dialog instanceof AttendanceDialog);
        assertEquals(7, ((LinearLayout) dialog.findViewById(R.id.check_days_ll)).getChildCount());
        draw(dialog.getWindow().getDecorView(), "daily_checkin.png");

        dialog.findViewById(R.id.btn_getfreedata).performClick();
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            HomeStart.idle(home, 20);
        }
        assertFalse(dialog.isShowing());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's own screens
        }

        Thread.sleep(500); // home drops taps within 500 ms of the last one
        home.findViewById(R.id.iv_vpn_title_coin).performClick();
        HomeStart.idle(home, 200);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void draw(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(1080, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
