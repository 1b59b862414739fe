package com.rennetec.library;

import java.io.Serializable;

/**
 * The text shown to the user in a system notification when an event fires while the app is not in front.
 */
public class Notification implements Serializable {
    private final String title;
    private final String message;

    public Notification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
