/*
 * Keeps at most one websocket open per ticket. connect and resume queue a ticket id, and the work
 * loop takes ids from the delay queue, polls the ticket, fetches a chat endpoint and opens a
 * socket. That socket's listener records the ticket id, starts a 15-second ping timer and stores
 * incoming events. The stopped, autoReconnect and suspended flags decide whether a disconnect, a
 * failed attempt or resume queues a reconnect. Outgoing messages and status changes are saved in
 * the event store before they are sent. lock keeps the loop's checks on the ticket id in step with
 * the updates that the connect and disconnect callbacks make.
 */
package altenor.obfuscated.ticket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.task.AttachmentUploadTask;
import altenor.obfuscated.task.ChatEndpointTask;
import altenor.obfuscated.task.TicketPollTask;
import altenor.obfuscated.util.DebugLog;
import altenor.obfuscated.util.DeviceUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * manages the ticket websocket connection.
 * before opening the websocket the ticket is polled and the chat endpoint is fetched.
 */
public class TicketConnection extends DelayedWorker<String> {
    private final EventStore messageStore;
    /**
     * Guards ticketId, socket and pingTask where the work loop and the websocket callbacks read or
     * reset them.
     */
    private final Object lock;
    private final Context context2;

    /**
     * ticket id of the currently connected websocket
     */
    private String ticketId;
    /**
     * Unlike ticketId, this is not cleared on disconnect, so resume can reconnect to the last
     * ticket that reached onConnected.
     */
    private String lastTicketId;

    /**
     *established new websocket instance per ticket instance - we never reuse them
     */
    private WebSocket socket;

    /**
     * ping pong protocol fields
     */
    private final Timer pingTimer;
    /**
     * pingSeq counts pings sent since the last connect, and each pong sets pongSeq to pingSeq.
     * Their difference is therefore the number of pings sent since the last pong.
     */
    private volatile long pingSeq;
    private volatile long pongSeq;
    private TimerTask pingTask;

    /**
     * True from construction and after close, and cleared only by connect. While it is true, pause
     * and resume do nothing and no reconnect is scheduled.
     */
    private volatile boolean stopped;

    private volatile boolean paused;

    private volatile boolean autoReconnect;

    /**
     * Starts true, so no automatic reconnect happens until setSuspended(false) or a later resume
     * with all flags allowing it.
     */
    private volatile boolean suspended;
    // selects the actor code stored for staff events
    private boolean staffOnline;

    /**
     * actor code for an incoming message or attachment: 1 without staff_id,
     * otherwise 3 when staff is online and 2 when not
     */
    private int getActor(JSONObject m) throws JSONException {
        if (!m.has("staff_id")) {
            return 1;
        }
        return staffOnline ? 3 : 2;
    }

    private void handleMessage(JSONObject m) throws JSONException {
        // An unknown type is ignored. A missing type field throws JSONException out of
        // onTextMessage.
        String type = m.getString("type");   //  handles message type
        switch (type) {
            case "message": {
                messageStore.saveEvent(m, getActor(m), null);
                break;
            }
            case "change_status": {
                // The actor depends on reply_to here rather than staff_id, so a status change with
                // reply_to is stored as 1 whatever staffOnline is.
                int actor = m.has("reply_to") ? 1 : (staffOnline ? 3 : 2);
                messageStore.saveEvent(m, actor, null);
                if ("confirmed".equals(m.getString("status"))) {
                    // close sets stopped before disconnecting, so the disconnect callback
                    // schedules no reconnect after a confirmed status.
                    close(); // current ticket is now closed, close the connection
                }
                break;
            }
            case "attachment": {
                messageStore.saveEvent(m, getActor(m), null);
                break;
            }
            case "pong": {
                // A pong answers all pings sent so far rather than a particular one: after 4 pings
                // and one pong, the gap drops back to 0.
                pongSeq = pingSeq;
                DebugLog.logDebug(String.format(Locale.US, "pong received, ping seq=%d, pong seq=%d", pingSeq,
                        pongSeq));
                break;
            }
        }
    }

    private void sendStatus(String status) {
        try {
            JSONObject msg = new JSONObject()
                    .put("type", "change_status")
                    .put("ticket_id", ticketId)
                    .put("status", status)
                    .put("timestamp", DeviceUtils.currentTimestamp());

            // The event is stored with actor 0 before sending, and its store id goes into the sent
            // JSON, which is the id acknowledge later removes. With no socket, the status is only
            // stored.
            long id = messageStore.saveEvent(msg, 0, null);
            msg.put("id", id);

            if (socket != null) {
                socket.sendText(msg.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void work() {
        while (true) {
            try {
                // Blocks until a queued ticket id's delay has elapsed.
                String nextTicketId = take(); // being blocked here...
                if (nextTicketId == null) {
                    DebugLog.logDebug("ticket_id is null, ignore");
                    continue;
                }
                synchronized (lock) {
                    // Skips a ticket that is already connected, such as a repeated connect or
                    // resume for the same id.
                    if (nextTicketId.equals(ticketId)) {
                        DebugLog.logDebug("already connected, ignore ticketId: " + nextTicketId);
                        continue;
                    }
                    if (socket != null) {
                        // a socket is still open: close it and retry the new ticket shortly
                        DebugLog.logDebug("new ticket: " + nextTicketId + " comming, this should never happen!!!");
                        // disconnect leads to onDisconnected, which clears socket, so the id
                        // queued again one second later can pass this check.
                        socket.disconnect();
                        enqueue(nextTicketId, 1000);
                        continue;
                    }
                    DebugLog.logDebug("connect to " + nextTicketId);
                }

                try {
                    // has_tickets in CacheManager is read after the poll. When it is false, the
                    // connection is closed and this ticket is dropped without a retry.
                    new TicketPollTask(nextTicketId, context2).pollTicket();
                    if (!CacheManager.getInstance().getBoolean("has_tickets")) {
                        close();
                        continue;
                    }

                    //  get endpoint for this ticket
                    String newEndpoint = new ChatEndpointTask().fetchEndpoint();
                    //  if no new endpoint return-next
                    if (newEndpoint == null || !CacheManager.getInstance().getBoolean("has_tickets")) {
                        close();
                        continue;
                    }
                    // Pending stored events are expired before each new socket is opened.
                    messageStore.expirePending();

                    // The factory and the socket both use a 10-second connection timeout.
                    socket = new WebSocketFactory().setConnectionTimeout(10000).createSocket(newEndpoint, 10000);
                    socket.addListener(new WebSocketAdapter() {
                        @Override
                        public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) {
                            DebugLog.logDebug("websocket exception: " + cause);
                        }

                        @Override
                        public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {
                            DebugLog.logDebug("outgoing message: " + frame.getPayloadText());
                            super.onFrameSent(websocket, frame);
                        }

                        @Override
                        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                            DebugLog.logDebug("websocket disconnected");
                            // Clearing ticketId and socket lets the work loop accept the next id.
                            // pingTask is reset to null because onConnected only schedules a new
                            // ping task when none is set.
                            synchronized (lock) {
                                ticketId = null;
                                socket = null;

                                if (pingTask != null) {
                                    pingTask.cancel();
                                }
                                pingTask = null;
                            }

                            // The reconnect runs through resume on the main looper 5 seconds
                            // later, and resume checks the flags again then, so a close in between
                            // prevents it.
                            if (!stopped && autoReconnect && !suspended) {
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // re-connection scheduled 5 seconds after disconnect
                                        resume();
                                    }
                                }, 5000);
                            }
                        }

                        @Override
                        public void onTextMessage(WebSocket websocket, String text) throws JSONException {
                            DebugLog.logDebug("incoming message: " + text);
                            // Text that is not valid JSON throws JSONException out of this
                            // callback.
                            JSONObject msg = new JSONObject(text);
                            handleMessage(msg);
                        }

                        @Override
                        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws JSONException {
                            // called once the websocket is connected
                            synchronized (lock) {
                                // The ticket counts as connected only here, after the handshake; a
                                // failed attempt never sets ticketId or lastTicketId.
                                ticketId = nextTicketId;
                                lastTicketId = ticketId;
                                Intent intent = new Intent();
                                intent.setAction("connectSuccessful");
                                context2.sendBroadcast(intent);

                                //  make sure no hanging task
                                if (pingTask == null) {
                                    //  send ping every 15 seconds
                                    pingTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            sendPing();
                                        }
                                    };
                                    // The counters are reset for each connection, so the gap that
                                    // sendPing checks starts at 0.
                                    pingSeq = 0;
                                    pongSeq = 0;
                                    // The first ping goes out 15 s after connecting and then every
                                    // 15 s on the pingTimer thread.
                                    pingTimer.scheduleAtFixedRate(pingTask, 15000L, 15000L);
                                }
                            }
                            // The hello with id 0 is sent after the lock has been released.
                            websocket.sendText(new JSONObject()
                                    .put("id", 0)
                                    .put("type", "hello")
                                    .toString());
                        }

                        @Override
                        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                            super.onPongFrame(websocket, frame);
                        }
                    });
                    // connect blocks this loop until the handshake completes or fails, and a
                    // failure ends up in the catch below.
                    socket.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in the poll, the endpoint fetch or the connect discards the socket
                    // and retries the same ticket after 5 seconds, but only when no close
                    // happened, auto-reconnect is on and the connection is not suspended.
                    if (socket != null && socket.isOpen()) {
                        socket.disconnect();
                    }
                    socket = null;
                    if (!stopped && autoReconnect && !suspended) {
                        // retry the same ticket 5 seconds after a failed attempt
                        enqueue(nextTicketId, 5000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * load and send up the stored event to the server
     * @param eventId
     */
    public void resendStored(long eventId) {
        // Resends by type: a message is sent again as a newly stored message with a new id, and an
        // attachment is uploaded again. Any other type is ignored.
        Event event = messageStore.loadEvent(eventId);
        String type = event.getType().toString();
        if ("message".equals(type)) {
            sendMessage(event.getText());
        } else if ("attachment".equals(type)) {
            sendAttachment(event);
        }
    }

    public TicketConnection(Context context, boolean autoReconnect) {
        super(context);
        this.context2 = context;
        messageStore = new EventStore(context);
        lock = new Object();
        pingTimer = new Timer("ping_timer");
        pingSeq = 0;
        pongSeq = 0;
        paused = false;
        stopped = true;
        staffOnline = false;
        this.autoReconnect = autoReconnect;
        // Starts stopped and suspended, so nothing connects until connect is called, and automatic
        // reconnects wait for setSuspended(false).
        this.suspended = true;
    }

    /**
     * uploads the given attachment in the background
     * @param event
     */
    public void sendAttachment(final Event event) {
        if (event == null) {
            return;
        }
        try {
            // The ticket id comes from the event's own JSON rather than the current connection. A
            // missing field is caught and logged, and nothing is uploaded.
            final String eventTicketId = event.getJson().getString("ticket_id");
            // With mode 0 and no delay, the upload runs at once on Task's executor.
            Task.create(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AttachmentUploadTask(event, eventTicketId).upload();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * queues a connection to the provided ticket
     * @param ticketId
     */
    public void connect(String ticketId) {
        if (ticketId != null) {
            // Clearing stopped lets later pause, resume and reconnects take effect. Delay 0 makes
            // the id available to the loop right away.
            stopped = false;
            enqueue(ticketId, 0);
        }
    }

    /**
     * @param online selects the actor code stored for incoming staff events
     */
    public void setStaffOnline(boolean online) {
        staffOnline = online;
    }

    /**
     * Send simple ping message to the server, or disconnect when too many pings went unanswered
     */
    public void sendPing() {
        // Disconnects once more than 5 pings are unanswered: pingSeq 6 with pongSeq 0 gives 6 > 5,
        // while a gap of exactly 5 still sends a ping.
        if (pingSeq - pongSeq > 5L) {
            DebugLog.logDebug(String.format(Locale.US, "disconnecting due to reached max unreceived msgs of %d", 5));
            disconnect();
        } else {
            try {
                JSONObject msg = new JSONObject()
                        .put("type", "ping")
                        .put("ticket_id", ticketId)
                        .put("timestamp", DeviceUtils.currentTimestamp());

                if (socket != null) {
                    socket.sendText(msg.toString());
                }
                // The counter rises even when socket is null, so those pings also count toward the
                // limit.
                pingSeq += 1;
                DebugLog.logDebug(String.format(Locale.US, "ping sent, ping seq=%d, pong seq=%d", pingSeq, pongSeq));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void acknowledge(long id) {
        // Removes the event stored under the id that sendMessage or sendStatus put in the outgoing
        // JSON.
        messageStore.removeEvent(id);
    }

    /**
     * stores and sends a text message, marking it expired after 15 seconds
     * @param text
     */
    public void sendMessage(final String text) {
        try {
            JSONObject msg = new JSONObject()
                    .put("type", "message")
                    .put("ticket_id", ticketId)
                    .put("text", text)
                    .put("timestamp", DeviceUtils.currentTimestamp());

            // The message is saved first so its id can go into the JSON; with no socket it is only
            // stored.
            final long id = messageStore.saveEvent(msg, 0, null);
            msg.put("id", id);

            if (socket != null) {
                socket.sendText(msg.toString());
            }

            // After 15 s the event is marked expired through Task's delay queue, whatever has
            // happened since; this needs Task.init to have run.
            Task.create(new Runnable() {
                @Override
                public void run() {
                    messageStore.markEventExpired(id);
                }
            }).setDelay(15000).execute();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        // Turning auto-reconnect off disconnects through pause, and turning it on queues
        // lastTicketId again through resume.
        if (!autoReconnect) {
            pause();
        } else {
            resume();
        }
    }

    public String getLastTicketId() {
        return lastTicketId;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // Suspending disconnects through pause, and unsuspending reconnects through resume if the
        // other flags allow it.
        if (suspended) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Mark current ticket as confirmed
     */
    public void markConfirmed() {
        sendStatus("confirmed");
    }

    /**
     * Mark current ticket as waiting for user
     */
    public void markWaitingForUser() {
        sendStatus("waiting_for_user");
    }

    public boolean isConnected() {
        // Counts as connected only when the socket exists and the library reports it open, so a
        // socket that is still connecting does not count.
        return (socket != null && socket.isOpen());
    }

    public void disconnect() {
        if (isConnected()) {
            socket.disconnect();
        }
    }

    public void pause() {
        // Does nothing while stopped; otherwise it disconnects but leaves stopped false, so resume
        // can reconnect later.
        if (!stopped) {
            paused = true;
            disconnect();
        }
    }

    /**
     * reconnect to the last connected ticketId
     */
    public void resume() {
        if (!stopped && autoReconnect && !suspended) {
            paused = false;
            // Nothing is queued if no ticket has connected yet.
            if (lastTicketId != null) {
                enqueue(lastTicketId, 0);
            }
        }
    }

    /**
     * marks the connection as stopped and disconnects
     */
    public void close() {
        // stopped is set before disconnecting so the disconnect callback sees it and schedules no
        // reconnect.
        stopped = true;
        disconnect();
    }
}
