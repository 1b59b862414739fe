package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Takes the transitions whose events fire (enter, dwell, exit, hover/connect, disconnect) and hands each to the
 * user: the action screen when the app is in front, else a system notification that opens it. Keeps a short
 * record of the latest transitions and closed visits.
 */
public class VisitStore {
    private static final int MAX_RECORDS = 100;

    private static VisitStore instance;

    private final Context context;
    private final LinkedList<JSONObject> records = new LinkedList<JSONObject>();

    private VisitStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VisitStore getInstance(Context context) {
        if (instance == null) {
            instance = new VisitStore(context);
        }
        return instance;
    }

    public void enqueueTransition(int transition, ProximityObject object, Event event) {
        record("transition", transition, object);
        ProximityNotification note = new ProximityNotification(event, object, UUID.randomUUID(), transition);
        EventStore store = EventStore.getInstance(context);
        if (store.isInForeground()) {
            ProximityControl.fireNotification(context, note);
        } else {
            store.postNotification(context, note, null);
        }
    }

    public void storeBeacon(Beacon beacon) {
        record("visit-closed", beacon.getState(), beacon);
    }

    public void storeNetwork(WifiNetwork network) {
        record("visit-closed", network.getCurrentState(), network);
    }

    private synchronized void record(String kind, int state, ProximityObject object) {
        JSONObject item = new JSONObject();
        try {
            item.put("kind", kind);
            item.put("state", state);
            item.put("type", object.getClass().getSimpleName());
            item.put("id", object.getId());
            item.put("visit_id", object.getVisitID());
            item.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w("ProximitySDK", "VisitStore: " + e.getMessage());
        }
        records.addLast(item);
        if (records.size() > MAX_RECORDS) {
            records.removeFirst();
        }
        if (ProximityConfig.debugEnabled) Log.i("ProximitySDK", "VisitStore: " + item);
    }
}
