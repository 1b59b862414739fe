// Part of the customer-service server stand-in (see CsServer): JSON objects as maps, read and written with org.json.
package stubs.cs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** The top-level fields of a JSON object (an empty map for no text or text that isn't an object). */
    static Map<String, Object> parseObject(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(text == null ? "" : text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.isNull(key) ? null : json.get(key));
            }
        } catch (JSONException e) {
            return map;
        }
        return map;
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String write(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }
}
