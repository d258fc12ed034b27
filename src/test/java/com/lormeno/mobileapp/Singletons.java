package com.lormeno.mobileapp;

import com.lormeno.mobileapp.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Drops the app's singletons (field sInstance) so each Robolectric test gets fresh ones on its own app;
 * the database manager is set up again on it, as the content providers do at the app's start.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                // The field is static, so the object argument is null; setting it to null makes
                // the next getInstance build a new one.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A class without an sInstance field fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        // Only when DatabaseManager is among the reset classes is it set up again, on the current
        // test's application.
        if (Arrays.asList(classes).contains(DatabaseManager.class)) {
            DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
        }
    }
}
