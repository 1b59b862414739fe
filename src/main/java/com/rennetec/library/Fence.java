/*
 * Models one geofence: a circle with an optional polygon, the fence's tracking state, and the
 * events attached to its enter, dwell and exit transitions. The constructor derives inner and
 * outer radii and a maximum accepted fix accuracy from ProximityConfig. checkEnter and checkExit
 * classify a location fix against those bounds and move the dwell or range counters through the
 * step helpers, so a transition is confirmed or cleared only after repeated fixes. Events are kept
 * in three per-type lists and chosen through EventManager. Serialization drops the polygon and
 * rebuilds it from the geometry string, and buildGeofence turns the fence into a Play Services
 * Geofence.
 */
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Fence extends ProximityObject implements Serializable {
	/**
	 * DISCOVERED through EXITED are what setStateFromTransition stores for Play Services
	 * transitions; RANGE_IN and RANGE_OUT are set only by enterRangeIn and enterRangeOut.
	 */
	public static final int DISCOVERED = 0;

	public static final int ENTERED = 1;

	public static final int DWELLED = 2;

	public static final int EXITED = 3;

	public static final int RANGE_IN = 4;

	public static final int RANGE_OUT = 5;

	private int fenceId;

	private String name;

	private double latitude;

	private double longitude;

	private int dwellTime;

	private int state;

	/**
	 * Set at construction and copied in keepStateOf; setState does not update it.
	 */
	private long stateTime;

	private boolean bleScanEnabled;

	private String visitId;

	private int radius;

	/**
	 * Reference point for isTimedOut; it stays 0 until setLastTriggerTime is called.
	 */
	private long lastTriggerTime;

	private long lastFixTime;

	private int previousState = DISCOVERED;

	private List<Event> enterEvents = new ArrayList<Event>();

	private List<Event> dwellEvents = new ArrayList<Event>();

	private List<Event> exitEvents = new ArrayList<Event>();

	private List<String> tags = new ArrayList<String>();

	private List<NameValuePair> properties = new ArrayList<NameValuePair>();

	/**
	 * A value of 1, together with a polygon, makes checkExit judge containment by the polygon
	 * instead of by the radius rings.
	 */
	private int exitStrategy = 0;

	/**
	 * Kept as text and parsed with Long.valueOf in isTimedOut, so a non-numeric value throws
	 * NumberFormatException there.
	 */
	private String ttlMinutes;

	private boolean refreshOnExit;

	/**
	 * Counts consecutive outside fixes while the state is ENTERED or DWELLED; a fix inside the
	 * inner radius sets it back to 0.
	 */
	private int dwellCount;

	/**
	 * Counts consecutive inside fixes while the state is RANGE_IN or RANGE_OUT.
	 */
	private int rangeCount;

	private int pendingState;

	private String geometry;

	private Polygon polygon;

	private double innerRadius;

	private double outerRadius;

	private double maxAccuracy;
	
	public Fence(int id, String name, double latitude, double longitude, int radius, int dwellTime, int state, Boolean bleScanEnabled, Boolean refreshOnExit){
		this.state = DISCOVERED;
		setFenceId(id);
		setName(name);
		setLatitude(latitude);
		setLongitude(longitude);
		setRadius(radius);
		setDwellTime(dwellTime);
		setState(state);
		setBleScanEnabled(bleScanEnabled);
		this.stateTime = System.currentTimeMillis();
		this.refreshOnExit = refreshOnExit;

		// With radius 100 and a tolerance of 0.1, innerRadius is 90 and outerRadius is 110,
		// leaving a band where fixes are treated as ambiguous.
		innerRadius = radius - radius * ProximityConfig.getInstance().getRadiusTolerance();
		outerRadius = radius + radius * ProximityConfig.getInstance().getRadiusTolerance();

		// small factors scale with the radius, larger ones are absolute limits
		double accuracyFactor = ProximityConfig.getInstance().getAccuracyFactor();
		// For example, factor 2.0 with radius 50 accepts fixes up to 100 m, while factor 25
		// accepts up to 25 m for any radius.
		if (accuracyFactor < 10.0) {
			maxAccuracy = accuracyFactor * radius;
		} else {
			maxAccuracy = accuracyFactor;
		}
	}

	@Override
	protected long getLastFixTime() {
		return lastFixTime;
	}

	protected int getState() {
		return state;
	}

	/**
	 * With the minimum enabled at 100 and radius 40, the platform geofence is registered with 100;
	 * the stored radius and rings are unchanged.
	 */
	protected float getSearchRadius() {
		int minRadius = (int)ProximityConfig.getInstance().getMinimumRadius();
		if (ProximityConfig.getInstance().isMinimumRadiusEnabled() && radius < minRadius) {
			return (float)minRadius;
		}
		return (float)radius;
	}

	boolean getRefreshOnExit() {
		return refreshOnExit;
	}

	protected boolean getBleScanEnabled() {
		return bleScanEnabled;
	}

	protected int getPreviousState() {
		return previousState;
	}

	/**
	 * Any transition code other than enter, exit or dwell resets the state to DISCOVERED.
	 */
	protected void setStateFromTransition(int transition) {
		switch (transition) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			setState(ENTERED);
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			setState(EXITED);
			break;
		case Geofence.GEOFENCE_TRANSITION_DWELL:
			setState(DWELLED);
			break;
		default:
			setState(DISCOVERED);
		}
	}

	protected void enterRangeIn() {
		setState(RANGE_IN);
		// Starting from zero makes stepTowardEnter need the full range count limit of inside fixes
		// before it reports pending.
		setRangeCount(0);
	}

	protected void enterRangeOut() {
		setState(RANGE_OUT);
		setRangeCount(0);
	}

	protected boolean needsLocationCheck() {
		// When this is false, checkEnter returns true for any non-null fix without reading it.
		return radius < ProximityConfig.getInstance().getSmallRadiusLimit() || polygon != null;
	}

	/**
	 * Returns whether the fence still counts as inside after an outside fix. With a dwell limit of
	 * 3, the first two outside fixes return true and the third returns false. Range states reset
	 * rangeCount and return false, and other states return false with no counter change.
	 */
	private boolean stepTowardExit() {
		boolean isPending = false;
		switch (state) {
		case ENTERED:
		case DWELLED:
			dwellCount++;
			isPending = (dwellCount < ProximityConfig.getInstance().getDwellCountLimit());
			break;
		case RANGE_IN:
		case RANGE_OUT:
			rangeCount = 0;
			isPending = false;
			break;
		}
		return isPending;
	}

	/**
	 * Returns whether an inside fix leaves the transition pending. ENTERED and DWELLED clear
	 * dwellCount and return true. Range states return true once rangeCount reaches the limit: with
	 * a limit of 2 the first fix returns false and the second true. Other states return true.
	 */
	private boolean stepTowardEnter() {
		boolean isPending = true;
		switch (state) {
		case ENTERED:
		case DWELLED:
			dwellCount = 0;
			break;
		case RANGE_IN:
		case RANGE_OUT:
			rangeCount++;
			isPending = (rangeCount >= ProximityConfig.getInstance().getRangeCountLimit());
			break;
		}
		return isPending;
	}

	/**
	 * Used for fixes in the band between the rings: it clears the counter for the current state
	 * without stepping. It returns true only for ENTERED or DWELLED.
	 */
	private boolean resetCounters() {
		boolean isReset = false;
		switch (state) {
		case ENTERED:
		case DWELLED:
			dwellCount = 0;
			isReset = true;
			break;
		case RANGE_IN:
		case RANGE_OUT:
			rangeCount = 0;
			isReset = false;
			break;
		}
		return isReset;
	}

	/**
	 * Gives the same verdict as the step helpers without changing any counter, for fixes that are
	 * missing, stale or imprecise.
	 */
	private boolean checkThreshold() {
		boolean meetsThreshold = false;
		switch (state) {
		case ENTERED:
		case DWELLED:
			meetsThreshold = (dwellCount < ProximityConfig.getInstance().getDwellCountLimit());
			break;
		case RANGE_IN:
		case RANGE_OUT:
			meetsThreshold = (rangeCount >= ProximityConfig.getInstance().getRangeCountLimit());
			break;
		}
		return meetsThreshold;
	}

	/**
	 * A null string or a failed parse leaves polygon as it was, so the previous polygon or null
	 * remains. With a null context the error is not logged.
	 */
	private void createPolygon(Context context, String geoStr) {
		if (geoStr != null) {
			try {
				this.polygon = new Polygon(context, geoStr);
			} 
			catch (Exception e) {
				if (context != null)
				{
					Logger.error(context, "ProximitySDK", "setGeometry: can't create polygon " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the negation of the pending verdict, so true means the fence is cleared. Unlike
	 * checkEnter, it checks no accuracy limit and handles fences without needsLocationCheck the
	 * same way.
	 */
	protected boolean checkExit(Context context, Location location) {
		boolean isCleared = true;

		if (location == null) {
			isCleared = !checkThreshold();
		} 
		else if (!location.hasAccuracy()) {
			isCleared = checkThreshold() ? false : true;
		} 
		else {
			// Integer division gives whole seconds, so a fix up to 999 ms past the limit still
			// passes.
			long age = (System.currentTimeMillis() - location.getTime()) / 1000;
			if (age > ProximityConfig.getInstance().getMaxLocationAgeSeconds()) {
				isCleared = checkThreshold() ? false : true;
			} 
			else {
				float[] distanceHolder = new float[1];
				Location.distanceBetween(this.getLatitude(), this.getLongitude(), 
						location.getLatitude(), location.getLongitude(),
						distanceHolder);
				float distance = distanceHolder[0];
				if (this.getPolygon() != null && this.getExitStrategy() == 1) {
					// Even under the polygon strategy, a fix farther than radius plus accuracy
					// from the centre counts as outside without testing the polygon.
					if (distance >= this.getRadius() + location.getAccuracy()) {
						isCleared = stepTowardExit() ? false : true;
					} 
					else if (this.getPolygon().contains(context, location.getLongitude(), location.getLatitude())) {
						isCleared = stepTowardEnter() ? false : true;
					} 
					else {
						isCleared = stepTowardExit() ? false : true;
					}
				} 
				else if (distance <= this.getInnerRadius()) {
					isCleared = stepTowardEnter() ? false : true;
				} 
				else if (distance >= this.getOuterRadius() + location.getAccuracy()) {
					isCleared = stepTowardExit() ? false : true;
				} 
				else {
					isCleared = resetCounters() ? false : true;
				}
			}
		}

		return isCleared;
	}

	protected boolean checkEnter(Context context, Location location) {
		boolean isPending = true;
		if (location == null) {
			isPending = checkThreshold();
		} else if (needsLocationCheck()) {
			// Fixes without accuracy or less precise than maxAccuracy do not move the counters;
			// the current threshold decides instead.
			if (!location.hasAccuracy() || location.getAccuracy() > getMaxAccuracy()) {
				isPending = checkThreshold();
			} else {
				// if it is too old, then pending is whatever the threshold says
				long age = (System.currentTimeMillis() - location.getTime()) / 1000;
				if (age > ProximityConfig.getInstance().getMaxLocationAgeSeconds()) {
					isPending = checkThreshold();
				} else {
					if (getPolygon() != null) {
						if (getPolygon().contains(context, location.getLongitude(), location.getLatitude())){
							isPending = stepTowardEnter();
						} 
						else {
							isPending = stepTowardExit();
						}
					} 
					else {
						float[] dist = new float[1];
						Location.distanceBetween(getLatitude(), getLongitude(), location.getLatitude(),
								location.getLongitude(), dist);
						float distance = dist[0];
						if (distance <= getInnerRadius()) {
							isPending = stepTowardEnter();
						} 
						else if (distance >= getOuterRadius()) {
							isPending = stepTowardExit();
						} 
						else {
							isPending = resetCounters();
						}
					}
				}
			}
		}
		return isPending;
	}

	long getStateTime() {
		return stateTime;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	void setDwellTime(int dwellTime) {
		this.dwellTime = dwellTime;
	}

	void setName(String name) {
		this.name = name;
	}

	void setState(int state) {
		this.state = state;
	}

	void setBleScanEnabled(boolean isScanOnEnter) {
		this.bleScanEnabled = isScanOnEnter;
	}

	void setFenceId(int id) {
		this.fenceId = id;
	}

	void setPreviousState(int previousState) {
		this.previousState = previousState;
	}

	void setRangeCount(int rangeCount) {
		this.rangeCount = rangeCount;
	}

	void setPendingState(int pendingState) {
		this.pendingState = pendingState;
	}


	@Override
	void setLastFixTime(long lastFixTime) {
		this.lastFixTime = lastFixTime;
	}

	void setRadius(int radius) {
		this.radius = radius;
	}

	void setLastTriggerTime(long lastEntryTime) {
		this.lastTriggerTime = lastEntryTime;
	}

	// a reloaded definition goes on from the state of the fence it replaces
	void keepStateOf(Fence known) {
		// Only tracking fields are carried over, while position, radius, geometry, tags,
		// properties and events keep the new definition's values.
		state = known.state;
		stateTime = known.stateTime;
		previousState = known.previousState;
		pendingState = known.pendingState;
		visitId = known.visitId;
		lastTriggerTime = known.lastTriggerTime;
		lastFixTime = known.lastFixTime;
		dwellCount = known.dwellCount;
		rangeCount = known.rangeCount;
	}

	@Override
	void addTag(String tag) {
		// tags is read and replaced under the lock on this, and getTags hands out a copy, so
		// callers never hold the live list.
		synchronized(this) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	void addProperty(String name, String val) {
		// No check for duplicates is made; getValue returns the last pair added with a given name.
		NameValuePair idValuePair = new NameValuePair(name, val);
		properties.add(idValuePair);
	}

	@Override
	void clearTags() {
		synchronized(this) {
			tags = new ArrayList<String>();
		}
	}

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream aInputStream)
			throws ClassNotFoundException, IOException {
		// Fields are restored first, so getGeometry holds the saved string when the polygon is
		// rebuilt.
		aInputStream.defaultReadObject();
		createPolygon(null, getGeometry());
	}

	// the polygon is left out of the stream and rebuilt from the geometry on read
	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		// The polygon is put back on both the success path and the failure path, so the live fence
		// keeps it even if writing throws.
		Polygon savedPolygon = polygon;
		try {
			polygon = null;
			aOutputStream.defaultWriteObject();
			polygon = savedPolygon;
		} catch (Exception e) {
			polygon = savedPolygon;
			throw e;
		}
	}

	@Override
	protected void resetEvents(EventType type) {
		switch (type) {
		case ENTER_EVENT:
			enterEvents = new ArrayList<Event>();
			break;
		case DWELL_EVENT:
			dwellEvents = new ArrayList<Event>();
			break;
		case EXIT_EVENT:
			exitEvents = new ArrayList<Event>();
			break;
		default:
			break;
		}
	}

	double getInnerRadius() {
		return innerRadius;
	}

	double getOuterRadius() {
		return outerRadius;
	}

	double getMaxAccuracy() {
		return maxAccuracy;
	}

	int getPendingState() {
		return pendingState;
	}

	@Override
	protected boolean replaceEvent(EventType type, Event event) {
		boolean entered = false;
		switch (type) {
		case ENTER_EVENT:
			entered = replaceInList(event, enterEvents);
			break;
		case DWELL_EVENT:
			entered = replaceInList(event, dwellEvents);
			break;
		case EXIT_EVENT:
			entered = replaceInList(event, exitEvents);
			break;
		}
		return entered;
	}

	@Override
	protected void storeEvent(EventType type, Event event) {
		switch (type) {
		case ENTER_EVENT:
			upsertInList(event, enterEvents);
			break;
		case DWELL_EVENT:
			upsertInList(event, dwellEvents);
			break;
		case EXIT_EVENT:
			upsertInList(event, exitEvents);
			break;
		}
	}

	@Override
	protected Event createEvent(Context context, EventType type) {
		Event event = null;
		EventManager config = EventManager.getInstance();
		switch (type) {
		case ENTER_EVENT:
			event = config.selectEvent(context, enterEvents);
			break;
		case DWELL_EVENT:
			event = config.selectEvent(context, dwellEvents);
			break;
		case EXIT_EVENT:
			event = config.selectEvent(context, exitEvents);
			break;
		}
		return event;
	}

	private boolean replaceInList(Event revisedEvent, List<Event> events) {
		int size = events.size();
		boolean replaced = false;
		for (int i = 0; i < size; i++) {
			Event currEvent = events.get(i);
			if (revisedEvent.getId() == currEvent.getId()) {
				events.set(i, revisedEvent);
				replaced = true;
				break;
			}
		}
		return replaced;
	}

	private void upsertInList(Event currEvent, List<Event> events) {
		int size = events.size();
		boolean found = false;
		for (int i = 0; i < size; i++) {
			Event prevEvent = events.get(i);
			if (currEvent.getId() == prevEvent.getId()) {
				found = true;
				events.set(i, currEvent);
				break;
			}
		}
		if (!found) {
			events.add(currEvent);
		}
	}

	public void setTTLMinutes(String ttl) {
		ttlMinutes = ttl;
	}

	@Override
	String getTtlMinutes() {
		return ttlMinutes;
	}

	/**
	 * A ttl of "15" gives 900000 ms, so a trigger 900000 ms before time counts as timed out
	 * because the comparison is inclusive. Without a ttl, EventManager's default timeout applies.
	 */
	boolean isTimedOut(long time) {
		long ttlMillis = 0L;
		if (getTtlMinutes() != null) {
			long ttl = Long.valueOf(getTtlMinutes());
			ttlMillis = 60000L * ttl;
		} else {
			ProximityConfig config = ProximityConfig.getInstance();
			ttlMillis = EventManager.getInstance().getDefaultTimeout();
		}
		long delta = time - lastTriggerTime;
		boolean timedOut = false;
		if (delta >= ttlMillis) {
			timedOut = true;
		}
		return timedOut;
	}

	@Override
	void generateVisitId() {
		// Each call replaces the id with a new random UUID; keepStateOf carries it to a reloaded
		// fence.
		visitId = UUID.randomUUID().toString();
	}

	@Override
	public int getId() {
		return fenceId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVisitID() {
		return visitId;
	}

	@Override
	ArrayList<String> getTags() {
		synchronized(this) {
			ArrayList<String> copyList = new ArrayList<String>(tags);
			return copyList;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getDwellTime() {
		return dwellTime;
	}

	public List<NameValuePair> getFenceProperties() {
		// Fixed keys come first, then the custom properties in insertion order, with no merging of
		// duplicate names.
		List<NameValuePair> props = new ArrayList<NameValuePair>();
		props.add(new NameValuePair("id", String.valueOf(getId())));
		props.add(new NameValuePair("name", getName()));
		props.add(new NameValuePair("latitude", String.valueOf(getLatitude())));
		props.add(new NameValuePair("longitude", String.valueOf(getLongitude())));
		props.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
		props.add(new NameValuePair("state", String.valueOf(getState())));
		props.add(new NameValuePair("state_time", String.valueOf(getStateTime())));
		props.add(new NameValuePair("blescan", String.valueOf(getBleScanEnabled())));
		props.add(new NameValuePair("refresh_on_exit", String.valueOf(getRefreshOnExit())));

		for (NameValuePair pair : properties) {
			props.add(pair);
		}

		return props;
	}

	public void setExitStrategy(int exitStrategy) {
		this.exitStrategy = exitStrategy;
	}

	public int getExitStrategy() {
		return exitStrategy;
	}

	Geofence buildGeofence() {
		// Loitering delay converts dwellTime from seconds to milliseconds, e.g. 30 becomes 30000,
		// and the region uses getSearchRadius rather than the raw radius.
		Geofence geo = new Geofence.Builder()
		// Set the request ID of the geofence. This is a app-specific identifier
		// for the geofence.
		.setRequestId(String.valueOf(getId()))
		// Dwell transitions fire after the fence's dwell time (in milliseconds)
		.setLoiteringDelay((getDwellTime() * 1000))
		// Fence events enabled
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
						| Geofence.GEOFENCE_TRANSITION_EXIT
						| Geofence.GEOFENCE_TRANSITION_DWELL)
		.setNotificationResponsiveness(5000)
		// Set the circular region of this geofence.
		.setCircularRegion(getLatitude(), getLongitude(), getSearchRadius())
		// The geofence never expires.
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		// Create the geofence.
		.build();
		return geo;
	}

	public void setGeometry(Context context, String geoStr) {
		// The string is kept even if the polygon cannot be built from it, and readObject retries
		// the build from it.
		geometry = geoStr;
		createPolygon(context, geoStr);
	}

	public String getGeometry() {
		return geometry;
	}

	public Polygon getPolygon() {
		return polygon;
	}

	public int getRadius() {
		return radius;
	}

	public String getValue(String property) {
		String retVal = null;

		// The whole list is scanned, so the last matching pair wins; the result is null when no
		// name matches.
		for (NameValuePair nvp : this.properties) {
			if (nvp.getName().equals(property)) {
				retVal = nvp.getValue();
			}
		}

		return retVal;
	}

}
