package com.jb.networkprotector.function.networkoptimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.AppCacheScanner;
import com.jb.networkprotector.homex.IndexActivity;
import com.jb.networkprotector.homex.IndexBoostActivity;
import com.jb.networkprotector.newwifidetect.wifidetecttogether.WifiDetectTest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 2: the home ball boosts the running apps on WiFi and opens the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoostTest {

    @Test
    public void homeBallBoostsRunningAppsAndShowsResult() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiDetectTest.connectWifi("HomeNet");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "org.example.chat";
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(app.getPackageManager()).installPackage(chat);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(chat.packageName, "org.example.chat.SyncService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        AppCacheScanner.getInstance().scanRunningApps();
        for (int i = 0; i < 100 && AppCacheScanner.getInstance().getRunningAppCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, AppCacheScanner.getInstance().getRunningAppCount());

        allowAnonymousSubscribers(BoostResultActivity.class);
        IndexActivity home = HomeStart.launch();
        ShadowChoreographer.setPaused(true);
        IndexBoostActivity boost = HomeStart.open(home, R.id.iv_home_main_ball, IndexBoostActivity.class);
        HomeStart.idle(boost, 1000);
        assertTrue(boost.findViewById(R.id.index_boost_tv_count).getAlpha() > 0);
        HomeStart.screenshot(boost, "boost_anim.png");
        HomeStart.idle(boost, 2500);
        Intent next = WifiDetectTest.awaitStart(boost, BoostResultActivity.class, 0);
        assertEquals(1, next.getIntExtra("killed_app_count", -1));
        assertTrue(boost.isFinishing());

        BoostResultActivity result = HomeStart.start(BoostResultActivity.class, next);
        HomeStart.idle(result, 900);
        assertEquals("3%", ((TextView) result.findViewById(R.id.tv_boost_value)).getText().toString());
        assertEquals(" 1 apps stopped", ((TextView) result.findViewById(R.id.tv_result_content)).getText().toString());
        HomeStart.screenshot(result, "boost_result.png");
    }

    /**
     * ART lets EventBus call a public @Subscribe method of an anonymous class; the JVM doesn't.
     * Puts those methods, made accessible, into EventBus's method cache.
     */
    @SuppressWarnings("unchecked")
    public static void allowAnonymousSubscribers(Class<?> outer) throws Exception {
        Field cacheField = Class.forName("org.greenrobot.eventbus.SubscriberMethodFinder").getDeclaredField("METHOD_CACHE");
        cacheField.setAccessible(true);
        Map<Class<?>, List<SubscriberMethod>> cache = (Map<Class<?>, List<SubscriberMethod>>) cacheField.get(null);
        for (int i = 1; i < 60; i++) {
            Class<?> type;
            try {
                type = Class.forName(outer.getName() + "$" + i);
            } catch (ClassNotFoundException e) {
                continue;
            }
            List<SubscriberMethod> methods = new ArrayList<>();
            for (Method m : type.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s != null && !m.isBridge()) {
                    m.setAccessible(true);
                    methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], s.threadMode(), s.priority(), s.sticky()));
                }
            }
            if (!methods.isEmpty()) {
                cache.put(type, methods);
            }
        }
    }
}
