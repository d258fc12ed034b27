package com.lormeno.mobileapp;

import java.lang.reflect.Field;

/** Drops the app's singletons (field sInstance) so each Robolectric test gets fresh ones on its own app. */
public final class Singletons {

    private Singletons() {
    }

    public static void reset(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
