package com.jb.networkprotector.homex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the start: Android creates TheApplication, then the launcher activity with
 * the launcher intent. Saves a screenshot of the home screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void startShowsHomeWithHeadViewAndFunctionPanel() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TheApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IndexActivity.class.getName());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();

        View head = activity.findViewById(R.id.index_home_head);
        View panel = activity.findViewById(R.id.index_function_container);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(activity.findViewById(R.id.iv_home_main_ball).isShown());
        assertTrue(activity.findViewById(R.id.tv_home_function_detect).isShown());
        screenshot(activity, "home.png");

        activity.findViewById(R.id.ib_home).performClick();
        // The drawer slides in while frames are drawn.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            screenshot(activity, null);
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dl_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        screenshot(activity, "home_drawer.png");
    }

    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (name == null) {
            return;
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
