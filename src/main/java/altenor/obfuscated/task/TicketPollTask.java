/*
 * Fetches one ticket from /api/tickets/<ticketId>, waiting 50 seconds between failed attempts
 * until a response arrives, and then stores its events.
 */
package altenor.obfuscated.task;

import android.content.Context;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.webapi.ApiClient;

import org.json.JSONObject;

public class TicketPollTask extends BackgroundTask {

    private final String ticketId;
    private final EventStore localStore;

    public TicketPollTask(String ticketId, Context context) {
        this.ticketId = ticketId;
        this.localStore = new EventStore(context);
    }

    @Override
    public Object compute() {
        return pollTicket();
    }

    public Void pollTicket() {
        JSONObject ticket = null;
        // The loop ends only when a request returns a response; interrupts during the wait are
        // only logged.
        while (ticket == null) {
            ticket = ApiClient.getInstance2().getJson("/api/tickets/" + ticketId, null);
            if (ticket == null) {
                synchronized (this) {
                    try {
                        wait(50000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        localStore.insertEventBatch(ticket);
        String status = localStore.latestTicketStatus(ticketId);
        // Either the stored latest status or the status in the response being confirmed is enough
        // to clear both ticket flags.
        if ("confirmed".equals(status)
                || "confirmed".equals(ticket.optString("status"))) {
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.putBoolean("has_ongoing_ticket", false);
            cacheManager.putBoolean("has_tickets", false);
        }
        return null;
    }

}
