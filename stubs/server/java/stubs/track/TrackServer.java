/*
 * Stand-in, not part of the app: a small HTTP server on 127.0.0.1 in place of Tencent GDT's conversion endpoint
 * (t.gdt.qq.com/conv/sdk/spa/conv), which com.qq.track.EventReporter calls. The app finds it through the system
 * property gdt.track.url (http://127.0.0.1:<port>/conv/sdk/spa/conv).
 *   GET /conv/sdk/spa/conv?vx=<base64url JSON of the event>&encver=1.0   prints the decoded event, answers {"ret":0}
 *   other                                                                404
 * Each event is printed to stdout as `gdt-track: {"app_id":...,"conv_type":"MOBILEAPP_ACTIVE",...}`.
 */
package stubs.track;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackServer implements HttpHandler {

    public static final String PATH = "/conv/sdk/spa/conv";

    private final HttpServer server;

    private TrackServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port).
     */
    public static TrackServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        TrackServer track = new TrackServer(server);
        server.createContext("/", track);
        server.start();
        return track;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the system property gdt.track.url.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code;
        String body;
        if (PATH.equals(exchange.getRequestURI().getPath())) {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String vx = params.get("vx");
            String event;
            try {
                event = vx == null ? null : new String(Base64.getUrlDecoder().decode(vx), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                event = null;
            }
            if (event != null) {
                System.out.println("gdt-track: " + event);
                code = 200;
                body = "{\"ret\":0}";
            } else {
                System.out.println("gdt-track: bad request " + exchange.getRequestURI());
                code = 400;
                body = "{\"ret\":-1,\"msg\":\"bad vx\"}";
            }
        } else {
            code = 404;
            body = "{\"ret\":-1,\"msg\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        TrackServer track = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("gdt-track: listening on " + track.getUrl());
    }
}
