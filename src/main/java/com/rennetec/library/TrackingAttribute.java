package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps access to the HashMap of attributes to use with
 * tracking events and the persistance mechanism
 */
public class TrackingAttribute implements Serializable {
	protected static TrackingAttribute instance = null;
    public static final String SWTRACKINGATTRIB_KEY = "sw_trkattrib";

    private Context context;
	private HashMap<String, String> attributes = null;

	private TrackingAttribute(Context context) {
        this.context = context;
	}

	/**
	 * Android specific loading of the attributes from the persistence store
     */
    private HashMap<String, String> loadAttributes() {
        // Loaded once and cached; later calls return the same map without reading the store again.
        if (attributes == null) {
            try {
                AttributeStore store = new AttributeStore(this.context);
                attributes = (HashMap<String, String>) store.read(SWTRACKINGATTRIB_KEY);
            } catch (Exception e) {
                Log.i("ProximitySDK", "Defaulting tracking attributes");
                attributes = new HashMap<>();
            }
        }
        return attributes;
    }

	/**
	 * Android specific saving of the attributes to the persistance store
	 */
    private void saveAttributes() {
        try {
            AttributeStore store = new AttributeStore(this.context);
            store.write(SWTRACKINGATTRIB_KEY, this.attributes);
        } catch (Exception e) {
            // A failed write is only logged; the in-memory change stays in effect.
            Log.i("ProximitySDK", "No tracking attributes were written: " + e.getMessage());
        }
    }

	/**
	 * Singleton Implementation
	 */
	public static TrackingAttribute getInstance(Context context) {
        // The context passed on the first call is kept for every later load and save; contexts
        // passed later are ignored.
        if (null == instance) {
        	instance = new TrackingAttribute(context);
        }
		return instance;
	}
	
	/**
	 * Clear cached attributes
	 */
	public void clear() {
		loadAttributes().clear();
		saveAttributes();
	}
	
	/**
	 * Get the value of a single attribute
	 */
	public String getAttributeValue(String key) {
		return loadAttributes().get(key);
	}

    /**
     * Get all cached attributes
     */
    public HashMap<String, String> getAttributes() {
        // Returns the live cached map. Changes made to it are persisted only by the next call that
        // saves.
        return loadAttributes();
    }

	/**
	 * Remove a single attribute key/value pair
	 */
	public void removeAttributeValue(String key) {
		loadAttributes().remove(key);
		saveAttributes();
	}
	
	/**
	 * Adds an attribute key/value pair
	 */
	public void setAttributeValue(String key, String value) {
		loadAttributes().put(key, value);
		saveAttributes();
	}
	
	/**
	 * Adds multiple attribute key/value pairs at once
	 */
	public void setAttributes(HashMap<String, String> atts) {
		// All entries are merged first and saved once. An empty map still triggers a write.
		for (Map.Entry<String, String> entry : atts.entrySet()) {
			loadAttributes().put(entry.getKey(), entry.getValue());
		}
		saveAttributes();
	}
}
