package com.jb.networkprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.go.news.NewsSDK;
import com.jb.networkprotector.function.floatad.FloatWindowService;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.service.RealTimeNetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import unnamed.InstallUtils;

/**
 * A second start on the data the first one stored: TheApplication.onCreate must set everything
 * up again (it once skipped all setup once the install marker was stored), and the home screen
 * and the services must still work.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {

    @Test
    public void secondStartOnStoredDataSetsUpAgain() {
        // Robolectric ran onCreate once before the test; the call below is the second start.
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
        // The first start stored the install marker, so the second start runs on stored data.
        assertTrue(InstallUtils.isInstalled(app));
        // Turned on so the second start must start the speed service.
        ConfigStore.getInstance(app).putBoolean("key_open_real_time_speed", true);
        ShadowApplication shadow = shadowOf(app);
        // Cleared so only services from the second onCreate are counted.
        shadow.clearStartedServices();

        app.onCreate();

        String started = "";
        // Drains the started-service queue into a space-separated list, which also serves as the
        // failure message.
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService()) {
            started += i.getComponent().getClassName() + " ";
        }
        assertTrue(started, started.contains(FloatWindowService.class.getName()));
        assertTrue(started, started.contains(RealTimeNetworkSpeedService.class.getName()));
        assertNotNull(NewsSDK.getContext());

        IndexActivity home = HomeStart.launch();
        assertTrue(home.findViewById(R.id.iv_home_main_ball).isShown());
        Robolectric.buildService(FloatWindowService.class,
                new Intent(app, FloatWindowService.class).putExtra("command", 1)).create().startCommand(0, 1).destroy();
        assertEquals(9, ConfigStore.getInstance(app).getInt("key_last_launch_version_code", 0));
    }
}
