package altenor.obfuscated.event;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFactory {

    public static Event parse(long id, int status, JSONObject json) throws JSONException {
        if ("change_status".equals(json.getString("type"))) {
            return new StatusEvent(id, status, json);
        }
        return new Event(id, status, json);
    }

    /**
     * builds the event of the cursor's row (columns _id, type, timestamp, json, status)
     */
    public static Event fromCursor(Cursor cursor) {
        try {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("json")));
            return parse(id, status, json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
