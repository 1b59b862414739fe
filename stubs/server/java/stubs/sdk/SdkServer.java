// Stand-in for the SDK's own server (sign-in, accounts, codes, identity, pay orders, logs): a game's sign-in and
// billing service is not rebuilt. HTTPS on 127.0.0.1:443 (the SDK's API port) and plain HTTP on 127.0.0.1:80 (its
// time check), answering the paths of SdkConstants.ApiConstants with JSON built from each request.
package stubs.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;

    private static SdkServer instance;

    private final Accounts accounts = new Accounts();
    private final Logs logs = new Logs();
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server once for this JVM; the keystore is the one the build made (-Djavax.net.ssl.trustStore). */
    public static synchronized SdkServer start() throws Exception {
        if (instance == null) {
            SdkServer server = new SdkServer();
            server.listen();
            instance = server;
        }
        return instance;
    }

    public Accounts accounts() {
        return accounts;
    }

    public Logs logs() {
        return logs;
    }

    /** Each request served so far, as "SCHEME PATH". */
    public List<String> served() {
        return served;
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        https.createContext("/", handler);
        http.createContext("/", handler);
        https.start();
        http.start();
    }

    /** The TLS context of the stand-in servers: the keystore the build made, which the app trusts. */
    public static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        served.add((exchange instanceof HttpsExchange ? "https " : "http ") + path);
        String body;
        try {
            if (path.startsWith("/log/")) {
                body = logs.store(path, params, raw);
            } else {
                params.putAll(parse(new String(raw, StandardCharsets.UTF_8)));
                params.put("remote_addr", exchange.getRemoteAddress().getAddress().getHostAddress());
                body = accounts.answer(path, params);
            }
        } catch (RuntimeException e) {
            body = Accounts.error(500, String.valueOf(e));
        }
        if (body == null) {
            body = Accounts.error(404, "unknown path " + path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
