/*
 * Abstract matcher holding an ordered list of expected input-event pairs; subclasses decide in
 * matches whether a recorded list fits that pattern.
 */
package com.galnotra.sdk;

import android.util.Pair;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class EventPattern<T extends InputEvent, S> {
    protected final List<Pair<T, S>> events = new ArrayList<Pair<T, S>>();

    public EventPattern(Pair<T, S> ... pairs) {
        // A null or empty varargs leaves the list empty, so hasEvents returns false and
        // TimedEventBuffer then ignores every event.
        if (pairs == null || pairs.length <= 0) {
            return;
        }
        int index = 0;
        int length = pairs.length;
        while (index < length) {
            this.events.add(pairs[index]);
            ++index;
        }
    }

    public boolean hasEvents() {
        return !this.events.isEmpty();
    }

    public abstract boolean matches(List<Pair<T, S>> recorded);
}
