package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The proximity server's API: configuration (application data, fences, beacons, networks, tags, actions),
 * events, tracking and installs. JSON over HTTP at {@link ProximityConfig#baseUrl} (setting BASE_URL), with the
 * credentials in the headers X-Api-Key, X-Api-Secret and X-App-Id.
 */
public class ServerClient {
    private static final String TAG = "ProximitySDK";
    private static final String PREFS = "proximity_server";
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    public ServerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- installs and app starts

    public void sendInstall(String referrer) {
        JSONObject body = new JSONObject();
        try {
            body.put("package", context.getPackageName());
            body.put("build", ProximityConfig.getInstance().getBuildKey(context));
            body.put("referrer", referrer == null ? "" : referrer);
        } catch (JSONException e) {
            Log.w(TAG, "sendInstall: " + e.getMessage());
        }
        request("POST", "/v1/install", body);
    }

    public void sendAppStart(LocationManager locationManager, WifiManager wifiManager, ConnectivityManager connectivityManager,
                             boolean bluetoothOn, boolean nfcOn) {
        JSONObject body = new JSONObject();
        try {
            body.put("package", context.getPackageName());
            body.put("gps", locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            body.put("network_location", locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            body.put("wifi", wifiManager != null && wifiManager.isWifiEnabled());
            NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            body.put("network", info != null && info.isConnected() ? info.getTypeName() : "none");
            body.put("bluetooth", bluetoothOn);
            body.put("nfc", nfcOn);
            body.put("os", "android " + Build.VERSION.RELEASE);
            body.put("model", Build.MODEL);
        } catch (JSONException e) {
            Log.w(TAG, "sendAppStart: " + e.getMessage());
        }
        request("POST", "/v1/appstart", body);
    }

    // ---- contact

    /**
     * @return whether the server has been reached; the first time, it says hello to the server (off the
     * calling thread) and remembers the answer.
     */
    public boolean hasContacted() {
        if (prefs().getLong("contact", 0L) > 0L) {
            return true;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("package", context.getPackageName());
            body.put("sdk_version", ProximityConfig.getInstance().getSdkVersion());
        } catch (JSONException e) {
            Log.w(TAG, "hasContacted: " + e.getMessage());
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                request("POST", "/v1/contact", body);
            }
        });
        thread.start();
        try {
            thread.join(TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return prefs().getLong("contact", 0L) > 0L;
    }

    // ---- configuration

    JSONObject fetchApplicationData() {
        return request("GET", "/v1/appdata", null);
    }

    /**
     * @return the fences around the location, or null when the server could not be reached.
     */
    List<Fence> fetchFences(Location location) {
        String query = location == null ? "" : "?lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
        JSONObject result = request("GET", "/v1/fences" + query, null);
        if (result == null) {
            return null;
        }
        List<Fence> fences = new ArrayList<Fence>();
        JSONArray list = result.optJSONArray("fences");
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                fences.add(parseFence(list.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w(TAG, "fetchFences: " + e.getMessage());
            }
        }
        return fences;
    }

    /**
     * Asks the server about a beacon seen by the scan; returns the same beacon, valid (&gt; 0) with its id,
     * name and events when the server knows it.
     */
    public Beacon fetchBeacon(Beacon beacon) {
        JSONObject result = request("GET", "/v1/beacons?uuid=" + encode(beacon.getUuid()) + "&major=" + beacon.getMajor()
                + "&minor=" + beacon.getMinor(), null);
        if (result == null) {
            return beacon;
        }
        try {
            beacon.setValid(result.optInt("valid", 0));
            if (beacon.getValid() > 0) {
                beacon.setId(result.getInt("id"));
                beacon.setServerName(result.optString("name", null));
                beacon.setTimezone(result.optString("timezone", null));
                beacon.setDwellTime(result.optInt("dwell_time", 60));
                beacon.setHoverTime(result.optInt("hover_time", 10) * 1000);
                beacon.setTTLMinutes(result.isNull("ttl_minutes") ? null : result.optString("ttl_minutes", null));
                JSONObject properties = result.optJSONObject("properties");
                for (Iterator<String> keys = properties == null ? null : properties.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    beacon.addProperty(key, properties.getString(key));
                }
                parseEvents(beacon, result.optJSONObject("events"));
            }
        } catch (JSONException e) {
            Log.w(TAG, "fetchBeacon: " + e.getMessage());
        }
        return beacon;
    }

    /**
     * Asks the server about a watched network seen by the Wi-Fi scan; returns the same network, with state code
     * 1 and its events when the server knows it, 0 when it does not.
     */
    public WifiNetwork fetchNetwork(WifiNetwork network) {
        JSONObject result = request("GET", "/v1/networks?ssid=" + encode(network.getMac()), null);
        if (result == null) {
            return network;
        }
        try {
            network.setStateCode(result.optInt("state_code", 0));
            if (network.getStateCode() > 0) {
                fillNetwork(network, result);
            }
        } catch (JSONException e) {
            Log.w(TAG, "fetchNetwork: " + e.getMessage());
        }
        return network;
    }

    ServerTag fetchTag(String code) {
        JSONObject result = request("GET", "/v1/tags/" + encode(code), null);
        if (result == null) {
            return null;
        }
        try {
            ServerTag tag = new ServerTag(result.optString("code", code), result.getInt("type"));
            tag.setId(result.getInt("id"));
            tag.setTTLMinutes(result.isNull("ttl_minutes") ? null : result.optString("ttl_minutes", null));
            JSONArray attributes = result.optJSONArray("attributes");
            for (int i = 0; attributes != null && i < attributes.length(); i++) {
                JSONObject a = attributes.getJSONObject(i);
                tag.addAction(new TagAttribute(a.getInt("type"), a.getString("name"), a.getString("value")));
            }
            JSONObject properties = result.optJSONObject("properties");
            for (Iterator<String> keys = properties == null ? null : properties.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                tag.addProperty(key, properties.getString(key));
            }
            parseEvents(tag, result.optJSONObject("events"));
            return tag;
        } catch (JSONException e) {
            Log.w(TAG, "fetchTag: " + e.getMessage());
            return null;
        }
    }

    public Action lookupAction(String code) {
        JSONObject result = request("GET", "/v1/actions/" + encode(code), null);
        if (result == null) {
            return null;
        }
        try {
            return parseAction(result);
        } catch (JSONException e) {
            Log.w(TAG, "lookupAction: " + e.getMessage());
            return null;
        }
    }

    // ---- events, tracking, attributes

    /**
     * Reports that an event fired: objectType tells the object and transition (beacon 10..13, fence 20..23,
     * Wi-Fi 30..34, tag 0).
     */
    public Boolean sendEvent(int eventId, int objectType, int objectId, String uuid) {
        JSONObject body = new JSONObject();
        try {
            body.put("event_id", eventId);
            body.put("object_type", objectType);
            body.put("object_id", objectId);
            body.put("uuid", uuid);
            body.put("time", System.currentTimeMillis());
            Location location = new ProximityStore(context).getLocation();
            if (location != null) {
                body.put("lat", location.getLatitude());
                body.put("lng", location.getLongitude());
            }
        } catch (JSONException e) {
            Log.w(TAG, "sendEvent: " + e.getMessage());
        }
        return request("POST", "/v1/events", body) != null;
    }

    boolean sendTracking(JSONArray records) {
        JSONObject body = new JSONObject();
        try {
            body.put("records", records);
        } catch (JSONException e) {
            Log.w(TAG, "sendTracking: " + e.getMessage());
        }
        return request("POST", "/v1/tracking", body) != null;
    }

    boolean sendAttributes(HashMap<String, String> attributes) {
        JSONObject body = new JSONObject();
        try {
            body.put("attributes", new JSONObject(attributes));
            body.put("locale", ProximityService.getLocale(context));
        } catch (JSONException e) {
            Log.w(TAG, "sendAttributes: " + e.getMessage());
        }
        return request("POST", "/v1/attributes", body) != null;
    }

    // ---- parsing

    WifiNetwork parseNetwork(JSONObject item) throws JSONException {
        WifiNetwork network = new WifiNetwork(item.getInt("id"), item.getString("ssid"), item.optString("name", ""),
                item.optString("description", ""), 0, 0, item.optInt("security", 0), false,
                item.optString("bssid", null), item.optBoolean("ble_scan", false));
        fillNetwork(network, item);
        return network;
    }

    private void fillNetwork(WifiNetwork network, JSONObject item) throws JSONException {
        network.setDwellTime(item.optInt("dwell_time", 60));
        network.setCapabilities(item.optInt("security", 0));
        network.setTTLMinutes(item.isNull("ttl_minutes") ? null : item.optString("ttl_minutes", null));
        JSONObject properties = item.optJSONObject("properties");
        for (Iterator<String> keys = properties == null ? null : properties.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            if (network.getValue(key) == null) {
                network.addProperty(key, properties.getString(key));
            }
        }
        parseEvents(network, item.optJSONObject("events"));
    }

    private Fence parseFence(JSONObject item) throws JSONException {
        Fence fence = new Fence(item.getInt("id"), item.optString("name", ""), item.getDouble("latitude"),
                item.getDouble("longitude"), item.getInt("radius"), item.optInt("dwell_time", 60), Fence.DISCOVERED,
                item.optBoolean("ble_scan", false), item.optBoolean("refresh_on_exit", false));
        fence.setExitStrategy(item.optInt("exit_strategy", 0));
        fence.setTTLMinutes(item.isNull("ttl_minutes") ? null : item.optString("ttl_minutes", null));
        if (!item.isNull("geometry") && item.has("geometry")) {
            fence.setGeometry(context, item.get("geometry").toString());
        }
        JSONObject properties = item.optJSONObject("properties");
        for (Iterator<String> keys = properties == null ? null : properties.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            fence.addProperty(key, properties.getString(key));
        }
        parseEvents(fence, item.optJSONObject("events"));
        return fence;
    }

    private void parseEvents(ProximityObject object, JSONObject events) throws JSONException {
        if (events == null) {
            return;
        }
        String[] names = {"enter", "exit", "dwell", "hover", "connect", "disconnect"};
        EventType[] types = {EventType.ENTER_EVENT, EventType.EXIT_EVENT, EventType.DWELL_EVENT, EventType.HOVER_EVENT,
                EventType.CONNECT_EVENT, EventType.DISCONNECT_EVENT};
        for (int t = 0; t < names.length; t++) {
            JSONArray list = events.optJSONArray(names[t]);
            if (list == null) {
                continue;
            }
            object.resetEvents(types[t]);
            for (int i = 0; i < list.length(); i++) {
                object.addEvent(types[t], parseEvent(list.getJSONObject(i)));
            }
        }
    }

    Event parseEvent(JSONObject item) throws JSONException {
        Event event = new Event(item.getInt("id"));
        event.setTitle(item.optString("title", ""));
        event.setDescription(item.optString("description", ""));
        event.setWeight(item.optInt("weight", 1));
        event.setOfferIntervalMinutes(item.optInt("offer_interval", 0));
        event.setDelayMinutes(item.optLong("delay_minutes", 0L));
        if (item.has("delay_schedule")) {
            event.setDelaySchedule(item.getJSONArray("delay_schedule").toString());
        }
        event.setDropIfNotInScheduleFlag(item.optBoolean("drop_if_not_in_schedule", false));
        event.setRemoveOnExit(item.optBoolean("remove_on_exit", false));
        event.setDelayOnceBackground(item.optBoolean("delay_once_background", false));
        if (item.has("schedule")) {
            Schedule schedule = event.createSchedule();
            schedule.load(item.getJSONArray("schedule"));
            event.setSchedule(schedule);
        }
        JSONArray conditions = item.optJSONArray("conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            event.addCondition(new Condition(conditions.getString(i)));
        }
        JSONObject variables = item.optJSONObject("variables");
        if (variables != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (Iterator<String> keys = variables.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, variables.getString(key));
            }
            event.setVariables(map);
        }
        JSONObject notification = item.optJSONObject("notification");
        if (notification != null) {
            event.setNotification(new Notification(notification.optString("title", ""), notification.optString("message", "")));
        }
        if (item.has("action")) {
            event.setAction(parseAction(item.getJSONObject("action")));
        }
        return event;
    }

    private Action parseAction(JSONObject item) throws JSONException {
        Action action = new Action(item.getInt("type"));
        JSONObject values = item.optJSONObject("values");
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            action.addNameValue(key, values.getString(key));
        }
        return action;
    }

    // ---- transport

    private JSONObject request(String method, String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ProximityConfig.baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Api-Key", ProximityConfig.accountId);
            connection.setRequestProperty("X-Api-Secret", ProximityConfig.accountKey);
            connection.setRequestProperty("X-App-Id", ProximityConfig.appToken);
            connection.setRequestProperty("X-Device-Id", deviceId());
            connection.setRequestProperty("X-Sdk-Version", ProximityConfig.getInstance().getSdkVersion());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                if (ProximityConfig.debugEnabled)
                    Log.i(TAG, "ServerClient: " + method + " " + path + " -> " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            prefs().edit().putLong("contact", System.currentTimeMillis()).apply();
            String text = bytes.toString("UTF-8").trim();
            return text.length() == 0 ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            Log.w(TAG, "ServerClient: " + method + " " + path + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String deviceId() {
        if (ProximityConfig.advertiserId != null && !ProximityConfig.advertiserId.equals("unknown")) {
            return ProximityConfig.advertiserId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}
