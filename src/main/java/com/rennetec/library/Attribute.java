/*
 * Keeps one shared string-to-string attribute map that is read lazily from an AttributeStore under
 * the key "sw_attdb" and written back after each change. getInstance builds the single instance
 * with the first context passed and ignores later ones. Every accessor goes through
 * loadAttributes, so the first call of any kind triggers the read, and each mutator then calls
 * saveAttributes to persist the whole map.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Attribute implements Serializable {

    protected static Attribute instance = null;

    private Context context = null;

    private HashMap<String, String> attributes = null;

    private Attribute(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> loadAttributes() {
        // Load the attributes only once.
        if (attributes == null) {
            try {
                // Load the attributes.
                attributes = (HashMap<String, String>) new AttributeStore(context).read("sw_attdb");
            } catch (Exception ex) {
                // If there are any exceptions, just create a new hashmap.
                Log.i("ProximitySDK", "Defaulting attributes");
                attributes = new HashMap<String, String>();
            }
        }
        // Return the attributes.
        return attributes;
    }

    private void saveAttributes() {
        try {
            // Attempt to persist the attributes.
            new AttributeStore(context).write("sw_attdb", attributes);
        } catch (Exception ex) {
            // A failed write is only logged; the in-memory map keeps the change.
            Log.i("ProximitySDK", "No attributes were written: " + ex.getMessage());
        }
    }

    public static Attribute getInstance(Context context) {
        if (instance == null) {
            instance = new Attribute(context);
        }
        return instance;
    }

    public void clear() {
        // Clear the persisted attributes.
        loadAttributes().clear();
        saveAttributes();
    }

    public String getAttributeValue(String name) {
        return loadAttributes().get(name);
    }

    /**
     * Returns the cached map itself, so edits made through it are saved only when a later mutator
     * calls saveAttributes.
     */
    public HashMap<String, String> getAttributes() {
        return loadAttributes();
    }

    public void removeAttributeValue(String name) {
        loadAttributes().remove(name);
        saveAttributes();
    }

    public void setAttributeValue(String name, String value) {
        loadAttributes().put(name, value);
        saveAttributes();
    }

    /**
     * Merges into the existing map instead of replacing it: keys absent from the argument are
     * kept, and one save runs after all the puts.
     */
    public void setAttributes(HashMap<String, String> attributes) {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            loadAttributes().put(entry.getKey(), entry.getValue());
        }
        saveAttributes();
    }
}
