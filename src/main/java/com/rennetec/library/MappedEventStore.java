package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The application's mapped events, from the server's application data:
 * {"eventId": [{"type": 1, "tag_id": "CODE"}, ...], ...}.
 */
public class MappedEventStore {
    private static final String PREFS = "proximity_mapped_events";

    private static MappedEventStore instance;

    private final SharedPreferences prefs;

    private MappedEventStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MappedEventStore getInstance(Context context) {
        if (instance == null) {
            instance = new MappedEventStore(context);
        }
        return instance;
    }

    void save(JSONObject mappedEvents) {
        prefs.edit().putString("events", mappedEvents.toString()).apply();
    }

    public ArrayList<MappedEvent> findEvents(Context context, String eventId) {
        ArrayList<MappedEvent> found = new ArrayList<MappedEvent>();
        try {
            JSONObject all = new JSONObject(prefs.getString("events", "{}"));
            JSONArray list = all.optJSONArray(eventId);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                HashMap<String, String> properties = new HashMap<String, String>();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, item.getString(key));
                }
                found.add(new MappedEvent(item.getInt("type"), properties));
            }
        } catch (JSONException e) {
            Log.w("ProximitySDK", "MappedEventStore: " + e.getMessage());
        }
        return found;
    }
}
