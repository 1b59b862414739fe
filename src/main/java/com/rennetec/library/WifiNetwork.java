/*
 * Represents one Wi-Fi network as a ProximityObject. It holds scan data (signal and network level,
 * capabilities, BSSID, MAC), a visit state coded DISCOVERED, ENTERED, DWELLED or EXITED, and five
 * separate event lists for enter, exit, dwell, connect and disconnect. The event overrides map
 * each EventType to its own list: they store by an id-based upsert, replace in place on update,
 * and pick one through EventManager.selectEvent on build. Free-form name/value properties supply
 * settings such as auto_connect and password, and they are appended to getWifiProperties. isStale
 * combines the enter time, the current state and a TTL taken from ttlMinutes or EventManager's
 * default timeout.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Structure for wifi networks.
 */
public class WifiNetwork extends ProximityObject implements Serializable {
    /**
     * State codes stored in currentState and lastState; isStale treats ENTERED and DWELLED as
     * ongoing visits that never go stale.
     */
    public static final int DISCOVERED = 0;
    public static final int ENTERED = 1;
    public static final int DWELLED = 2;
    public static final int EXITED = 3;

    private boolean active = false;
    /**
     * Starts at -1 and is separate from currentState; only setStateCode and getStateCode touch it.
     */
    private int stateCode = -1;

    private int networkId;
    private String name;
    private String description;

    private int signalLevel;
    private int networkLevel;
    private int capabilities;

    private String bssid;
    private String mac;

    private int dwellTime;
    private boolean bleScan;

    /**
     * New networks start as DISCOVERED, which getWifiProperties reports as state "0".
     */
    private int currentState = DISCOVERED;
    private boolean dwelled = false;
    private int lastState;

    /**
     * Zero means no enter time has been recorded, and isStale then returns false.
     */
    private long enterTime;
    private long stateTime;
    private String visitId;
    private String ttlMinutes;

    /**
     * These id lists are kept apart from the event lists. The setters store the caller's list
     * object itself and the getters return it, so changes made through either reference are seen
     * by both.
     */
    private List<Integer> enterIds = new ArrayList<Integer>();
    private List<Event> enterEvents = new ArrayList<Event>();
    private List<Integer> dwellIds = new ArrayList<Integer>();
    private List<Event> dwellEvents = new ArrayList<Event>();
    private List<Integer> exitIds = new ArrayList<Integer>();
    private List<Event> exitEvents = new ArrayList<Event>();
    private List<Event> connectEvents = new ArrayList<Event>();
    private List<Event> disconnectEvents = new ArrayList<Event>();

    private List<String> seenTags = new ArrayList<>();

    private List<NameValuePair> properties = new ArrayList<NameValuePair>();

    private long timestamp;

    /**
     * active and bleScan are boxed Booleans that are unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public WifiNetwork(int id, String mac, String name, String description, int signalLevel, int networkLevel, int capabilities, Boolean active, String bssid, Boolean bleScan) {
        this.networkId = id;
        this.name = name;
        this.description = description;
        this.signalLevel = signalLevel;
        this.networkLevel = networkLevel;
        this.capabilities = capabilities;
        this.bssid = bssid;
        this.mac = mac;
        this.active = active;
        this.bleScan = bleScan;
    }

    /**
     * Overwrites, in place, the first event with a matching id and reports whether one was found;
     * nothing is added when no id matches.
     */
    private boolean replaceEvent(Event event, List<Event> events) {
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

    /**
     * Upserts by id: a matching entry is replaced in its position, otherwise the event is appended
     * at the end.
     */
    private void putEvent(Event event, List<Event> events) {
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

        if (!eventReplaced) {
            events.add(event);
        }
    }

    @Override
    protected Event buildEvent(Context context, EventType eventType) {
        EventManager eventManager = EventManager.getInstance();

        Event event = null;

        // Each of the five supported types reads its own list; any other type falls through and
        // yields null.
        switch (eventType) {
            case ENTER_EVENT:
                event = eventManager.selectEvent(context, enterEvents);
                break;
            case EXIT_EVENT:
                event = eventManager.selectEvent(context, exitEvents);
                break;
            case DWELL_EVENT:
                event = eventManager.selectEvent(context, dwellEvents);
                break;
            case CONNECT_EVENT:
                event = eventManager.selectEvent(context, connectEvents);
                break;
            case DISCONNECT_EVENT:
                event = eventManager.selectEvent(context, disconnectEvents);
                break;
            default:

        }

        return event;
    }
    String getMac() {
        return mac;
    }

    void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    void setNetworkLevel(int networkLevel) {
        this.networkLevel = networkLevel;
    }

    void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    @Override
    protected void resetEvents(EventType eventType) {
        switch (eventType) {
            case ENTER_EVENT:
                // Assigns a fresh list instead of clearing, so a list obtained earlier keeps its
                // old contents.
                enterEvents = new ArrayList<Event>();
                break;
            case EXIT_EVENT:
                exitEvents = new ArrayList<Event>();
                break;
            case DWELL_EVENT:
                dwellEvents = new ArrayList<Event>();
                break;
            case CONNECT_EVENT:
                connectEvents = new ArrayList<Event>();
                break;
            case DISCONNECT_EVENT:
                disconnectEvents = new ArrayList<Event>();
                break;
            default:
                break;
        }
    }

    @Override
    protected void storeEvent(EventType eventType, Event event) {
        switch (eventType) {
            case ENTER_EVENT:
                // Storing twice with the same event id keeps a single entry in the matching list.
                putEvent(event, enterEvents);
                break;
            case EXIT_EVENT:
                putEvent(event, exitEvents);
                break;
            case DWELL_EVENT:
                putEvent(event, dwellEvents);
                break;
            case CONNECT_EVENT:
                putEvent(event, connectEvents);
                break;
            case DISCONNECT_EVENT:
                putEvent(event, disconnectEvents);
                break;
            default:
                break;
        }
    }

    void setMac(String mac) {
        this.mac = mac;
    }

    void addProperty(String name, String value) {
        NameValuePair nvp = new NameValuePair(name, value);
        properties.add(nvp);
    }

    void setEnterIds(List<Integer> ids) {
        enterIds = ids;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    int getStateCode() {
        return stateCode;
    }

    boolean isActive() {
        return active;
    }

    /**
     * @return greater than 0 when the device should join this network by itself (property "auto_connect").
     */
    int getAutoConnect() {
        // A missing property gives 0 and "1" gives 1; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        String value = getValue("auto_connect");
        return value == null ? 0 : Integer.parseInt(value);
    }

    String getPassword() {
        // null when no "password" property has been added.
        return getValue("password");
    }

    /**
     * @return 1 for WPA/WPA2-PSK, other values for WEP.
     */
    int getSecurityType() {
        return capabilities;
    }

    void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    void setDwellIds(List<Integer> ids) {
        dwellIds = ids;
    }

    void setDwelled(boolean dwelled) {
        this.dwelled = dwelled;
    }

    @Override
    protected boolean updateEvent(EventType eventType, Event event) {
        boolean eventUpdated = false;

        switch (eventType) {
            case ENTER_EVENT:
                // Updates only replace existing entries and never append; the result is false for
                // a missing id or an unsupported type.
                eventUpdated = replaceEvent(event, enterEvents);
                break;
            case EXIT_EVENT:
                eventUpdated = replaceEvent(event, exitEvents);
                break;
            case DWELL_EVENT:
                eventUpdated = replaceEvent(event, dwellEvents);
                break;
            case CONNECT_EVENT:
                eventUpdated = replaceEvent(event, connectEvents);
                break;
            case DISCONNECT_EVENT:
                eventUpdated = replaceEvent(event, disconnectEvents);
                break;
        }

        return eventUpdated;
    }

    int getSignalLevel() {
        return signalLevel;
    }

    void setExitIds(List<Integer> ids) {
        exitIds = ids;
    }

    @Override
    void addSeenTag(String bssid) {
        synchronized (this) {
            // contains compares with equals, so each BSSID string is kept once, under the object's
            // lock.
            if (!seenTags.contains(bssid)) {
                seenTags.add(bssid);
            }
        }
    }

    void setSignalLevel(int level) {
        signalLevel = level;
    }

    int getNetworkLevel() {
        return networkLevel;
    }

    void setCapabilities(int capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setBssid(String bssid) {
        this.bssid = bssid;
    }

    String getBssid() {
        return bssid;
    }

    void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    boolean isDwelled() {
        return dwelled;
    }

    long getEnterTime() {
        return enterTime;
    }

    protected boolean isBleScan() {
        return bleScan;
    }

    protected void setLastState(int lastState){
        this.lastState = lastState;
    }

    public String getDescription() {
        return description;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public int getId() {
        return networkId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getValue(String key) {
        String value = null;

        for (NameValuePair nvp : properties) {
            // Scans every pair and keeps the last match, so ("a","1") followed by ("a","2") gives
            // "2"; the result is null when no pair matches.
            value = nvp.getName().equals(key) ? nvp.getValue() : value;
        }

        return value;
    }

    @Override
    public String getVisitID() {
        return visitId;
    }

    public List<NameValuePair> getWifiProperties() {
        List<NameValuePair> list = new ArrayList<>();

        // Fixed keys come first: state is the numeric currentState code and blescan is "true" or
        // "false".
        list.add(new NameValuePair("id", String.valueOf(getId())));
        list.add(new NameValuePair("name", getName()));
        list.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
        list.add(new NameValuePair("state", String.valueOf(getCurrentState())));
        list.add(new NameValuePair("state_time", String.valueOf(getStateTime())));
        list.add(new NameValuePair("blescan", String.valueOf(isBleScan())));

        // Custom properties follow the fixed ones, so a property with a fixed name such as "id"
        // appears twice.
        for (NameValuePair nvp : properties) {
            list.add(nvp);
        }

        return list;
    }

    protected int getCurrentState() {
        return currentState;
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
            // Returns a copy taken under the lock, so callers never iterate the live list.
            return new ArrayList<>(seenTags);
        }
    }

    @Override
    void clearSeenTags() {
        synchronized (this) {
            // Replaced under the lock; copies already returned by getSeenTags keep their contents.
            seenTags = new ArrayList<>();
        }
    }

    List<Integer> getEnterIds() {
        // Returns the stored list itself, not a copy.
        return enterIds;
    }

    List<Integer> getDwellIds() {
        return dwellIds;
    }

    List<Integer> getExitIds() {
        return exitIds;
    }

    long getStateTime() {
        return stateTime;
    }

    boolean isStale() {
        long staleTime;

        if (getTtlMinutes() != null) {
            // TTL minutes become milliseconds: "2" gives 120000. A non-numeric string throws
            // NumberFormatException.
            staleTime = Long.valueOf(getTtlMinutes()) * 60000;
        } else {
            staleTime = EventManager.getInstance().getDefaultTimeout();
        }

        // Only a recorded enter time can make the network stale.
        if (getEnterTime() > 0) {
            long stateTime = System.currentTimeMillis() - getEnterTime();
            // The bound is inclusive. With a TTL of 120000, a network entered 120000 ms ago in
            // state EXITED is stale, but the same age in state DWELLED is not.
            if (stateTime >= staleTime && getCurrentState() != WifiNetwork.ENTERED && getCurrentState() != WifiNetwork.DWELLED) {
                return true;
            }
        }

        return false;
    }

    public void setTTLMinutes(String minutes) {
        ttlMinutes = minutes;
    }

    protected int getLastState(){
        return lastState;
    }
}
