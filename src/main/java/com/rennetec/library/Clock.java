package com.rennetec.library;

/**
 * A clock read once per step: tick() takes the time, now() returns the time taken.
 */
public class Clock {
    private long time = System.currentTimeMillis();

    public void tick() {
        time = System.currentTimeMillis();
    }

    public long now() {
        return time;
    }
}
