package com.jb.networkprotector;

import com.jb.networkprotector.manager.AppServices;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * The host's part of the start, run by Robolectric before it creates the application: brings up
 * the stand-in servers (stubs/standin) and points the app's server settings at them.
 * Under Robolectric each test has a new application and files, as a new process on a device.
 */
public class HostStart implements TestEnvironmentLifecyclePlugin {

    /**
     * Runs before each test's application is created, so the servers are up before
     * TheApplication.onCreate.
     */
    @Override
    public void onSetupApplicationState() {
        try {
            StandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
        try {
            // Each test is a new process on Android: the app's process-wide services start afresh.
            Field services = AppServices.class.getDeclaredField("instance");
            services.setAccessible(true);
            // Clears the static singleton so this test's application builds a new one. The field
            // name must stay "instance".
            services.set(null, null);
            // The start registers these; the configuration's update reaches them in every test.
            allowAnonymousSubscribers(TheApplication.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ART lets EventBus call a public @Subscribe method of an anonymous class; the JVM doesn't.
     * Puts those methods of the outer class's anonymous classes, made accessible, into EventBus's
     * method cache before they are registered.
     */
    @SuppressWarnings("unchecked")
    public static void allowAnonymousSubscribers(Class<?>... outers) throws ReflectiveOperationException {
        // The private static cache EventBus consults before scanning a class; an EventBus without
        // this field fails here with NoSuchFieldException.
        Field cacheField = Class.forName("org.greenrobot.eventbus.SubscriberMethodFinder").getDeclaredField("METHOD_CACHE");
        cacheField.setAccessible(true);
        Map<Class<?>, List<SubscriberMethod>> cache = (Map<Class<?>, List<SubscriberMethod>>) cacheField.get(null);
        for (Class<?> outer : outers) {
            // Anonymous classes have the binary names Outer$1, Outer$2 and so on. Numbers 1 to 59
            // are tried, gaps are skipped, and higher numbers are missed.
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
                    // Bridge methods are skipped so each @Subscribe method is cached once.
                    if (s != null && !m.isBridge()) {
                        m.setAccessible(true);
                        // The first parameter type is the event type; EventBus subscriber methods
                        // take exactly one.
                        methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], s.threadMode(), s.priority(), s.sticky()));
                    }
                }
                // Classes without subscribers are not cached and keep EventBus's own lookup.
                if (!methods.isEmpty()) {
                    // With this entry present, register uses these accessible methods instead of
                    // scanning the class.
                    cache.put(type, methods);
                }
            }
        }
    }

    /** The same for the subscribers already registered with EventBus's default bus. */
    @SuppressWarnings("unchecked")
    public static void allowRegisteredSubscribers() throws ReflectiveOperationException {
        Field byType = EventBus.class.getDeclaredField("subscriptionsByEventType");
        byType.setAccessible(true);
        Field method = SubscriberMethod.class.getDeclaredField("method");
        method.setAccessible(true);
        // Covers only subscribers registered by now; later registrations are not touched.
        for (List<?> subs : ((Map<Class<?>, List<?>>) byType.get(EventBus.getDefault())).values()) {
            for (Object s : subs) {
                // Each Subscription keeps its SubscriberMethod in the field subscriberMethod.
                Field m = s.getClass().getDeclaredField("subscriberMethod");
                m.setAccessible(true);
                ((Method) method.get(m.get(s))).setAccessible(true);
            }
        }
    }
}
