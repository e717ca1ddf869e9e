package com.weldeno.util;

/**
 * start() marks the beginning of a phase; await() sleeps until the phase has lasted the given
 * time.
 */
public class DelayTimer {
    private final long minMillis;
    private long startTime;

    public DelayTimer(long minMillis) {
        this.minMillis = minMillis;
    }

    public void start() {
        startTime = System.nanoTime() / 1000000L;
    }

    public void await() {
        long left = minMillis - (System.nanoTime() / 1000000L - startTime);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
