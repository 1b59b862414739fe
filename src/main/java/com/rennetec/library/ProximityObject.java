package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the objects the library watches: Beacon, Fence, WifiNetwork and ServerTag.
 *
 * The subclasses implement each job under one of several names (Beacon: getEvent/addEvent/replaceEvent/
 * addTag/setLastSeenTime; WifiNetwork and ServerTag: buildEvent/storeEvent/updateEvent/addSeenTag/setTimestamp;
 * Fence: createEvent/storeEvent/replaceEvent/addTag/setLastFixTime). Each first name below hands on to the
 * next one, so callers can use the first name (getEvent, addEvent, replaceEvent, addTag, getTags, clearTags,
 * setLastSeenTime, getLastSeenTime) on any object.
 */
public abstract class ProximityObject implements Serializable {

    public abstract int getId();

    public abstract String getName();

    public abstract String getVisitID();

    abstract void generateVisitId();

    abstract String getTtlMinutes();

    protected abstract void resetEvents(EventType eventType);

    // Event selection.
    protected Event getEvent(Context context, EventType eventType) {
        return buildEvent(context, eventType);
    }

    protected Event buildEvent(Context context, EventType eventType) {
        return createEvent(context, eventType);
    }

    protected Event createEvent(Context context, EventType eventType) {
        return null;
    }

    // Adding events.
    protected void addEvent(EventType eventType, Event event) {
        storeEvent(eventType, event);
    }

    protected void storeEvent(EventType eventType, Event event) {
    }

    // Replacing events.
    protected boolean replaceEvent(EventType eventType, Event event) {
        return updateEvent(eventType, event);
    }

    protected boolean updateEvent(EventType eventType, Event event) {
        return false;
    }

    // Tags.
    void addTag(String tag) {
        addSeenTag(tag);
    }

    void addSeenTag(String tag) {
    }

    ArrayList<String> getTags() {
        return getSeenTags();
    }

    ArrayList<String> getSeenTags() {
        return new ArrayList<String>();
    }

    void clearTags() {
        clearSeenTags();
    }

    void clearSeenTags() {
    }

    // Visit times.
    protected void setLastSeenTime(long time) {
        setTimestamp(time);
    }

    void setTimestamp(long time) {
        setLastFixTime(time);
    }

    void setLastFixTime(long time) {
    }

    protected long getLastSeenTime() {
        return getTimestamp();
    }

    long getTimestamp() {
        return getLastFixTime();
    }

    protected long getLastFixTime() {
        return 0;
    }
}
