package com.velvivia.senseye;

import androidx.core.content.FileProvider;

import com.velvivia.senseye.cache.database.ArchDatabaseHelper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * Robolectric starts this subclass in place of WiBeeeApplication (its "Test" + application name
 * rule), so every test runs the app's own start-up. A process runs that start-up once, but
 * Robolectric runs it once per test in one JVM: after each test this drops what it leaves in
 * static fields, the default event bus (installDefaultEventBus refuses a second one) and the
 * cache database helper (its database is closed with the test).
 */
public class TestWiBeeeApplication extends WiBeeeApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        // A background thread left running by an earlier test may have made a default bus since.
        try {
            setStatic(EventBus.class, "defaultInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(ArchDatabaseHelper.class, "helper", null);
            Field counter = ArchDatabaseHelper.class.getDeclaredField("usageCounter");
            counter.setAccessible(true);
            ((AtomicInteger) counter.get(null)).set(0);
            // FileProvider keeps each authority's roots, which are the test's own temporary folders.
            setStatic(FileProvider.class, "sCache", new HashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
