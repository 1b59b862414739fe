package com.rennetec.library;

import java.io.Serializable;
import java.util.UUID;

/**
 * An event whose action waits: it fires at the time its delay (and delay schedule) gives.
 */
public class DelayedEvent implements Serializable {
    private final Event event;
    private final UUID uuid;
    private final int transition;
    private final ProximityObject object;
    private final long fireTime;

    public DelayedEvent(long time, Event event, UUID uuid, int transition, ProximityObject object) {
        this.event = event;
        this.uuid = uuid != null ? uuid : UUID.randomUUID();
        this.transition = transition;
        this.object = object;
        this.fireTime = event.calculateDelayedDate(time);
    }

    Event getEvent() {
        return event;
    }

    UUID getUuid() {
        return uuid;
    }

    int getTransition() {
        return transition;
    }

    ProximityObject getObject() {
        return object;
    }

    /**
     * @return when the event fires, or -1 when it is dropped (outside its delay schedule).
     */
    long getFireTime() {
        return fireTime;
    }
}
