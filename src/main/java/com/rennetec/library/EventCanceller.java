package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the delayed events until they are due; they can all be cancelled.
 */
public class EventCanceller {
    private static EventCanceller instance;

    private final List<DelayedEvent> pending = new ArrayList<DelayedEvent>();

    public static synchronized EventCanceller getInstance(Context context) {
        if (instance == null) {
            instance = new EventCanceller();
        }
        return instance;
    }

    public synchronized void schedule(Context context, DelayedEvent delayedEvent) {
        if (delayedEvent.getFireTime() < 0) {
            if (ProximityConfig.debugEnabled)
                Log.i("ProximitySDK", "EventCanceller: event " + delayedEvent.getEvent().getId() + " dropped, not in its schedule");
            return;
        }
        pending.add(delayedEvent);
    }

    public synchronized void cancelAll(Context context) {
        pending.clear();
    }

    /**
     * Removes and returns the delayed events due at the given time.
     */
    synchronized List<DelayedEvent> takeDue(long now) {
        List<DelayedEvent> due = new ArrayList<DelayedEvent>();
        for (Iterator<DelayedEvent> it = pending.iterator(); it.hasNext(); ) {
            DelayedEvent delayedEvent = it.next();
            if (delayedEvent.getFireTime() <= now) {
                due.add(delayedEvent);
                it.remove();
            }
        }
        return due;
    }
}
