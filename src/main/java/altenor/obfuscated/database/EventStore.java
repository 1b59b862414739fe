/*
 * Keeps events in the SQLite "events" table of a shared DbHelper and tells registered listeners
 * when events are added, changed or a ticket's status moves. Every method that touches the table
 * takes one static read-write lock, so stores on every thread and every EventStore instance share
 * one gate: writers exclude each other and readers. Rows are turned into Event objects by
 * EventFactory, from a cursor or from the JSON that was stored. Notifications are posted to the
 * main looper, so listeners run later on the main thread, not inside the lock.
 */
package altenor.obfuscated.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.event.EventFactory;
import altenor.obfuscated.event.StatusEvent;

public class EventStore {
    /**
     * Projection for row queries whose cursor is handed to EventFactory.fromCursor; it leaves out
     * ticket_id and local_image_data, and getLocalImage reads the image column on its own.
     */
    private static final String[] columns = {
        "_id",
        "type",
        "timestamp",
        "json",
        "status"
    };
    /**
     * Static, so a listener added through any EventStore hears about changes made through every
     * instance; it is iterated on the main thread by the posted notification runnables.
     */
    private static final List<Listener> listeners = new LinkedList<Listener>();
    /**
     * Static, so the lock guards the table across all EventStore instances, not just this one.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final DbHelper dbHelper;

    /**
     * Every callback is delivered from a runnable posted to the main looper, after the store call
     * that caused it has returned or released its lock.
     */
    public interface Listener {
        void onTicketStatusChanged(String ticketId);
        void onEventsAdded(List<Event> events);
        void onEventAdded(Event event);
        void onEventChanged(Event event);
    }

    public EventStore(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Returns the row ID, or -1 when a required JSON field is missing or the insert fails; status
     * 1 or 3 may overwrite an existing row instead of adding one.
     */
    public long saveEvent(JSONObject json, final int status, byte[] localImage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long eventId = -1;
        Lock eventWriteLock = lock.writeLock();

        boolean eventUpdate = false;
        eventWriteLock.lock();
        try {
            values.put("ticket_id", json.getString("ticket_id"));
            values.put("timestamp", json.getString("timestamp"));
            values.put("type", json.getString("type"));
            values.put("json", json.toString());
            values.put("status", Integer.valueOf(status));
            // Only set when given, so an update through the replace path keeps any image already
            // stored on that row.
            if (localImage != null) values.put("local_image_data", localImage);

            switch (status) {
            case 1:
            case 3: {
                // These statuses replace an existing event, found by reply_to or by the attachment's file name
                long oldEventId = -1;
                String type = json.getString("type");

                if ("message".equals(type) && json.has("reply_to")) {
                    oldEventId = json.getLong("reply_to");
                } else if ("attachment".equals(type) && json.has("filename")) {
                    String filename = json.getString("filename");
                    if (filename != null) {
                        // Example: filename "42.jpg" gives "42" and old ID 42, and "42" with no
                        // dot parses whole; "photo.jpg" throws, leaving -1 so a new row is
                        // inserted.
                        int index = filename.lastIndexOf('.');
                        try {
                            if (index == -1)
                                oldEventId = Long.parseLong(filename);
                            else
                                oldEventId = Long.parseLong(filename.substring(0, index));
                        } catch (NumberFormatException e) {
                            // Ignore -- ID remains -1
                            e.printStackTrace();
                        }
                    }
                }

                if (oldEventId != -1) {
                    eventId = oldEventId;
                    // The old ID is kept as the result whether or not a row with that ID existed.
                    db.update("events", values, "_id=?", new String[]{String.valueOf(oldEventId)});
                    eventUpdate = true;
                }
            }
            // Cases 1 and 3 fall through to here on purpose, so when no old ID was found the event
            // is inserted like any other status.
            default:
                if (eventId == -1)
                    eventId = db.insert("events", null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            eventWriteLock.unlock();

            // Runs after the lock is released; a replaced event is reported through onEventAdded,
            // a new one through onEventsAdded as a one-item list, and a parse failure yields null,
            // which both helpers ignore.
            if (eventId != -1) {
                Event event = null;
                try {
                    event = EventFactory.parse(eventId, status, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (eventUpdate)
                    notifyEventAdded(event);
                else
                    notifyAddedOne(event);
            }
        }

        return eventId;
    }

    /**
     * Reads the row before deleting it so the removed event can be returned and sent to
     * onEventChanged; returns null when no row has this ID.
     */
    public Event removeEvent(long id) {
        Event event = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        Cursor cursor = db.query("events", columns, "_id = "+id, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;
            event = EventFactory.fromCursor(cursor);

            db.delete("events", "_id = "+id, null);
            notifyChanged(event);
        } finally {
            cursor.close();
            writeLock.unlock();
        }
        return event;
    }

    /**
     * Drops change_status rows still at status 0 and moves message rows at status 0 to status 4;
     * no listener is told.
     */
    public void expirePending() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            db.delete("events", "type = ? AND status = ?", new String[]{"change_status", "0"});

            ContentValues values = new ContentValues();
            values.put("status", 4);
            db.update("events", values, "type = ? AND status = ?", new String[]{"message", "0"});
        } finally {
            writeLock.unlock();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Deletes every row without notifying listeners.
     */
    public void clearEvents() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        db.delete("events", null, null);
        writeLock.unlock();
    }

    /**
     * Returns null when no row has this ID, or when reading the blob throws.
     */
    public byte[] getLocalImage(long eventId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        byte[] blob = null;
        Lock readLock = lock.readLock();
        readLock.lock();
        Cursor cursor = db.query("events", new String[]{"local_image_data"}, "_id = " + eventId, null, null, null, null);
        try {
            if (cursor.moveToFirst())
                blob = cursor.getBlob(cursor.getColumnIndex("local_image_data"));
        } catch (Exception e) {
            //Ignore
        } finally {
            cursor.close();
            readLock.unlock();
        }
        return blob;
    }

    /**
     * Returns the event, or null when absent, and also reports it to listeners through
     * onEventChanged; this read takes the write lock.
     */
    public Event loadEvent(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        Event event = null;
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        cursor = db.query("events", columns, "_id = "+id, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) return null;

            event = EventFactory.fromCursor(cursor);
            notifyChanged(event);
        } finally {
            cursor.close();
            writeLock.unlock();
        }
        return event;
    }

    public List<Event> pendingRemoteEvents() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        List<Event> tempEvents = new ArrayList<Event>();
        Lock readLock = lock.readLock();
        readLock.lock();
        // Ordered oldest first, so callers get status 2 events in timestamp order; local events
        // and types other than message or attachment are dropped.
        cursor = db.query("events", columns, "status = 2", null, null, null, "timestamp ASC");
        while (cursor.moveToNext()) {
            Event event = EventFactory.fromCursor(cursor);
            if (event != null && event.getOrigin() != Event.Origin.LOCAL && event.isMessageOrAttachment()) tempEvents.add(event);
        }

        cursor.close();
        readLock.unlock();
        return tempEvents;
    }

    /**
     * Only a row still at status 0 moves to status 4; a missing row or any other status leaves the
     * table unchanged and sends nothing.
     */
    public void markEventExpired(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        cursor = db.query("events", columns, "_id = " + id, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) return;
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            if (status != 0) return;

            ContentValues values = new ContentValues();
            values.put("status", 4);
            db.update("events", values, "_id = " + id, null);

            // The cursor holds the values read before the update, so the built event still has the
            // old status and needs setStatus before listeners see it.
            Event e = EventFactory.fromCursor(cursor);
            e.setStatus(4);
            notifyEventAdded(e);
        } finally {
            cursor.close();
            writeLock.unlock();
        }
    }

    /**
     * Inserts the array under "events" in one transaction and, after the lock is released, reports
     * the newly inserted events to listeners as one list; rows that already exist add nothing.
     */
    public void insertEventBatch(JSONObject json) {
        final List<Event> batchEvents = new ArrayList<Event>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            db.beginTransaction();
            JSONArray events = json.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject obj = events.getJSONObject(i);
                Event event = insertJsonEvent(db, obj);
                if (event != null) batchEvents.add(event);
            }
            // Reached only when every element parsed; a JSONException skips it, so endTransaction
            // rolls the batch back.
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            writeLock.unlock();
        }

        if (!batchEvents.isEmpty()) notifyAddedList(batchEvents);
    }

    /**
     * Moves this ticket's rows from status 2 to status 3, then notifies listeners with the ticket
     * ID even when no row matched.
     */
    public void updateTicketStatus(String ticketId) {
        ContentValues values = new ContentValues();
        values.put("status", 3);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        db.update("events", values,
            "status = ? AND ticket_id = ?",
            new String[]{"2", ticketId});
        writeLock.unlock();

        notifyTicketStatus(ticketId);
    }

    /**
     * Looks only at the newest row of the ticket; its status is returned only when that row builds
     * a StatusEvent, otherwise, and for a null ticket or no rows, the answer is "ongoing".
     */
    public String latestTicketStatus(String ticketId) {
        if (ticketId == null) return "ongoing";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        Lock readLock = lock.readLock();
        readLock.lock();
        cursor = db.query("events", columns, "ticket_id = ?", new String[]{ticketId}, null, null, "timestamp DESC", "1");
        try {
            if (!cursor.moveToFirst()) return "ongoing";
            Event event = EventFactory.fromCursor(cursor);
            if (event != null && event instanceof StatusEvent)
                return event.getStatus();
            else
                return "ongoing";
        } finally {
            // Runs on each return from the try block, so the cursor is closed and the read lock
            // released on every path.
            cursor.close();
            readLock.unlock();
        }
    }

    public List<Event> listAllEvents() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        Lock readLock = lock.readLock();
        readLock.lock();
        cursor = db.query("events", columns, null, null, null, null, "timestamp ASC");
        List<Event> allEvents = new ArrayList<Event>();
        while (cursor.moveToNext()) {
            Event event = EventFactory.fromCursor(cursor);
            // A "closed" status change is only kept when it is the last event
            if (event != null && (cursor.isLast() || !event.getType().equals("change_status") || !event.getStatus().equals("closed"))) {
                allEvents.add(event);
            }
        }
        cursor.close();
        readLock.unlock();
        return allEvents;
    }

    /**
     * Wraps one event in a list so single inserts reach listeners through the same onEventsAdded
     * callback as batches.
     */
    private void notifyAddedOne(final Event event) {
        if (event == null) return;
        List<Event> list = new ArrayList<Event>();
        list.add(event);
        notifyAddedList(list);
    }

    private void notifyAddedList(final List<Event> events) {
        if (events == null || events.isEmpty()) return;
        // A new Handler on the main looper each time; the list is captured by the runnable and
        // read when it runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) listener.onEventsAdded(events);
            }
        });
    }

    private void notifyEventAdded(final Event event) {
        if (event == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) listener.onEventAdded(event);
            }
        });
    }

    private void notifyChanged(final Event event) {
        if (event == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) listener.onEventChanged(event);
            }
        });
    }

    /**
     * Unlike the event helpers it has no null check, so a null ticket ID is passed on to listeners
     * as is.
     */
    private void notifyTicketStatus(final String ticketId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) listener.onTicketStatusChanged(ticketId);
            }
        });
    }

    /**
     * Called from insertEventBatch inside its transaction and write lock; a row with the same
     * ticket_id and timestamp counts as a duplicate and yields null with no change.
     */
    private Event insertJsonEvent(SQLiteDatabase db, JSONObject json) throws JSONException {
        // A missing ticket_id or timestamp throws JSONException here, which propagates to
        // insertEventBatch and rolls back the whole batch.
        Cursor cursor = db.query("events", new String[]{"_id", "status"}, "ticket_id = ? AND timestamp = ?", new String[]{json.getString("ticket_id"), json.getString("timestamp")}, null, null, null);

        long id = -1;

        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("ticket_id", json.getString("ticket_id"));
                values.put("timestamp", json.getString("timestamp"));
                values.put("type", json.getString("type"));
                // Batch-inserted events always start at status 2, which is the status
                // pendingRemoteEvents and updateTicketStatus select on.
                values.put("status", 2);
                values.put("json", json.toString());

                id = db.insert("events", null, values);
            }
        } finally {
            cursor.close();
        }

        if (id != -1) {
            try {
                // Built from the JSON with the new row ID; null is returned when the insert failed
                // with -1 or parsing throws.
                return EventFactory.parse(id, 2, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
