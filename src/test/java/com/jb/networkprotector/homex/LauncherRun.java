package com.jb.networkprotector.homex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: Android creates TheApplication, then the launcher activity with
 * the launcher intent. Saves screenshots of the home screen under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void startShowsHomeWithHeadViewAndFunctionPanel() throws Exception {
        // Robolectric must have created the app's own application class, as Android does on a cold
        // start, before the launcher activity is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TheApplication);
        IndexActivity activity = HomeStart.launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.index_home_head).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.index_function_container).getVisibility());
        assertTrue(activity.findViewById(R.id.iv_home_main_ball).isShown());
        assertTrue(activity.findViewById(R.id.tv_home_function_detect).isShown());
        HomeStart.screenshot(activity, "home.png");

        // The home button opens the drawer. isDrawerOpen turns true only once the slide has
        // settled, so the 800 ms of idling comes first.
        activity.findViewById(R.id.ib_home).performClick();
        HomeStart.idle(activity, 800);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dl_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        HomeStart.screenshot(activity, "home_drawer.png");
    }
}
