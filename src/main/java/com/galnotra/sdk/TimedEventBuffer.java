/*
 * Bounded, time-limited history of input events tested against an EventPattern. Each recorded
 * event evicts the oldest when the buffer is full and is scheduled for removal after the timeout.
 * A match returns true and clears the history, so it fires once.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.util.Pair;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TimedEventBuffer<T extends InputEvent, S>
implements LifeCycle {
    protected EventPattern<T, S> matcher;
    protected Handler handler;
    protected long timeoutMs;
    protected Queue<Pair<T, S>> queue;

    public TimedEventBuffer(EventPattern<T, S> eventPattern, Handler handler, long timeoutMs, int capacity) {
        this.matcher = eventPattern;
        this.handler = handler;
        this.timeoutMs = timeoutMs;
        this.queue = new LinkedBlockingQueue<Pair<T, S>>(capacity);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    public boolean record(T event, S extra) {
        boolean matched = false;
        // Recording is skipped when there is no pattern, the pattern is empty, or a timeout is set
        // without a handler to run expiry.
        if (this.matcher != null && this.matcher.hasEvents() && (this.timeoutMs <= 0L || this.handler != null)) {
            Pair<T, S> pair = new Pair<T, S>(event, extra);
            // When the buffer is full, the oldest pair is dropped so the newest fits; with
            // capacity 16, the 17th event pushes out the first.
            if (!this.queue.offer(pair)) {
                this.queue.poll();
                this.queue.offer(pair);
            }
            if (this.timeoutMs > 0L) {
                // Drop the event again once the timeout has passed
                this.handler.postDelayed(new ExpiryRunnable(this, pair), this.timeoutMs);
            }
            // Matching runs on a copy, so removals by the handler thread cannot change the list in
            // the middle of a check.
            List<Pair<T, S>> snapshot = new ArrayList<Pair<T, S>>();
            snapshot.addAll(this.queue);
            if (this.matcher.matches(snapshot)) {
                this.queue.clear();
                matched = true;
            }
        }
        return matched;
    }
}
