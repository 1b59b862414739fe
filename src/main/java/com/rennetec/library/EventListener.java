package com.rennetec.library;

/**
 * Receives the events of proximity objects: reports them and runs their actions.
 */
public interface EventListener {
    void handleEvent(int objectId, String uuid, int objectType, int eventId);

    void processAction(String state, Object object, Action action);
}
