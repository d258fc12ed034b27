package com.lormeno.mobileapp;

import java.lang.reflect.Field;

/** Drops the app singletons (their "sInstance") that hold the Context of an earlier test. */
public final class SingletonReset {
    private SingletonReset() {
    }

    public static void reset(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
