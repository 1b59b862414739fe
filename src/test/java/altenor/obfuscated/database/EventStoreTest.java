package altenor.obfuscated.database;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    private static JSONObject message(String timestamp, Object... fields) throws Exception {
        JSONObject json = new JSONObject().put("type", "message").put("ticket_id", "7").put("timestamp", timestamp);
        for (int i = 0; i < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        return json;
    }

    @Test
    public void theEchoReplacesTheSentMessageAndAStaffMessageIsUnreadUntilItsTicketIsRead() throws Exception {
        EventStore store = new EventStore(RuntimeEnvironment.getApplication());
        store.clearEvents();
        long sent = store.saveEvent(message("2026-01-01T00:00:00.000Z", "text", "hi"), 0, null);
        store.saveEvent(message("2026-01-01T00:00:00.000Z", "text", "hi", "reply_to", sent), 1, null);
        store.saveEvent(message("2026-01-01T00:00:01.000Z", "text", "Hello", "staff_id", 1), 2, null);
        assertEquals(2, store.listAllEvents().size());
        assertEquals(1, store.pendingRemoteEvents().size());

        store.updateTicketStatus("7");
        assertEquals(0, store.pendingRemoteEvents().size());
    }
}
