/*
 * Holds one server-defined tag: its code string, its numeric type, typed action attributes, extra
 * name/value properties and the enter events attached to it. The ProximityObject event overrides
 * handle only ENTER_EVENT, which uses the single events list. They store events by an id-based
 * upsert, replace them in place on update, and pick one through EventManager.selectEvent when
 * building. getTitle and getActionObject read the action attributes that match the tag's current
 * type, so a later setType changes which attributes they see. The creation time fixed in the
 * constructor, together with the TTL string or EventManager's default timeout, decides isExpired.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Structure for server tags.
 */
public class ServerTag extends ProximityObject implements Serializable {
    /**
     * Stays 0 until setId is called; getId and the "id" entry of getTagProperties both read it.
     */
    private int tagId;
    private String uniqueChars;
    /**
     * Selects which action attributes getActionObject and getTitle use; getTitle knows types 0
     * through 14 and yields "" for any other value.
     */
    private int type;

    /**
     * Holds attributes of every type; filtering by type happens only when they are read.
     */
    private List<TagAttribute> actions = new ArrayList<TagAttribute>();
    private List<Event> events = new ArrayList<Event>();

    /**
     * Touched only inside synchronized(this) blocks, in addSeenTag, getSeenTags and clearSeenTags.
     */
    private List<String> seenTags = new ArrayList<>();
    private List<NameValuePair> properties = new ArrayList<NameValuePair>();

    /**
     * Set once, in milliseconds; isExpired measures age from this value, not from timestamp.
     */
    private long creationTime;
    private long timestamp;

    private String visitId;
    private String ttlMinutes;

    public ServerTag(String uniqueChars, int type) {
        this.uniqueChars = uniqueChars;
        this.type = type;
        creationTime = System.currentTimeMillis();
    }

    int getType() {
        return type;
    }

    @Override
    protected Event buildEvent(Context context, EventType eventType) {
        Event event = null;

        // Only ENTER_EVENT has a list on a tag, so every other event type yields null.
        switch (eventType) {
            case ENTER_EVENT:
                event = EventManager.getInstance().selectEvent(context, events);
                break;
            default:

        }

        return event;
    }

    void setType(int type) {
        this.type = type;
    }

    @Override
    protected void resetEvents(EventType eventType) {
        switch (eventType) {
            case ENTER_EVENT:
                // A new list replaces the old one rather than clearing it, so a reference taken
                // earlier keeps its old contents.
                events = new ArrayList<Event>();
                break;
            default:
                break;
        }
    }

    @Override
    protected void storeEvent(EventType eventType, Event event) {
        switch (eventType) {
            case ENTER_EVENT:
                // putEvent upserts by id, so storing the same event id twice leaves one entry.
                putEvent(event, events);
                break;
            default:
                break;
        }
    }

    void addAction(TagAttribute tagAttribute) {
        actions.add(tagAttribute);
    }

    void addProperty(String name, String value) {
        NameValuePair nameValuePair = new NameValuePair(name, value);
        properties.add(nameValuePair);
    }

    boolean isExpired(long date) {
        // The current time is passed in by the caller rather than read here.
        long ttlTime;

        if (getTtlMinutes() != null) {
            // Converts TTL minutes to milliseconds, so "5" becomes 300000; a non-numeric string
            // makes Long.valueOf throw NumberFormatException.
            ttlTime = Long.valueOf(getTtlMinutes()) * 60000;
        } else {
            ttlTime = EventManager.getInstance().getDefaultTimeout();
        }

        // Despite its name, this holds milliseconds, because creationTime comes from
        // System.currentTimeMillis and date must be on the same scale.
        long secondsSinceCreation = date - creationTime;
        // The comparison is strict: with a TTL of 300000, an age of 300000 is not expired but
        // 300001 is.
        return ttlTime < secondsSinceCreation;
    }

    /**
     * Overwrites, in place, the first stored event with the same id and reports whether one
     * matched; the list is left unchanged when none does.
     */
    boolean replaceEvent(Event event, List<Event> events) {
        boolean eventReplaced = false;

        int size = events.size();

        for (int i = 0; i < size; i++) {
            Event storedEvent = events.get(i);

            if (event.getId() == storedEvent.getId()) {
                events.set(i, event);

                eventReplaced = true;
                break;
            }
        }

        return eventReplaced;
    }

    void setId(int id) {
        tagId = id;
    }

    void putEvent(Event event, List<Event> events) {
        boolean eventReplaced = false;

        int size = events.size();

        for (int i = 0; i < size; i++) {
            Event storedEvent = events.get(i);

            if (event.getId() == storedEvent.getId()) {
                events.set(i, event);
                eventReplaced = true;
                break;
            }
        }

        // Appending only when no id matched keeps at most one event per id, as long as the list
        // started with unique ids.
        if (!eventReplaced) {
            events.add(event);
        }
    }

    @Override
    protected boolean updateEvent(EventType eventType, Event event) {
        boolean eventUpdated = false;

        // Events of any other type are never replaced here, and the method returns false for them.
        switch (eventType) {
            case ENTER_EVENT:
                eventUpdated = replaceEvent(event, events);
                break;
        }

        return eventUpdated;
    }

    @Override
    void addSeenTag(String bssid) {
        synchronized (this) {
            // contains compares with equals, so each distinct string is recorded once, in order of
            // first sighting.
            if (!seenTags.contains(bssid)) {
                seenTags.add(bssid);
            }
        }
    }

    @Override
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Action getActionObject() {
        Action action = new Action(getType());

        for (TagAttribute attribute : actions) {
            // Only attributes whose type equals the tag's current type go into the Action.
            if (attribute.getType() == getType()) {
                action.addNameValue(attribute.getName(), attribute.getValue());
            }
        }

        return action;
    }
    @Override
    public int getId() { return tagId; }
    @Override
    public String getName() {
        return uniqueChars;
    }

    public List<NameValuePair> getTagProperties(){
        List<NameValuePair> list = new ArrayList<>();

        // The code and id entries come before the custom properties; a custom property also named
        // "code" or "id" is added as a second entry, not merged.
        list.add(new NameValuePair("code", String.valueOf(getUnique_chars())));
        list.add(new NameValuePair("id", String.valueOf(tagId)));

        for (NameValuePair nvp : properties) {
            list.add(nvp);
        }

        return list;
    }

    public String getTitle() {
        String title = "";

        // Cases 2 and 3 both read "number". Case 7 joins name and mac_address with a space, giving
        // " " when both are missing, because getValue returns "".
        switch (type) {
            case 0:
                title = getValue(0, "url");
                break;
            case 1:
                title = getValue(1, "uri");
                break;
            case 2:
                title = getValue(2, "number");
                break;
            case 3:
                title = getValue(3, "number");
                break;
            case 4:
                title = getValue(4, "text");
                break;
            case 5:
                title = getValue(5, "to");
                break;
            case 6:
                title = getValue(6, "displayname");
                break;
            case 7:
                title = getValue(7, "name") + " " + getValue(7, "mac_address");
                break;
            case 8:
                title = getValue(8, "ssid");
                break;
            case 9:
                title = getValue(9, "ios");
                break;
            case 10:
                title = getValue(10, "fbid");
                break;
            case 11:
                title = getValue(11, "venue");
                break;
            case 12:
                title = getValue(12, "url");
                break;
            case 13:
                title = getValue(13, "name");
                break;
            case 14:
                title = getValue(14, "id");
                break;

        }
        return title;
    }

    public String getUnique_chars() {
        return uniqueChars;
    }

    public String getValue(int type, String key) {
        for (TagAttribute attr : actions) {
            // The first match wins. When nothing matches the result is "" rather than null, so
            // getTitle's concatenation never sees null.
            if (attr.getType() == type && key.equals(attr.getName())) {
                return attr.getValue();
            }
        }
        return "";
    }

    @Override
    public String getVisitID() {
        return visitId;
    }

    @Override
    long getTimestamp() {
        return timestamp;
    }

    @Override
    void generateVisitId() {
        visitId = UUID.randomUUID().toString();
    }

    @Override
    String getTtlMinutes() {
        return ttlMinutes;
    }

    @Override
    ArrayList<String> getSeenTags() {
        synchronized (this) {
            // Returns a copy made under the lock, so callers can iterate it while other threads
            // keep adding.
            return new ArrayList<>(seenTags);
        }
    }

    @Override
    void clearSeenTags() {
        synchronized (this) {
            // Replaces the list under the lock; copies handed out earlier by getSeenTags are not
            // affected.
            seenTags = new ArrayList<>();
        }
    }

    public void setTTLMinutes(String minutes) {
        ttlMinutes = minutes;
    }
}
