package com.tortetix.vpnbusiness.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.buychannel.c;
import com.evrotia.commerce.buychannel.d;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoinapk.CoinWallActivity;
import com.evrotia.commerce.tokencoinapk.TokenCoinPlugin;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.tortetix.vpnsdk.VpnSdk;
import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.vpn.VpnActivity;
import com.jb.networkprotector.function.vpn.VpnGetDataResultActivity;
import com.jb.networkprotector.function.vpn.VpnPresenterImpl;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.PrefsStore;
import unnamed.SizeFormatter;
import unnamed.TimeCallback;

/**
 * Daily check-in and coins from home, as a buy user (an install referrer named a paid channel):
 * the dialog shows the stand-in check-in server's rules, each day its own; the check-in adds the day's 50 MB to the
 * account's balance and opens the result with it; the same day the dialog's button is off, and
 * the server refuses a check-in within its interval. The VPN screen's free data is the timed
 * check-in: its flow is added and shown, and a second one within its interval is refused. The coin icon opens the token-coin plug-in's
 * coin wall, whose login gave the VPN SDK its account; an award's order adds to the VPN balance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyCheckinTest {

    @Test
    public void checkinAddsTheDaysRewardOnceAndCoinWallOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        c.a(app).a("paid_campaign", d.a.from_ga, null, null, null, null, "utm_source=paid_campaign", null);
        ConfigStore.getInstance(app).putBoolean("key_agree_privacy", true);
        HostStart.allowAnonymousSubscribers(VpnPresenterImpl.class);
        IndexActivity home = HomeStart.launch();
        String account = TokenCoinApi.getInstance(app).getAccountId();
        assertNotNull(account);
        assertEquals(account, PrefsStore.getInstance(app).getString("vpn_account_id", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_vpn_title_coin).getVisibility());

        Dialog dialog = openCheckin(home);
        LinearLayout days = (LinearLayout) dialog.findViewById(R.id.check_days_ll);
        assertEquals(7, days.getChildCount());
        assertEquals("50M", ((TextView) days.getChildAt(0).findViewById(R.id.tv_checkining_flow)).getText().toString());
        assertEquals("100M", ((TextView) days.getChildAt(6).findViewById(R.id.tv_checkining_flow)).getText().toString());
        draw(dialog.getWindow().getDecorView(), "daily_checkin.png");
        Intent result = checkin(home, dialog);
        assertEquals(50f, result.getFloatExtra("free_data_number", 0), 0);
        assertEquals(50L * 1024 * 1024, PrefsStore.getInstance(app).getLong(account, 0));
        HomeStart.screenshot(HomeStart.start(VpnGetDataResultActivity.class, result), "daily_checkin_result.png");

        home = HomeStart.launch();
        assertFalse(openCheckin(home).findViewById(R.id.btn_getfreedata).isClickable());
        // the phone's day changes (as after a check-in just before midnight); the server's 24 h have not passed
        PrefsStore.getInstance(app).putInt2("last_daily_checkin_day", 0);
        home = HomeStart.launch();
        assertNull(checkin(home, openCheckin(home)));
        assertEquals(50L * 1024 * 1024, PrefsStore.getInstance(app).getLong(account, 0));

        // The VPN screen's free data is the timed check-in: 5 MB for the first interval (600 s),
        // counted down on the row; once the phone's countdown has run, the service's interval has
        // not passed and it refuses.
        long granted = balance(app, home, -1) + (5L << 20);
        Thread.sleep(500);
        VpnActivity vpn = HomeStart.open(home, R.id.tv_home_function_vpn, VpnActivity.class);
        View freeData = vpn.findViewById(R.id.ll_vpn_get_free_data);
        Intent free = startedAfterTap(vpn, freeData);
        assertEquals("time_check", free.getStringExtra("free_data_entrance"));
        assertEquals(5f, free.getFloatExtra("free_data_number", 0), 0);
        assertEquals("MB", free.getStringExtra("free_data_unit"));
        assertEquals(granted, balance(app, vpn, granted));
        assertTrue(PrefsStore.getInstance(app).getString("cache_timingCheckin_rules", "").contains("\"interval\":600"));
        VpnGetDataResultActivity freePage = HomeStart.start(VpnGetDataResultActivity.class, free);
        HomeStart.idle(freePage, 3000);
        HomeStart.screenshot(freePage, "vpn_free_data_result.png");
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertFalse(freeData.isEnabled());
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertTrue(freeData.isEnabled());
        assertNull(startedAfterTap(vpn, freeData));
        assertEquals(granted, balance(app, vpn, -1));
        Thread.sleep(500);
        vpn = HomeStart.open(home, R.id.tv_home_function_vpn, VpnActivity.class);
        TextView left = (TextView) vpn.findViewById(R.id.tv_vpn_unused_data);
        for (int i = 0; i < 50 && !left.getText().toString().contains(SizeFormatter.formatSize(granted)); i++) {
            Thread.sleep(100);
            HomeStart.idle(vpn, 20);
        }
        assertEquals("Data left: " + SizeFormatter.formatSize(granted), left.getText().toString());

        Thread.sleep(500); // home drops taps within 500 ms of the last one
        CoinWallActivity wall = HomeStart.open(home, R.id.iv_vpn_title_coin, CoinWallActivity.class);
        HomeStart.screenshot(wall, "coin_wall.png");
        LinearLayout page = (LinearLayout) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Coins: 0", ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(4, page.getChildCount());

        // Billing answers unpaid; a test's award runs the app's award listener, whose order the VPN service books.
        long before = balance(app, wall, -1);
        CommodityInfo gigabyte = new CommodityInfo("flow_1g", 100, null);
        gigabyte.mTransIden = "offer-1";
        TokenCoinPlugin.award(gigabyte);
        assertEquals(before + (1L << 30), balance(app, wall, before + (1L << 30)));
    }

    /** The balance that the VPN service gives the app, asked until it is the expected one (or for 5 s). */
    private static long balance(Application app, Activity screen, long expected) throws Exception {
        final long[] balance = {-1};
        for (int i = 0; i < 50 && (balance[0] == -1 || expected != -1 && balance[0] != expected); i++) {
            VpnSdk.getLocalBalanceFlow(app, new TimeCallback() {
                @Override
                public void onSuccess(long value) {
                    balance[0] = value;
                }

                @Override
                public void onError(int code, String key, String msg, Exception e) {
                }
            });
            Thread.sleep(100);
            HomeStart.idle(screen, 20);
        }
        return balance[0];
    }

    /** Taps the view; returns the free-data result page that the answer opened, or null (after 3 s). */
    private static Intent startedAfterTap(Activity screen, View view) throws Exception {
        view.performClick();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (VpnGetDataResultActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
        }
        return null;
    }

    /** Taps the home's day check and waits for the check-in dialog. */
    private static Dialog openCheckin(IndexActivity home) throws Exception {
        Thread.sleep(500); // home drops taps within 500 ms of the last one
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.fl_day_check_container).performClick();
        Dialog dialog = before;
        for (int i = 0; i < 100 && (dialog == before || !(dialog instanceof AttendanceDialog)); i++) {
            Thread.sleep(50);
            HomeStart.idle(home, 20);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog != before && dialog instanceof AttendanceDialog);
        return dialog;
    }

    /** Taps the dialog's button; returns the result page that the check-in opened, or null. */
    private static Intent checkin(IndexActivity home, Dialog dialog) throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's own screens
        }
        dialog.findViewById(R.id.btn_getfreedata).performClick();
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            HomeStart.idle(home, 20);
        }
        assertFalse(dialog.isShowing());
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (VpnGetDataResultActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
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
