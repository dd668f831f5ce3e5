package com.jb.networkprotector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jb.networkprotector.homex.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the app as Android does and opens screens from the home screen as a user
 * does, by tapping a view and starting the activity that the tap asks for.
 */
public final class HomeStart {

    private HomeStart() {
    }

    /** The launcher activity, created with the launcher intent. */
    public static IndexActivity launch() {
        // Action MAIN with category LAUNCHER, as the launcher sends it, because the activity may
        // read them.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IndexActivity.class.getName());
        // setup runs create, start, postCreate, resume and visible.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
        // Runs work posted during setup before the test looks at the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the view and starts the activity of the expected class that the tap asked for. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A tap may start several activities; those of other classes are skipped, and null means
        // none matched.
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no " + expected.getSimpleName() + " started", intent);
        return start(expected, intent);
    }

    /** Starts an activity with the given intent through its whole setup. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early when the intent targets another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets time pass on the main thread while frames are drawn, so animations run. */
    public static void idle(Activity activity, long millis) throws Exception {
        // Steps of 20 ms, each drawing a frame, so millis is rounded up to a multiple of 20.
        for (long done = 0; done < millis; done += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            screenshot(activity, null);
        }
    }

    /** Draws the activity's window; saves it as target/screenshots/NAME when a name is given. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080x1920 layout makes screenshots comparable. The layout also resizes the
        // window, which is why tab() turns the pager at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (name == null) {
            return;
        }
        // Relative to the working directory of the test run.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
