package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fence's shape: a GeoJSON Polygon ({"type":"Polygon","coordinates":[[[lng,lat],...]]}), outer ring only.
 */
public class Polygon {
    private final double[] lngs;
    private final double[] lats;

    public Polygon(Context context, String geometry) throws JSONException {
        JSONObject json = new JSONObject(geometry);
        if (!"Polygon".equals(json.getString("type"))) {
            throw new JSONException("not a Polygon: " + json.getString("type"));
        }
        JSONArray ring = json.getJSONArray("coordinates").getJSONArray(0);
        if (ring.length() < 3) {
            throw new JSONException("a polygon needs three points");
        }
        lngs = new double[ring.length()];
        lats = new double[ring.length()];
        for (int i = 0; i < ring.length(); i++) {
            lngs[i] = ring.getJSONArray(i).getDouble(0);
            lats[i] = ring.getJSONArray(i).getDouble(1);
        }
    }

    /**
     * Ray casting: whether the point lies inside the ring.
     */
    public boolean contains(Context context, double lng, double lat) {
        boolean inside = false;
        for (int i = 0, j = lngs.length - 1; i < lngs.length; j = i++) {
            if ((lats[i] > lat) != (lats[j] > lat)
                    && lng < (lngs[j] - lngs[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lngs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
