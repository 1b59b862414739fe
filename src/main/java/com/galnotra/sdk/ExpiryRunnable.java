/*
 * Removes one recorded event pair from its buffer's queue after the timeout; if the pair was
 * already evicted or cleared, remove simply finds nothing.
 */
package com.galnotra.sdk;

import android.util.Pair;

class ExpiryRunnable
implements Runnable {
    final TimedEventBuffer buffer;
    final Pair pair;

    ExpiryRunnable(TimedEventBuffer buffer, Pair pair) {
        this.buffer = buffer;
        this.pair = pair;
    }

    @Override
    public void run() {
        this.buffer.queue.remove(this.pair);
    }
}
