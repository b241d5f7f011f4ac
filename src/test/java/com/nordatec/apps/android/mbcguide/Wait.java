package com.nordatec.apps.android.mbcguide;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Lets time pass on the main looper until a condition holds, for work that a background thread posts back. */
final class Wait {
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            step();
        }
    }

    /**
     * Runs what is due on the main looper, at most 500 tasks: the featured list of the older home
     * screen scrolls by a task that posts itself again at once, so the looper is never idle.
     */
    static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }
}
