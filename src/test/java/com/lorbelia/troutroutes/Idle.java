/*
 * Waits for a condition by repeatedly draining the paused main looper, testing the condition and
 * sleeping 5 ms, so work from both the main thread and background threads can land.
 */
package com.lorbelia.troutroutes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Idles the paused main looper, with short sleeps for real background threads, until cond holds. */
public final class Idle {
    private Idle() {}

    public static boolean until(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested before the deadline check, so a change that lands in the
            // last round still counts.
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void forMillis(long ms) {
        // A condition that never holds turns until into a plain wait of ms milliseconds that keeps
        // running main-looper tasks.
        until(() -> false, ms);
    }
}
