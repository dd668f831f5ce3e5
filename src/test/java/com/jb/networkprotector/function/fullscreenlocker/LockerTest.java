package com.jb.networkprotector.function.fullscreenlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jb.networkprotector.AppPaths;
import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.abtest.ABTest;
import com.jb.networkprotector.function.fakefullscreen.FakeFullScreenActivity;
import com.jb.networkprotector.function.fakefullscreen.FakeFullScreenManager;
import com.jb.networkprotector.function.wallpaper.activity.LockerSettingActivity;
import com.jb.networkprotector.function.wallpaper.activity.WallpaperActivity;
import com.jb.networkprotector.function.wallpaper.activity.WallpaperSettingActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A wallpaper downloaded from the stand-in and chosen through the locker settings, and the locker with clock and battery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The wallpaper test first: AppPaths keeps the external storage directory of the test that loads it,
// and Robolectric gives each test another one.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LockerTest {

    @Test
    public void chosenWallpaperAndLockerWithClockAndBattery() throws Exception {
        WifiDetectTest.connectWifi("HomeNet");
        HomeStart.launch();
        ABTest.getInstance().init("a", false);

        LockerSettingActivity setting = HomeStart.start(LockerSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockerSettingActivity.class));
        HomeStart.screenshot(setting, "locker_setting.png");
        setting.findViewById(R.id.tv_wallpaper_setting).performClick();
        WallpaperSettingActivity display = HomeStart.start(WallpaperSettingActivity.class, shadowOf(setting).getNextStartedActivity());
        HomeStart.screenshot(display, "wallpaper_setting.png");
        display.findViewById(R.id.ll_customize_wallpaper).performClick();
        WallpaperActivity chooser = HomeStart.start(WallpaperActivity.class, shadowOf(display).getNextStartedActivity());
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.rv_wallpaper_container);
        assertEquals(7, grid.getAdapter().getItemCount());
        File preview = new File(AppPaths.wallpaperDir, "nCuzZcl3.jpg");
        File wallpaper = new File(AppPaths.wallpaperDir, "wi14JFy2.jpg");
        // The preview file must exist before the first click.
        awaitFile(chooser, preview);
        HomeStart.screenshot(chooser, "wallpaper.png");
        // The first click on row 1 downloads the wallpaper. Only once the file exists does the
        // second click choose it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitFile(chooser, wallpaper);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(wallpaper.getAbsolutePath(), ConfigStore.getInstance(TheApplication.getAppContext())
                .getString("key_chosen_wallpaper_path", ""));
        HomeStart.screenshot(chooser, "wallpaper_chosen.png");

        // Sticky, so the locker's receiver, registered later, still gets it. Level 45 of scale 100
        // shows as "45%".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        NewLockerActivity.start(TheApplication.getAppContext());
        // The locker is started through the application context, so its intent is read from the
        // application's queue.
        NewLockerActivity locker = HomeStart.start(NewLockerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HomeStart.idle(locker, 500);
        HomeStart.screenshot(locker, "locker.png");
        // Two digits each for hours and minutes.
        assertTrue(((TextView) locker.findViewById(R.id.dc_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("45%", ((TextView) locker.findViewById(R.id.tv_battery)).getText().toString());
        // Moving to page 0 finishes the locker.
        locker.viewPager.setCurrentItem(0, false);
        HomeStart.idle(locker, 100);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void fakeFullScreenShowsLoadedAd() throws Exception {
        HomeStart.launch();
        FakeFullScreenManager manager = FakeFullScreenManager.getInstance();
        HostStart.allowRegisteredSubscribers();
        manager.showAd(true, 113);
        HomeStart.idle(HomeStart.launch(), 500);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FakeFullScreenActivity.class.getName(), start.getComponent().getClassName());
        FakeFullScreenActivity screen = HomeStart.start(FakeFullScreenActivity.class, start);
        HomeStart.idle(screen, 500);
        HomeStart.screenshot(screen, "fake_full_screen.png");
        assertTrue(((TextView) screen.findViewById(R.id.dc_time)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    /** Lets the download of the file from the stand-in finish and its row be bound again. */
    private static void awaitFile(Activity activity, File file) throws Exception {
        // Up to 100 rounds of 50 ms sleep and 20 ms idle, about 7 s.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
            HomeStart.idle(activity, 20);
        }
        // The file can exist before its row is bound again, so a further wait follows.
        Thread.sleep(200);
        HomeStart.idle(activity, 100);
        // The file must exist and not be empty.
        assertTrue(file.getName(), file.length() > 0);
    }
}
