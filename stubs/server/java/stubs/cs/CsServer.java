// Stand-in for the customer-service server (REST + websocket) that the support library (altenor.obfuscated.*,
// com.teldevo.support.*) talks to; the real service can't be had. Plain HTTP on 127.0.0.1:PORT for the REST paths the
// library calls (ApiClient), a websocket on a second free port for the ticket chat (TicketConnection). Everything it
// answers is built from the requests it got during the run: devices, tickets and their events, uploaded files. The
// support agent is a person at the server: agentSays (the runner's `agent TEXT`) sends the agent's message to the
// latest ticket. The FAQ it serves (zip + manifest) is its own data.
// It prints each request as `cs-server <- METHOD PATH` and each chat message.
package stubs.cs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CsServer implements HttpHandler {
    /** The port the library's dk__webapi_base resource names. */
    public static final int DEFAULT_PORT = 18090;

    private static final int FAQ_VERSION = 1;
    private static final String[][] FAQ = {
            {"1", "How do I recover my account?", "Open the settings, choose Account and follow the steps to sign in again."},
            {"2", "I did not receive my purchase", "Purchases can take a few minutes. If it still is missing, contact us with the order id."},
            {"3", "How do I change the language?", "The game follows the language of your device."},
    };

    private final HttpServer http;
    private final ServerSocket chatServer;
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, String> lastTicketOfDevice = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long nextTicketId = 1;
    private long nextEventId = 1;
    private long lastTime = 0;

    static final class Ticket {
        final String id;
        final String device;
        String status = "ongoing";
        final List<Map<String, Object>> events = new ArrayList<>();
        final Set<ChatSocket> sockets = new CopyOnWriteArraySet<>();

        Ticket(String id, String device) {
            this.id = id;
            this.device = device;
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port; read it from port()). */
    public static CsServer start(int port) throws IOException {
        return new CsServer(port);
    }

    public static void main(String[] args) throws IOException {
        CsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("cs-server: listening on 127.0.0.1:" + server.port() + ", chat on 127.0.0.1:" + server.chatPort());
    }

    private CsServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this);
        chatServer = new ServerSocket(0, 50, loopback);
        files.put("faq-" + FAQ_VERSION + ".zip", faqZip());
        files.put("faq.css", "body { font-family: sans-serif; }".getBytes(StandardCharsets.UTF_8));
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptChats();
            }
        }, "cs-server-chat");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int chatPort() {
        return chatServer.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            chatServer.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- REST

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = stubs.sdk.SdkServer.readAll(exchange.getRequestBody());
            System.out.println("cs-server <- " + method + " " + path);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String device = exchange.getRequestHeaders().getFirst("X-Altenor-UUID");
            String[] parts = path.split("/");
            if (path.startsWith("/files/") && "GET".equals(method)) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "application/json", "{\"reason\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), file);
                }
            } else if ("/api/devices".equals(path) && "POST".equals(method)) {
                sendJson(exchange, 200, device(base, device));
            } else if ("/api/manifests/faq".equals(path) && "GET".equals(method)) {
                sendJson(exchange, 200, faqManifest(base));
            } else if ("/api/tickets".equals(path) && "POST".equals(method)) {
                Multipart form = new Multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                sendJson(exchange, 200, createTicket(base, device, form));
            } else if (parts.length == 4 && path.startsWith("/api/tickets/") && "GET".equals(method)) {
                Map<String, Object> ticket = ticketJson(parts[3]);
                if (ticket == null) {
                    sendJson(exchange, 404, Json.object("reason", "ticket_not_found"));
                } else {
                    sendJson(exchange, 200, ticket);
                }
            } else if (parts.length == 5 && path.startsWith("/api/tickets/") && "attachments".equals(parts[4])
                    && "POST".equals(method)) {
                Multipart form = new Multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                Map<String, Object> event = addAttachment(base, parts[3], form);
                if (event == null) {
                    sendJson(exchange, 404, Json.object("reason", "ticket_not_found"));
                } else {
                    sendJson(exchange, 200, event);
                }
            } else if ("/api/chats".equals(path) && "GET".equals(method)) {
                Ticket ticket = ongoingTicket(device);
                if (ticket == null) {
                    sendJson(exchange, 403, Json.object("reason", "no_ongoing_tickets"));
                } else {
                    sendJson(exchange, 200, Json.object("endpoint", "ws://127.0.0.1:" + chatPort() + "/chat/" + ticket.id));
                }
            } else if (parts.length == 5 && path.startsWith("/api/articles/") && "POST".equals(method)
                    && ("vote_up".equals(parts[4]) || "vote_down".equals(parts[4]))) {
                sendJson(exchange, 200, Json.object("id", parts[3], "vote", parts[4]));
            } else {
                sendJson(exchange, 404, Json.object("reason", "not_found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 400, Json.object("reason", String.valueOf(e.getMessage())));
        }
    }

    private synchronized Map<String, Object> device(String base, String device) {
        Map<String, Object> reply = Json.object(
                "faq", Json.object("version", (long) FAQ_VERSION, "css", base + "/files/faq.css"),
                "avatar", base + "/files/avatar.png");
        String ticketId = lastTicketOfDevice.get(device);
        if (ticketId != null) {
            Ticket ticket = tickets.get(ticketId);
            if ("ongoing".equals(ticket.status)) {
                reply.put("ongoing_ticket", Json.object("id", ticket.id));
            } else {
                reply.put("last_ticket_id", ticket.id);
            }
        }
        return reply;
    }

    private Map<String, Object> faqManifest(String base) {
        List<Object> articles = new ArrayList<>();
        for (String[] article : FAQ) {
            articles.add(Json.object("id", article[0], "title", article[1], "file", article[0] + ".html"));
        }
        return Json.object("url", base + "/files/faq-" + FAQ_VERSION + ".zip", "version", (long) FAQ_VERSION,
                "articles", articles);
    }

    private synchronized Map<String, Object> createTicket(String base, String device, Multipart form) {
        Ticket ticket = new Ticket(String.valueOf(nextTicketId++), device);
        tickets.put(ticket.id, ticket);
        lastTicketOfDevice.put(device, ticket.id);
        String description = form.field("description");
        ticket.events.add(event(ticket, "message", "text", description));
        for (Map.Entry<String, byte[]> file : form.files.entrySet()) {
            String name = "ticket-" + ticket.id + "-" + file.getKey();
            files.put(name, file.getValue());
            ticket.events.add(event(ticket, "attachment", "url", base + "/files/" + name,
                    "thumb_url", base + "/files/" + name, "filename", file.getKey()));
        }
        System.out.println("cs-server: ticket " + ticket.id + " opened by " + form.field("user_id")
                + " (" + form.files.size() + " attachments, tags " + form.list("tags") + ")");
        return ticketJson(ticket);
    }

    private synchronized Map<String, Object> ticketJson(String id) {
        Ticket ticket = tickets.get(id);
        return ticket == null ? null : ticketJson(ticket);
    }

    private Map<String, Object> ticketJson(Ticket ticket) {
        return Json.object("id", ticket.id, "status", ticket.status, "events", new ArrayList<Object>(ticket.events));
    }

    private synchronized Ticket ongoingTicket(String device) {
        String ticketId = lastTicketOfDevice.get(device);
        Ticket ticket = ticketId == null ? null : tickets.get(ticketId);
        return ticket != null && "ongoing".equals(ticket.status) ? ticket : null;
    }

    private Map<String, Object> addAttachment(String base, String ticketId, Multipart form) {
        Map<String, Object> event;
        Ticket ticket;
        synchronized (this) {
            ticket = tickets.get(ticketId);
            if (ticket == null) {
                return null;
            }
            String filename = form.files.isEmpty() ? "file" : form.files.keySet().iterator().next();
            String name = "ticket-" + ticket.id + "-" + nextEventId + "-" + filename;
            files.put(name, form.files.isEmpty() ? new byte[0] : form.files.get(filename));
            event = event(ticket, "attachment", "url", base + "/files/" + name,
                    "thumb_url", base + "/files/" + name, "filename", filename);
            ticket.events.add(event);
        }
        broadcast(ticket, event);
        return event;
    }

    /** a new event of the ticket at the next distinct timestamp (the library tells events apart by timestamp) */
    private Map<String, Object> event(Ticket ticket, String type, Object... fields) {
        Map<String, Object> event = Json.object("id", nextEventId++, "type", type, "ticket_id", ticket.id,
                "timestamp", nextTimestamp());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            event.put((String) fields[i], fields[i + 1]);
        }
        return event;
    }

    private synchronized String nextTimestamp() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(lastTime));
    }

    private static byte[] faqZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] article : FAQ) {
                zip.putNextEntry(new ZipEntry(article[0] + ".html"));
                zip.write(("<html><head></head><body><h1>" + article[1] + "</h1><p>" + article[2]
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".zip")) {
            return "application/zip";
        } else if (path.endsWith(".css")) {
            return "text/css";
        } else if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- chat (websocket)

    private void acceptChats() {
        while (!chatServer.isClosed()) {
            try {
                final Socket socket = chatServer.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serveChat(socket);
                    }
                }, "cs-server-chat-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!chatServer.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serveChat(Socket socket) {
        ChatSocket chat = null;
        Ticket ticket = null;
        try {
            chat = ChatSocket.accept(socket);
            if (chat == null) {
                return;
            }
            String path = chat.path();
            String ticketId = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                ticket = tickets.get(ticketId);
            }
            if (ticket == null) {
                chat.close();
                return;
            }
            ticket.sockets.add(chat);
            String text;
            while ((text = chat.readText()) != null) {
                onChatMessage(ticket, chat, Json.parseObject(text));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            if (ticket != null && chat != null) {
                ticket.sockets.remove(chat);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void onChatMessage(Ticket ticket, ChatSocket chat, Map<String, Object> message) throws IOException {
        String type = String.valueOf(message.get("type"));
        if ("ping".equals(type)) {
            chat.sendText(Json.write(Json.object("type", "pong", "ticket_id", ticket.id, "timestamp", nextTimestamp())));
        } else if ("message".equals(type)) {
            String text = String.valueOf(message.get("text"));
            System.out.println("cs-server <- chat (ticket " + ticket.id + "): " + text);
            Map<String, Object> echo;
            synchronized (this) {
                echo = event(ticket, "message", "text", text, "reply_to", message.get("id"));
                if (message.get("timestamp") != null) {
                    echo.put("timestamp", message.get("timestamp"));
                }
                ticket.events.add(echo);
            }
            broadcast(ticket, echo);
        } else if ("change_status".equals(type)) {
            String status = String.valueOf(message.get("status"));
            System.out.println("cs-server <- chat (ticket " + ticket.id + "): status " + status);
            Map<String, Object> echo;
            synchronized (this) {
                if ("confirmed".equals(status)) {
                    ticket.status = status;
                }
                echo = event(ticket, "change_status", "status", status, "reply_to", message.get("id"));
                if (message.get("timestamp") != null) {
                    echo.put("timestamp", message.get("timestamp"));
                }
                ticket.events.add(echo);
            }
            broadcast(ticket, echo);
        }
    }

    /** A test's own call: forgets the devices' tickets, as for a new install. */
    public synchronized void forgetTickets() {
        tickets.clear();
        lastTicketOfDevice.clear();
    }

    /** The support agent's message to the latest ticket, over its open websockets; false when there is no ticket. */
    public boolean agentSays(String text) {
        Map<String, Object> message;
        Ticket ticket;
        synchronized (this) {
            if (tickets.isEmpty()) {
                return false;
            }
            ticket = new ArrayList<>(tickets.values()).get(tickets.size() - 1);
            message = event(ticket, "message", "staff_id", 1L, "text", text);
            ticket.events.add(message);
        }
        System.out.println("cs-server -> chat (ticket " + ticket.id + ", " + ticket.sockets.size() + " open): " + text);
        broadcast(ticket, message);
        return true;
    }

    private void broadcast(Ticket ticket, Map<String, Object> event) {
        String text = Json.write(event);
        for (ChatSocket socket : ticket.sockets) {
            try {
                socket.sendText(text);
            } catch (IOException e) {
                ticket.sockets.remove(socket);
            }
        }
    }

    // ---------------------------------------------------------------- multipart (as ApiClient writes it)

    static final class Multipart {
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Multipart(String contentType, byte[] body) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, partStart);
                int partEnd = next < 0 ? body.length : next;
                addPart(body, partStart, partEnd);
                start = next;
            }
        }

        private void addPart(byte[] body, int from, int to) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0 || headerEnd > to) {
                return;
            }
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = to;
            // the CR LF before the next delimiter, and the extra one the writer puts before the last delimiter
            for (int i = 0; i < 2 && contentEnd - 2 >= contentStart
                    && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n'; i++) {
                contentEnd -= 2;
            }
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (filename != null) {
                files.put(filename, content);
            } else if (name != null) {
                String key = name.endsWith("[]") ? name.substring(0, name.length() - 2) : name;
                List<String> values = fields.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(key, values);
                }
                values.add(new String(content, StandardCharsets.UTF_8));
            }
        }

        String field(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> list(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        private static String attribute(String headers, String attribute) {
            String key = " " + attribute + "=\"";
            int at = headers.indexOf(key);
            if (at < 0) {
                key = ";" + attribute + "=\"";
                at = headers.indexOf(key);
            }
            if (at < 0) {
                return null;
            }
            int start = at + key.length();
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
