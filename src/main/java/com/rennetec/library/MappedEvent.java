package com.rennetec.library;

import android.content.Context;

import java.util.HashMap;

/**
 * An application event mapped (on the server) to a tag: type 1 shows the tag's action as a notification,
 * type 2 cancels that notification.
 */
public class MappedEvent {
    private final int type;
    private final HashMap<String, String> properties;

    MappedEvent(int type, HashMap<String, String> properties) {
        this.type = type;
        this.properties = properties;
    }

    public int getType() {
        return type;
    }

    public String getProperty(Context context, String key) {
        return properties.get(key);
    }
}
