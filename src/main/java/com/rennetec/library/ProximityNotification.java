package com.rennetec.library;

import java.io.Serializable;
import java.util.UUID;

/**
 * An event that fired for an object: what ProximityActivity reports to the server and whose action it runs.
 */
public class ProximityNotification implements Serializable {
    private final Event event;
    private final ProximityObject proximityObject;
    private final UUID uuid;
    private final int state;

    public ProximityNotification(Event event, ProximityObject proximityObject, UUID uuid, int state) {
        this.event = event;
        this.proximityObject = proximityObject;
        this.uuid = uuid;
        this.state = state;
    }

    public Event getEvent() {
        return event;
    }

    public ProximityObject getProximityObject() {
        return proximityObject;
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getState() {
        return state;
    }
}
