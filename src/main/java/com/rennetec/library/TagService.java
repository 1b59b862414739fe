package com.rennetec.library;

import android.content.Context;

/**
 * Looks up scanned codes (NFC tags, barcodes, mapped events) on the server and hands the tag's event to the
 * listener, or, for a scan "as notification", posts it as a system notification that the code can cancel.
 */
public class TagService {
    // Object type reported for tags (ProximityActivity.reportObjectEvent gives tags no other).
    static final int TAG_OBJECT_TYPE = 0;

    private final Context context;
    private final ServerClient client;

    public TagService(Context context, ServerClient client) {
        this.context = context;
        this.client = client;
    }

    public ServerTag lookup(String code) {
        return client.fetchTag(code);
    }

    public void handleTag(ServerTag tag, EventListener listener, String uuid, boolean asNotification) {
        Event event = tag.getEvent(context, EventType.ENTER_EVENT);
        if (event == null) {
            // A tag without events runs its own action.
            event = new Event(0);
            event.setTitle(tag.getTitle());
            event.setAction(tag.getActionObject());
        }
        event.markShown(context, System.currentTimeMillis());
        if (asNotification) {
            ProximityNotification note = new ProximityNotification(event, tag, java.util.UUID.fromString(uuid), 1);
            EventStore.getInstance(context).postNotification(context, note, tag.getUnique_chars());
        } else {
            listener.handleEvent(tag.getId(), uuid, TAG_OBJECT_TYPE, event.getId());
            listener.processAction("1", tag, event.getAction());
        }
    }
}
