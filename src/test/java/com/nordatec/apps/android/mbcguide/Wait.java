package com.nordatec.apps.android.mbcguide;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds, for work that a background thread posts back. */
final class Wait {
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
