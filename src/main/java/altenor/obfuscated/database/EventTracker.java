package altenor.obfuscated.database;

import altenor.obfuscated.util.DebugLog;

import org.json.JSONObject;

/**
 * records the user's steps through the support screens ({"name": ...}) in the library's log
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(JSONObject event) {
        DebugLog.logDebug("track: " + event);
    }
}
