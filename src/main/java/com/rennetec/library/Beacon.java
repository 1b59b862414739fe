/*
 * Represents one detected beacon, identified by uuid, major and minor, with its signal readings,
 * location, server metadata, proximity state and four lists of candidate events, one for each
 * trigger type. Other classes in the package fill it through package-private setters. The
 * ProximityObject overrides add, replace, reset and select events per EventType, and selection is
 * delegated to the EventManager singleton. Expiry is decided either by a call-counting countdown
 * (isTtlExpired) or by time elapsed since creation (isExpired). Only the tag list is guarded by
 * the object's monitor.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Beacon extends ProximityObject implements Serializable, Cloneable {

    // State values.
    public static final int DISCOVERED = 0;
    /**
     * These values are stored in state and compared in isExpired, where ENTERED and DWELLED keep a
     * beacon from expiring.
     */
    public static final int ENTERED = 1;
    public static final int DWELLED = 2;
    public static final int EXITED = 3;
    public static final int HOVERED = 4;

    private boolean connected = false;
    // Set by the server lookup: greater than 0 when the server knows the beacon.
    private int valid = 0;
    /**
     * Set in the constructor and by setCreatedTime; isExpired measures the timeout from this
     * value, not from lastSeenTime.
     */
    private long createdTime;
    private double latitude = 0;
    private double longitude = 0;
    private double smoothedLatitude = 0;
    private double smoothedLongitude = 0;
    private String timezone;
    private String uuid;
    private int id;
    private int major;
    private int minor;

    private float accuracy;
    /**
     * distanceSet, smoothedRssiSet and lastRssiSet become true the first time their setter runs
     * and are never cleared, so the numeric fields' default of 0 can be told apart from a real
     * reading.
     */
    private boolean distanceSet;
    private double distance;
    private float smoothedRssi;
    private boolean smoothedRssiSet;
    private float lastRssi;
    private boolean lastRssiSet;
    private String name;
    private int rssi;
    private int rssiAt1m;
    private String serverName;
    /**
     * Starts at construction time and changes only through setStateTime; it is exported as
     * "state_time" by getBeaconProperties.
     */
    private long stateTime;

    // Last event.
    private int lastEventId = -1;

    private int state = DISCOVERED;

    /**
     * Extra properties added by addProperty; duplicates are kept, and getValue returns the last
     * one with a matching name.
     */
    private List<NameValuePair> beaconProperties = new ArrayList<NameValuePair>();

    /**
     * Countdown consumed by isTtlExpired, which decrements it on every call.
     */
    private long ttlCounter;
    /**
     * Kept as a string and parsed with Long.valueOf in isExpired, so a non-numeric value makes
     * that call throw NumberFormatException.
     */
    private String ttlMinutes;

    private byte[] payload;
    private String extraData;

    /**
     * Both values are in milliseconds: 60000 for the dwell time and 10000 for the hover time,
     * until changed through their setters.
     */
    private int dwellTime = 60000; // 1 minute
    private int hoverTime = 10000; // 10 seconds

    private long hoverStart;
    private long exitTime;

    private int sightings = 0;
    private long timestamp = 0;
    private String visitId;

    // Event collections
    private List<Event> enterEvents = new ArrayList<Event>();
    /**
     * Each list holds candidate events for one EventType. addEvent keeps ids unique per list, and
     * getEvent passes the whole list to EventManager.selectEvent.
     */
    private List<Event> dwellEvents = new ArrayList<Event>();
    private List<Event> hoverEvents = new ArrayList<Event>();
    private List<Event> exitEvents = new ArrayList<Event>();

    /**
     * Read and replaced only inside synchronized blocks; getTags hands out a copy so callers never
     * iterate the live list.
     */
    private List<String> tags = new ArrayList<String>();

    private long lastSeenTime;

    /**
     * id stays 0, visitId stays null and the event lists stay empty until other code sets them.
     */
    public Beacon(String uuid, int major, int minor, String name, int rssi_1m) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.rssiAt1m = rssi_1m;

        // createdTime, stateTime and timestamp each read the clock separately, so they can differ
        // by a millisecond.
        this.createdTime = System.currentTimeMillis();
        this.state = DISCOVERED;
        this.stateTime = System.currentTimeMillis();

        // Set timestamp
        timestamp = System.currentTimeMillis();
    }

    /**
     * Replaces the first event whose id matches and reports true; when nothing matches, the list
     * is left unchanged and false is returned.
     */
    private boolean replaceEventIfPresent(Event event, List<Event> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Event existing = list.get(i);
            if (event.getId() == existing.getId()) {
                list.set(i, event);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first event with the same id or, failing that, appends it, so repeated adds of
     * one id leave a single entry.
     */
    private void upsertEvent(Event event, List<Event> list) {
        boolean replaced = false;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Event existing = list.get(i);
            if (event.getId() == existing.getId()) {
                list.set(i, event);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            list.add(event);
        }
    }

    boolean hasSmoothedRssi() {
        return smoothedRssiSet;
    }

    boolean hasLastRssi() {
        return lastRssiSet;
    }

    protected int getSightings() {
        return sightings;
    }

    /**
     * Picks a list by event type and lets EventManager choose from it; a type with no list yields
     * null.
     */
    @Override
    protected Event getEvent(Context context, EventType eventType) {
        EventManager proximityManager = EventManager.getInstance();
        Event event = null;
        switch (eventType) {
            case ENTER_EVENT:
                event = proximityManager.selectEvent(context, enterEvents);
                break;
            case EXIT_EVENT:
                event = proximityManager.selectEvent(context, exitEvents);
                break;
            case DWELL_EVENT:
                event = proximityManager.selectEvent(context, dwellEvents);
                break;
            case HOVER_EVENT:
                event = proximityManager.selectEvent(context, hoverEvents);
                break;
            default:
                break;
        }
        return event;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    void setAccuracy(float f) {
        this.accuracy = f;
    }

    void setHoverTime(int hoverTime) {
        this.hoverTime = hoverTime;
    }

    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Assigns a fresh list instead of clearing the old one, so a shallow clone that shares the old
     * list keeps its events.
     */
    @Override
    protected void resetEvents(EventType eventType) {
        switch (eventType) {
            case ENTER_EVENT:
                enterEvents = new ArrayList<Event>();
                break;
            case EXIT_EVENT:
                exitEvents = new ArrayList<Event>();
                break;
            case DWELL_EVENT:
                dwellEvents = new ArrayList<Event>();
                break;
            case HOVER_EVENT:
                hoverEvents = new ArrayList<Event>();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike replaceEvent, this adds the event when its id is not yet in the list.
     */
    @Override
    protected void addEvent(EventType eventType, Event event) {
        switch (eventType) {
            case ENTER_EVENT:
                upsertEvent(event, enterEvents);
                break;
            case EXIT_EVENT:
                upsertEvent(event, exitEvents);
                break;
            case DWELL_EVENT:
                upsertEvent(event, dwellEvents);
                break;
            case HOVER_EVENT:
                upsertEvent(event, hoverEvents);
                break;
            default:
                break;
        }
    }

    void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Appends without checking for an existing name.
     */
    void addProperty(String n, String v) {
        beaconProperties.add(new NameValuePair(n, v));
    }

    void setConnected(boolean value) {
        connected = value;
    }

    void setPayload(byte[] bytes) {
        payload = bytes;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    void setSmoothedRssi(float smoothedRssi) {
        this.smoothedRssi = smoothedRssi;
        this.smoothedRssiSet = true;
    }

    protected void setSightings(int sightings) {
        this.sightings = sightings;
    }

    void setCreatedTime(long mseconds) {
        createdTime = mseconds;
    }

    void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Only swaps an event already present by id; it returns false and adds nothing when the id is
     * absent, leaving insertion to addEvent.
     */
    @Override
    protected boolean replaceEvent(EventType eventType, Event event) {
        boolean replaced = false;
        switch (eventType) {
            case ENTER_EVENT: {
                replaced = replaceEventIfPresent(event, enterEvents);
                break;
            }
            case EXIT_EVENT: {
                replaced = replaceEventIfPresent(event, exitEvents);
                break;
            }
            case DWELL_EVENT: {
                replaced = replaceEventIfPresent(event, dwellEvents);
                break;
            }
            case HOVER_EVENT: {
                replaced = replaceEventIfPresent(event, hoverEvents);
                break;
            }
            default: {
                break;
            }
        }
        return replaced;
    }

    long getCreatedTime() {
        return createdTime;
    }

    void setSmoothedLatitude(double latitude) {
        this.smoothedLatitude = latitude;
    }

    void setLastRssi(float lastRssi) {
        this.lastRssi = lastRssi;
        this.lastRssiSet = true;
    }

    void setId(int id) {
        this.id = id;
    }

    void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    /**
     * For the beacon tags, we only add the tag if it does not already exist.
     *
     * @param tag The tag to add to the list, if not already present.
     */
    @Override
    void addTag(String tag) {
        // Locking here, in getTags and in clearTags keeps the contains check and the add atomic
        // with respect to one another.
        synchronized (this) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
    }

    /**
     * super.clone copies references, so the copy shares the event lists, the tag list,
     * beaconProperties and the payload array with the original; adding to a shared list through
     * either object changes both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        /*
         * A shallow clone suffices.
         */
        return super.clone();
    }

    void setSmoothedLongitude(double longitude) {
        this.smoothedLongitude = longitude;
    }

    void setRssiAt1m(int rssi_1m) {
        rssiAt1m = rssi_1m;
    }

    @Override
    protected void setLastSeenTime(long timestamp) {
        lastSeenTime = timestamp;
    }

    void setExtraData(String value) {
        extraData = value;
    }

    boolean isConnected() {
        return connected;
    }

    int getValid() {
        return valid;
    }

    void setValid(int valid) {
        this.valid = valid;
    }

    int getLastEventId() {
        return lastEventId;
    }

    /**
     * Also marks the distance as known for isDistanceSet.
     */
    void setDistance(double distance) {
        this.distance = distance;
        this.distanceSet = true;
    }

    void setState(int state) {
        this.state = state;
    }

    void setTtlCounter(long counter) {
        this.ttlCounter = counter;
    }

    long getStateTime() {
        return stateTime;
    }

    void setLastEventId(int lastEventId) {
        this.lastEventId = lastEventId;
    }

    void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    String getTimezone() {
        return timezone;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    void setHoverStart(long hoverStart) {
        this.hoverStart = hoverStart;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Builds a new list on each call: twelve fixed fields first, in this order, and then the extra
     * properties, so callers can change the returned list without touching the beacon.
     */
    public List<NameValuePair> getBeaconProperties() {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new NameValuePair("id", String.valueOf(getId())));
        values.add(new NameValuePair("uuid", getUuid()));
        values.add(new NameValuePair("major", String.valueOf(getMajor())));
        values.add(new NameValuePair("minor", String.valueOf(getMinor())));
        values.add(new NameValuePair("name", getName()));
        values.add(new NameValuePair("timezone", getTimezone()));
        values.add(new NameValuePair("server_name", getServerName()));
        values.add(new NameValuePair("latitude", String.valueOf(getLatitude())));
        values.add(new NameValuePair("longitude", String.valueOf(getLongitude())));
        values.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
        values.add(new NameValuePair("state", String.valueOf(getState())));
        values.add(new NameValuePair("state_time", String.valueOf(getStateTime())));
        // Extra properties whose names match a fixed field are appended, not substituted, so such
        // a name appears twice.
        for (NameValuePair bp : beaconProperties) {
            values.add(bp);
        }
        return values;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public int getHoverTime() {
        return hoverTime;
    }

    @Override
    public int getId() {
        return id;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getRssi_1m() {
        return rssiAt1m;
    }

    public String getServerName() {
        return serverName;
    }

    public int getState() {
        return state;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Searches only the extra properties from addProperty, not the fixed fields listed by
     * getBeaconProperties; the last match wins and null means no match.
     */
    public String getValue(String name) {
        String value = null;
        for (NameValuePair nv : beaconProperties) {
            value = (nv.getName().equals(name)) ? nv.getValue() : value;
        }
        return value;
    }

    @Override
    public String getVisitID() {
        return visitId;
    }

    double getLatitude() {
        return latitude;
    }

    void setRssi(int value) {
        rssi = value;
    }

    double getLongitude() {
        return longitude;
    }

    @Override
    protected long getLastSeenTime() {
        return lastSeenTime;
    }

    /**
     * Each call makes a new random id, so the previous visit id is replaced.
     */
    @Override
    void generateVisitId() {
        this.visitId = UUID.randomUUID().toString();
    }

    @Override
    String getTtlMinutes() {
        return ttlMinutes;
    }

    /**
     * The copy is taken under the lock; later tag changes do not show up in it.
     */
    @Override
    ArrayList<String> getTags() {
        synchronized (this) {
            return new ArrayList<String>(tags);
        }
    }

    /**
     * Swapping in a new list leaves any copy returned earlier by getTags untouched.
     */
    @Override
    void clearTags() {
        synchronized (this) {
            this.tags = new ArrayList<String>();
        }
    }

    /**
     * Compares before decrementing: with a counter of 2, the first and second calls return false
     * (the counter drops to 1, then 0), and the third returns true and leaves -1. Each further
     * call keeps decrementing and returns true.
     */
    boolean isTtlExpired() {
        return (ttlCounter-- < 1) ? true : false;
    }

    /**
     * The beacon expires when the time since creation reaches the timeout, but never while it is
     * ENTERED or DWELLED. For example, ttlMinutes "5" gives 300000 ms, so a beacon created six
     * minutes ago in state EXITED expires, while the same beacon in state DWELLED does not.
     * Without a TTL, EventManager's default timeout applies.
     */
    boolean isExpired() {
        long timeout;
        if (getTtlMinutes() != null) {
            // If there is a TTL value, use it.
            timeout = 60000 * Long.valueOf(getTtlMinutes());
        } else {
            // Use default timeout value from the EventManager.
            timeout = EventManager.getInstance().getDefaultTimeout();
        }

        // If the timeout has expired and the state is not enter or dwell, expire.
        return ((System.currentTimeMillis() - getCreatedTime()) >= timeout) && (getState() != ENTERED && getState() != DWELLED);
    }

    byte[] getPayload() {
        return payload;
    }

    String getExtraData() {
        return extraData;
    }

    double getSmoothedLatitude() {
        return smoothedLatitude;
    }

    double getSmoothedLongitude() {
        return smoothedLongitude;
    }

    long getExitTime() {
        return exitTime;
    }

    long getHoverStart() {
        return hoverStart;
    }

    double getDistance() {
        return distance;
    }

    float getSmoothedRssi() {
        return smoothedRssi;
    }

    float getLastRssi() {
        return lastRssi;
    }

    public void setTTLMinutes(String minutes) {
        ttlMinutes = minutes;
    }

    boolean isDistanceSet() {
        return distanceSet;
    }
}
