package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

/**
 * Chooses which of an object's events fires, and remembers when each event was last shown.
 */
public class EventManager {
    private static final String PREFS = "proximity_events_shown";
    private static final long DEFAULT_TIMEOUT_MILLIS = 30L * 60000L;

    public static boolean debug = false;

    private static EventManager instance;

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * @return the event whose conditions are all met with the highest value (weight plus condition values),
     * or null when none is satisfied.
     */
    public Event selectEvent(Context context, List<Event> events) {
        Event selected = null;
        int best = -1;
        if (events == null) {
            return null;
        }
        for (Event event : events) {
            int value = event.getSatisfiedValue(context);
            if (value > best) {
                best = value;
                selected = event;
            }
        }
        if (debug) {
            Log.d("ProximitySDK", "selectEvent: " + (selected == null ? "none" : String.valueOf(selected.getId())));
        }
        return selected;
    }

    public long getLastShownTime(Context context, int id) {
        return prefs(context).getLong(String.valueOf(id), 0L);
    }

    public void setLastShownTime(Context context, int id, long time) {
        prefs(context).edit().putLong(String.valueOf(id), time).apply();
    }

    /**
     * @return how long (ms) an object stays known before it is fetched from the server again.
     */
    public long getDefaultTimeout() {
        return DEFAULT_TIMEOUT_MILLIS;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
