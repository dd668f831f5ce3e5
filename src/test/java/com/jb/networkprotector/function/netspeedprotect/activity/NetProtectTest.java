package com.jb.networkprotector.function.netspeedprotect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.widget.ListView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.netspeedprotect.service.NetProtectService;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.ProtectLogBean;

/** Net speed protect lists the running apps, switches protection on, stops a background app that
 * downloads past the threshold for the alert window and shows it in the log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The protector reads the time through System.currentTimeMillis: instrumented, that is Robolectric's clock.
@Config(shadows = NetProtectTest.DownloadShadow.class, instrumentedPackages = "unnamed.NetSpeedProtector")
public class NetProtectTest {

    /**
     * Shared by the installed package and the traffic shadow; the two must match.
     */
    private static final int VIDEO_UID = 10123;

    @Test
    public void stopsBackgroundDownloadAndLogsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.uid = VIDEO_UID;
        video.applicationInfo.nonLocalizedLabel = "Video";
        video.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        video.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(video);
        // A running service of the video app makes it show in the list of running apps.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(video.packageName, "com.example.video.Player");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));

        IndexActivity home = HomeStart.launch();
        NetProtectActivity protect = HomeStart.open(home, R.id.index_slide_fun_net_protect, NetProtectActivity.class);
        ListView list = (ListView) protect.findViewById(R.id.activity_net_protect_list);
        // Up to 40 rounds of 50 ms sleep and 100 ms idle.
        for (int i = 0; i < 40 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, list.getAdapter().getCount()); // the app and the footer with the buttons
        HomeStart.screenshot(protect, "net_protect.png");

        protect.findViewById(R.id.activity_net_protect_enable).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(ConfigStore.getInstance(app).getBoolean("key_protect_net_enable", false));
        Intent service = shadowOf(app).getNextStartedService();
        while (!NetProtectService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        HomeStart.screenshot(protect, "net_protect_on.png");

        // The user goes on with the protector on top while the video app downloads in the background.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // With the protector as the top task, the video app counts as running in the background.
        top.topActivity = protect.getComponentName();
        shadowOf(am).setTasks(Collections.singletonList(top));
        NetProtectService started = Robolectric.buildService(NetProtectService.class, service).create().get();
        // Its scans run on a real-time executor every 60 s; they go on under the test's clock instead.
        Object protector = ReflectionHelpers.getField(started, "protector");
        ExecutorService realTime = ReflectionHelpers.getField(protector, "executor");
        // The real executor must stop before the clock takes over; otherwise two schedulers would
        // run scans.
        realTime.shutdownNow();
        assertTrue(realTime.awaitTermination(5, TimeUnit.SECONDS));
        TestClock clock = new TestClock();
        ReflectionHelpers.setField(protector, "executor", clock);
        // Initial delay 0 means the first scan runs at the start of the first pass. The
        // protector's future is replaced too, so it refers to the clock's scan.
        ReflectionHelpers.setField(protector, "scanFuture", clock.scheduleWithFixedDelay(
                (Runnable) ReflectionHelpers.getField(protector, "scanTask"), 0, 60, TimeUnit.SECONDS));
        clock.pass(69); // the 60 s scan raises the alert; it has not lasted its 10 s window yet
        assertNull(shadowOf(am).getBackgroundPackage());
        // 69 + 6 = 75 s, past the 70 s end of the alert window opened by the 60 s scan.
        clock.pass(6);
        assertEquals(video.packageName, shadowOf(am).getBackgroundPackage());

        ProtectLogActivity log = HomeStart.open(protect, R.id.activity_net_protect_view_log, ProtectLogActivity.class);
        ListView logs = (ListView) log.findViewById(R.id.listview_match_content_list);
        assertEquals(1, logs.getAdapter().getCount());
        assertEquals(video.packageName, ((ProtectLogBean) logs.getAdapter().getItem(0)).packageName);
        HomeStart.screenshot(log, "net_protect_log.png");
    }

    /** The video app downloads 3 MB a second on Robolectric's clock; Robolectric has no per-uid counters. */
    @Implements(TrafficStats.class)
    public static class DownloadShadow extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            // 3 × 1024 × 1024 bytes per second of uptime. Multiplying before dividing keeps
            // millisecond precision: at 60,000 ms this gives 188,743,680 bytes. -1 is
            // TrafficStats.UNSUPPORTED for every other uid.
            return uid == VIDEO_UID ? 3L * 1024 * 1024 * SystemClock.uptimeMillis() / 1000 : -1;
        }
    }

    /** The protector's scheduler on Robolectric's clock: due scans run on the test thread as time passes. */
    static final class TestClock extends AbstractExecutorService implements ScheduledExecutorService {
        /**
         * Only the test thread touches the list, so it takes no lock.
         */
        private final List<Scan> scans = new ArrayList<>();

        /**
         * A repeating scan. runAndReset leaves it ready to run again, and a cancelled one is
         * skipped.
         */
        private static final class Scan extends FutureTask<Void> implements ScheduledFuture<Void> {
            long due;
            final long delay;

            Scan(Runnable task, long due, long delay) {
                super(task, null);
                this.due = due;
                this.delay = delay;
            }

            void runOnce() {
                runAndReset();
                // Fixed delay: the next run is counted from when this one ends, on Robolectric's
                // clock.
                due = SystemClock.uptimeMillis() + delay;
            }

            @Override
            public long getDelay(TimeUnit unit) {
                // Goes to zero or below once the scan is due.
                return unit.convert(due - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
            }

            @Override
            public int compareTo(Delayed other) {
                return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
            }
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initial, long delay, TimeUnit unit) {
            // For example, initial 0 and delay 60 s make the first scan due now and the next
            // 60,000 ms after each run.
            Scan scan = new Scan(task, SystemClock.uptimeMillis() + unit.toMillis(initial), unit.toMillis(delay));
            scans.add(scan);
            return scan;
        }

        /** Lets the seconds pass on the main looper, running each scan when it falls due. */
        void pass(int seconds) {
            long end = SystemClock.uptimeMillis() + seconds * 1000L;
            // Each round picks the earliest scan due by the end. On a tie, the one added first
            // wins, since the comparison is strict.
            for (Scan next = null; ; next = null) {
                for (Scan scan : scans) {
                    if (!scan.isCancelled() && scan.due <= end && (next == null || scan.due < next.due)) {
                        next = scan;
                    }
                }
                if (next == null) {
                    break;
                }
                // Idling up to the due time first lets main-looper work posted before it run in
                // order.
                ShadowLooper.idleMainLooper(next.due - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
                next.runOnce();
            }
            // Idles the rest of the span, so the clock always ends at the requested time.
            ShadowLooper.idleMainLooper(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * Only scheduleWithFixedDelay is supported; any other scheduling call fails at once.
         */
        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initial, long period, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void execute(Runnable command) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            scans.clear();
        }

        /**
         * Dropping the scans is all that shutdown does here; isShutdown and isTerminated stay
         * false.
         */
        @Override
        public List<Runnable> shutdownNow() {
            scans.clear();
            return new ArrayList<>();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }
}
