/*
 * Stand-in, not part of the app: a small working replacement, on 127.0.0.1, for the proximity library's server
 * (com.rennetec.library.ServerClient; the library finds it through its BASE_URL setting). It serves one
 * account's campaign, read from a JSON file (campaign.json beside this file is an example):
 *   {"account": {"api_key", "api_secret", "application_id"},
 *    "networks": [...], "beacons": [...], "fences": [...], "tags": [...], "actions": {code: action},
 *    "mapped_events": {eventId: [{"type", "tag_id"}]}, "dormant": false}
 * and answers, for requests carrying the account's credentials (X-Api-Key, X-Api-Secret, X-App-Id; else 401):
 *   GET  /v1/appdata                 the networks to watch (id, ssid, name, ble_scan, security), the beacon UUIDs,
 *                                    the mapped events, dormant
 *   GET  /v1/fences?lat=&lng=        the fences within "fence_search_km" (default 50) of the point, all without one
 *   GET  /v1/beacons?uuid=&major=&minor=   the beacon with "valid": 1, or {"valid": 0}
 *   GET  /v1/networks?ssid=          the network with "state_code": 1, or {"state_code": 0}
 *   GET  /v1/tags/CODE, /v1/actions/CODE   the tag / action, or 404
 *   POST /v1/contact, install, appstart, events, tracking, attributes   kept in order and printed to stdout as
 *                                    `proximity-server <- events {...}`; answer {"ok": true}
 * Each GET is kept too, as `GET /v1/PATH?QUERY -> CODE`, and printed as `proximity-server: GET ...`.
 */
package stubs.proximity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProximityServer implements HttpHandler {

    /** The port of the BASE_URL that the example and the tests hand the library. */
    public static final int DEFAULT_PORT = 8390;

    private final HttpServer server;
    private final JSONObject campaign;
    private final List<String> received = new ArrayList<String>();

    private ProximityServer(HttpServer server, JSONObject campaign) {
        this.server = server;
        this.campaign = campaign;
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) with the campaign in the file.
     */
    public static ProximityServer start(int port, File campaignFile) throws IOException, JSONException {
        return start(port, new String(Files.readAllBytes(campaignFile.toPath()), StandardCharsets.UTF_8));
    }

    public static ProximityServer start(int port, String campaignJson) throws IOException, JSONException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ProximityServer proximity = new ProximityServer(server, new JSONObject(campaignJson));
        server.createContext("/v1/", proximity);
        server.start();
        return proximity;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the library asked, in order: "KIND BODY" for a post (KIND: contact, install, appstart, events, tracking,
     * attributes), "GET /v1/PATH?QUERY -> CODE" for a lookup.
     */
    public synchronized List<String> getReceived() {
        return new ArrayList<String>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/v1/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code = 200;
        Object answer;
        try {
            JSONObject account = campaign.getJSONObject("account");
            if (!account.getString("api_key").equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))
                    || !account.getString("api_secret").equals(exchange.getRequestHeaders().getFirst("X-Api-Secret"))
                    || !account.getString("application_id").equals(exchange.getRequestHeaders().getFirst("X-App-Id"))) {
                code = 401;
                answer = error("bad credentials");
            } else if ("POST".equals(method)) {
                String body = new String(stubs.sdk.SdkServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(path + " " + body);
                }
                System.out.println("proximity-server <- " + path + " " + body);
                answer = new JSONObject().put("ok", true).put("dormant", campaign.optBoolean("dormant", false));
            } else if ("appdata".equals(path)) {
                answer = appData();
            } else if ("fences".equals(path)) {
                answer = new JSONObject().put("fences", fencesNear(query.get("lat"), query.get("lng")));
            } else if ("beacons".equals(path)) {
                JSONObject beacon = findBeacon(query.get("uuid"), query.get("major"), query.get("minor"));
                answer = beacon == null ? new JSONObject().put("valid", 0) : new JSONObject(beacon.toString()).put("valid", 1);
            } else if ("networks".equals(path)) {
                JSONObject network = find("networks", "ssid", query.get("ssid"));
                answer = network == null ? new JSONObject().put("state_code", 0)
                        : new JSONObject(network.toString()).put("state_code", 1);
            } else if (path.startsWith("tags/")) {
                answer = find("tags", "code", decode(path.substring("tags/".length())));
            } else if (path.startsWith("actions/")) {
                JSONObject actions = campaign.optJSONObject("actions");
                answer = actions == null ? null : actions.optJSONObject(decode(path.substring("actions/".length())));
            } else {
                answer = null;
            }
            if (answer == null) {
                code = 404;
                answer = error("not found");
            }
        } catch (JSONException e) {
            code = 500;
            answer = error(e.getMessage());
        }
        if (!"POST".equals(method)) {
            synchronized (this) {
                received.add(method + " " + exchange.getRequestURI() + " -> " + code);
            }
            System.out.println("proximity-server: " + method + " " + exchange.getRequestURI() + " -> " + code);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject appData() throws JSONException {
        JSONArray networks = new JSONArray();
        JSONArray all = campaign.optJSONArray("networks");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            networks.put(new JSONObject().put("id", n.getInt("id")).put("ssid", n.getString("ssid"))
                    .put("name", n.optString("name", "")).put("ble_scan", n.optBoolean("ble_scan", false))
                    .put("security", n.optInt("security", 0)));
        }
        Set<String> uuids = new LinkedHashSet<String>();
        JSONArray beacons = campaign.optJSONArray("beacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            uuids.add(plainUuid(beacons.getJSONObject(i).getString("uuid")));
        }
        return new JSONObject().put("networks", networks).put("beacon_uuids", new JSONArray(uuids))
                .put("mapped_events", campaign.optJSONObject("mapped_events") == null ? new JSONObject()
                        : campaign.getJSONObject("mapped_events"))
                .put("dormant", campaign.optBoolean("dormant", false));
    }

    private JSONArray fencesNear(String lat, String lng) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray fences = campaign.optJSONArray("fences");
        double limitKm = campaign.optDouble("fence_search_km", 50.0);
        for (int i = 0; fences != null && i < fences.length(); i++) {
            JSONObject fence = fences.getJSONObject(i);
            if (lat == null || lng == null || distanceKm(Double.parseDouble(lat), Double.parseDouble(lng),
                    fence.getDouble("latitude"), fence.getDouble("longitude")) <= limitKm) {
                result.put(fence);
            }
        }
        return result;
    }

    private JSONObject findBeacon(String uuid, String major, String minor) throws JSONException {
        JSONArray beacons = campaign.optJSONArray("beacons");
        for (int i = 0; beacons != null && uuid != null && i < beacons.length(); i++) {
            JSONObject beacon = beacons.getJSONObject(i);
            if (plainUuid(beacon.getString("uuid")).equals(plainUuid(uuid))
                    && String.valueOf(beacon.getInt("major")).equals(major)
                    && String.valueOf(beacon.getInt("minor")).equals(minor)) {
                return beacon;
            }
        }
        return null;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = campaign.optJSONArray(list);
        for (int i = 0; items != null && value != null && i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String plainUuid(String uuid) {
        return uuid.replace("-", "").toLowerCase();
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}
