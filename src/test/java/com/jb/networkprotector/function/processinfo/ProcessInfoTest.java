package com.jb.networkprotector.function.processinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The process list shows a running installed app and its details dialog opens on a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProcessInfoTest.MemoryShadow.class)
public class ProcessInfoTest {

    /** Robolectric has no per-process memory; give every process 2 MB of dalvik dirty pages. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Debug.MemoryInfo counts in kB, so 2048 is 2 MB; the one entry is returned whatever
            // pids are asked for.
            info.dalvikPrivateDirty = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void listsRunningAppAndOpensDetails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // sourceDir must name a real file; 4096 zero bytes give the APK a size.
        File apk = File.createTempFile("chat", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.chat";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // Process name and uid match the service below, which ties the running process to this
        // package.
        pkg.applicationInfo.processName = pkg.packageName;
        pkg.applicationInfo.uid = 10050;
        pkg.applicationInfo.nonLocalizedLabel = "Chat";
        pkg.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = 4321;
        service.uid = 10050;
        service.process = pkg.packageName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(service));

        ProcessInfoActivity activity = HomeStart.open(HomeStart.launch(), R.id.index_slide_fun_cpu_info,
                ProcessInfoActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lv_process_info);
        // Rows load off the main thread; wait up to 100 rounds of a 50 ms sleep plus a 20 ms idle
        // for Chat and at least one more row after the headers.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2 + list.getHeaderViewsCount()); i++) {
            Thread.sleep(50);
            HomeStart.idle(activity, 20);
        }
        HomeStart.screenshot(activity, "process_info.png");
        // Header rows come first, so the first app sits at the header count.
        int first = list.getHeaderViewsCount();
        assertEquals("Chat", ((ProcessInfo) list.getAdapter().getItem(first)).appName);
        // The row after Chat is a system app, so the list holds more than the installed package.
        assertTrue(((ProcessInfo) list.getAdapter().getItem(first + 1)).systemApp);

        // Click the Chat row, with position and id both set to its index.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        // The details dialog opens asynchronously; poll for it the same way.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            HomeStart.idle(activity, 20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProcessDetailDialog && dialog.isShowing());
        assertEquals("Chat", ((TextView) dialog.findViewById(R.id.process_info_detail_dialog_name)).getText().toString());
        HomeStart.screenshot(activity, "process_info_dialog.png");
    }
}
