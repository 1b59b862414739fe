// Stand-in for the game's own HTTP server that the native game reaches through com.talvador.evelib.EveHttpConn
// (the real host is not part of this project). Plain HTTP on 127.0.0.1; it answers every request from the request
// itself: 200 with a JSON echo of method, path, query, content type and body (gzip-encoded when the request accepts
// gzip), or the status N that a path /status/N asks for. It prints each request as `http <- METHOD PATH (N bytes)`.
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GameHttpServer implements HttpHandler {
    /** The port the host starts it on. */
    public static final int PORT = 18081;

    /** Starts the server on 127.0.0.1:port (0 picks a free port; read it from getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new GameHttpServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http: listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = stubs.sdk.SdkServer.readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            System.out.println("http <- " + method + " " + exchange.getRequestURI() + " (" + body.length + " bytes)");

            if (path.startsWith("/status/")) {
                int status = Integer.parseInt(path.substring("/status/".length()));
                exchange.sendResponseHeaders(status, -1);
                return;
            }

            String json = "{\"method\":" + quote(method)
                    + ",\"path\":" + quote(path)
                    + ",\"query\":" + quote(query == null ? "" : query)
                    + ",\"contentType\":" + quote(contentType == null ? "" : contentType)
                    + ",\"body\":" + quote(new String(body, StandardCharsets.UTF_8)) + "}";
            byte[] out = json.getBytes(StandardCharsets.UTF_8);
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(out);
                gzip.close();
                out = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            exchange.close();
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
