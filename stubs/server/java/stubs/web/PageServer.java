/*
 * Stand-in, not part of the app: a small web server on 127.0.0.1 that serves pages for SDKBrowserActivity
 * (JniBridge.visitWeb -> LilithSDK.startBrowserActivity) in the runner's and the tests' runs.
 *   /page    a page with a <title>; it also holds the SDK's "lilith" page bridge glue (window.lilithBridge) and a
 *            link that calls jsbridge://com.galnotra.sdk/lilith/get_device_info
 *   /broken  a page that fails to load: the connection is closed without an answer, every time
 *   other    404 with a small error page
 * Each request is printed to stdout as `web: GET /page -> 200`.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PageServer implements HttpHandler {

    public static final int DEFAULT_PORT = 18091;

    public static final String PAGE_TITLE = "Galnotra SDK Test Page";

    private static final String PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>" + PAGE_TITLE + "</title>\n"
            + "<script>\n"
            + "window.lilithBridge = {\n"
            + "  show: function (text) { document.getElementById('result').textContent = text; },\n"
            + "  handleCallbacks: function (method, callbackId, json) { this.show(method + ' ' + callbackId + ' ' + json); },\n"
            + "  handleReceivers: function (method, json) { this.show(method + ' ' + json); },\n"
            + "  onBridgeRequested: function (url) {}\n"
            + "};\n"
            + "</script></head>\n"
            + "<body><h1>" + PAGE_TITLE + "</h1>\n"
            + "<a id=\"get_device_info\" href=\"jsbridge://com.galnotra.sdk/lilith/get_device_info?params=%7B%7D&amp;callback_id=1\">"
            + "Device info</a>\n"
            + "<pre id=\"result\"></pre>\n"
            + "</body></html>\n";

    private static final String NOT_FOUND = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>404 Not Found</title></head>\n"
            + "<body><h1>404 Not Found</h1></body></html>\n";

    private final HttpServer server;

    private PageServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port).
     */
    public static PageServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        PageServer pages = new PageServer(server);
        server.createContext("/", pages);
        server.start();
        return pages;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("/broken".equals(path)) {
            System.out.println("web: " + method + " " + path + " -> connection closed");
            // closing before any answer closes the connection itself
            exchange.close();
            return;
        }
        int status = "/page".equals(path) ? 200 : 404;
        byte[] body = (status == 200 ? PAGE : NOT_FOUND).getBytes(StandardCharsets.UTF_8);
        System.out.println("web: " + method + " " + path + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        PageServer pages = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("web: serving http://127.0.0.1:" + pages.getPort() + "/page");
    }
}
