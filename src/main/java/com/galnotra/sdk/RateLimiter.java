/*
 * Process-wide limiter that admits one action per 60-second window, timed with elapsedRealtime,
 * which keeps counting through sleep and ignores wall-clock changes. The single instance is built
 * with double-checked locking on a volatile field.
 */
package com.galnotra.sdk;

import android.os.SystemClock;

public class RateLimiter {
    private static final long INTERVAL_MS = 60000L;

    private volatile static RateLimiter instance = null;

    private volatile long nextAllowedTime = 0;

    public static RateLimiter getInstance() {
        if (instance == null) {
            synchronized (RateLimiter.class) {
                if (instance == null) {
                    instance = new RateLimiter();
                }
            }
        }
        return instance;
    }

    private RateLimiter() {
    }

    /**
     * Positive while blocked. tryAcquire needs the time strictly past nextAllowedTime, so at
     * exactly zero it still fails; only a negative value means the next call passes.
     */
    public long getRemainingMillis() {
        return nextAllowedTime - SystemClock.elapsedRealtime();
    }

    public boolean tryAcquire() {
        long curTime = SystemClock.elapsedRealtime();
        boolean allowed = false;
        // Example: a first call at 5000 ms passes (5000 > 0) and blocks until 65000; a call at
        // 65000 fails and one at 65001 passes.
        if (curTime > nextAllowedTime) {
            allowed = true;
            nextAllowedTime = curTime + INTERVAL_MS;
        }
        return allowed;
    }
}
