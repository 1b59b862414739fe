/*
 * Stand-in, not part of the app: the phone's Wi-Fi, Bluetooth LE and NFC radios and Google Play services, as the
 * proximity library (com.rennetec.library) meets them, and Android's running of the library's services.
 * Verbs: `wifi SSID [LEVEL]` (a Wi-Fi scan finds SSID: Robolectric's WifiManager holds the result and
 * SCAN_RESULTS_AVAILABLE_ACTION is broadcast), `beacon UUID MAJOR MINOR [RSSI]` (an iBeacon advertisement handed to
 * each running BLE scan whose filters match it), `nfc URL` (a tag with an NDEF URI record: NDEF_DISCOVERED started),
 * `geofence enter|dwell|exit ID` (Play services fires the geofence intent: the transition and the marshalled fence).
 * Each settle it runs the library's started services (create,
 * onStartCommand) and destroys those that stopped themselves (`android: NAME stopped`); once a service's
 * GoogleApiClient was asked to connect, Play services answers onConnected (`play-services: connected`), as
 * GoogleApiClient never connects under Robolectric. Stop ends the services and gives the library's statics back
 * their first values, as the end of the app's process does.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Radios implements HostPart {
    private static final String LIBRARY = "com.rennetec.library";
    private static final String[] INSTALL_PERMISSIONS = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.NFC, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    /** The library's statics as a fresh process has them. */
    private final Map<Field, Object> fresh = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Object> connected = new ArrayList<>();
    private int handled;
    private int startId;

    Radios() {
        try {
            List<String> files = new ArrayList<>();
            for (URL dir : Collections.list(Radios.class.getClassLoader().getResources(LIBRARY.replace('.', '/')))) {
                files.addAll(Arrays.asList(new File(dir.toURI()).list()));
            }
            for (String file : files) {
                if (file.endsWith(".class") && !file.contains("$") && !file.endsWith("Test.class")) {
                    for (Field field : Class.forName(LIBRARY + "." + file.replace(".class", "")).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            fresh.put(field, copy(field.get(null)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read the proximity library's statics", e);
        }
    }

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        int[] needed = {1, 3, 1, 2};
        int which = Arrays.asList("wifi", "beacon", "nfc", "geofence").indexOf(verb);
        if (which >= 0 && args.size() < needed[which]) {
            throw new Host.HostError("usage: wifi SSID [LEVEL] | beacon UUID MAJOR MINOR [RSSI] | nfc URL"
                    + " | geofence enter|dwell|exit ID");
        }
        Context app = host.app();
        switch (verb) {
            case "wifi": {
                android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
                result.SSID = args.get(0);
                result.BSSID = "02:00:00:00:00:01";
                result.level = args.size() > 1 ? Integer.parseInt(args.get(1)) : -55;
                result.frequency = 2412;
                result.capabilities = "[WPA2-PSK-CCMP][ESS]";
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(result));
                app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                host.out().println("wifi: scan found " + result.SSID + " (" + result.level + " dBm)");
                return true;
            }
            case "beacon":
                beacon(host, args.get(0), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)),
                        args.size() > 3 ? Integer.parseInt(args.get(3)) : -60);
                return true;
            case "nfc": {
                Tag tag = Tag.createMockTag(new byte[]{4, 17, 34, 51, 68, 85, 102}, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
                Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(args.get(0)))
                        .addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                                new Parcelable[]{new NdefMessage(NdefRecord.createUri(args.get(0)))});
                host.out().println("nfc: tag " + args.get(0));
                app.startActivity(intent);
                return true;
            }
            case "geofence":
                geofence(host, args.get(0), args.get(1));
                return true;
            default:
                return false;
        }
    }

    private void beacon(Host host, String uuid, int major, int minor, int rssi) {
        byte[] adv = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, adv, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            adv[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        adv[25] = (byte) (major >> 8);
        adv[26] = (byte) major;
        adv[27] = (byte) (minor >> 8);
        adv[28] = (byte) minor;
        adv[29] = (byte) -65;
        BluetoothManager manager = (BluetoothManager) host.app().getSystemService(Context.BLUETOOTH_SERVICE);
        ScanResult result = new ScanResult(manager.getAdapter().getRemoteDevice("C4:7C:8D:6A:00:01"),
                ScanRecord.parseFromBytes(adv), rssi, System.nanoTime());
        int handed = 0;
        for (ShadowBluetoothLeScanner.ScanParams scan
                : shadowOf(manager.getAdapter().getBluetoothLeScanner()).getActiveScans()) {
            boolean matches = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters() == null ? Collections.<ScanFilter>emptyList() : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                handed++;
            }
        }
        host.out().println("bluetooth: beacon " + uuid + " " + major + " " + minor + " (" + rssi + " dBm) to "
                + handed + " scan(s)");
    }

    private void geofence(Host host, String transition, String id) {
        int code = "enter".equals(transition) ? Geofence.GEOFENCE_TRANSITION_ENTER
                : "exit".equals(transition) ? Geofence.GEOFENCE_TRANSITION_EXIT : Geofence.GEOFENCE_TRANSITION_DWELL;
        Geofence fence = new Geofence.Builder().setRequestId(id).setCircularRegion(0, 0, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
                        | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(60000).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        host.out().println("play-services: geofence " + id + " " + transition);
        host.app().startService(new Intent().setClassName(host.app(), LIBRARY + ".ReceiveTransitionsIntentService")
                .putExtra("com.google.android.location.intent.extra.transition", code)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean settle(Host host) {
        boolean changed = false;
        List<Intent> started = shadowOf(host.app()).getAllStartedServices();
        for (Intent intent : started.subList(Math.min(handled, started.size()), started.size())) {
            handled++;
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (!name.startsWith(LIBRARY + ".")) {
                continue;
            }
            try {
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    if (services.isEmpty()) {
                        device(host);
                    }
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                } else {
                    service.withIntent(intent);
                }
                service.startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                host.out().println("android: no class " + name);
            }
            changed = true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            Service service = entry.getValue().get();
            if (shadowOf(service).isStoppedBySelf()) {
                entry.getValue().destroy();
                services.remove(entry.getKey());
                host.out().println("android: " + service.getClass().getSimpleName() + " stopped");
                changed = true;
            } else {
                changed |= connectPlayServices(host, service);
            }
        }
        return changed;
    }

    /** The phone as the library finds it: Wi-Fi and Bluetooth LE on, the app's install-time permissions granted. */
    private static void device(Host host) {
        shadowOf(host.app()).grantPermissions(INSTALL_PERMISSIONS);
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = (BluetoothManager) host.app().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        ((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /** Play services' answer to a GoogleApiClient the service asked to connect. */
    private boolean connectPlayServices(Host host, Service service) {
        try {
            Field client = service.getClass().getDeclaredField("apiClient");
            client.setAccessible(true);
            if (client.get(service) == null || connected.contains(client.get(service))) {
                return false;
            }
            connected.add(client.get(service));
            Class<?> callbacks = Class.forName(service.getClass().getName() + "$GoogleConnectionCallbacks");
            java.lang.reflect.Constructor<?> constructor = callbacks.getDeclaredConstructor(service.getClass());
            constructor.setAccessible(true);
            Method onConnected = callbacks.getMethod("onConnected", Bundle.class);
            onConnected.setAccessible(true);
            host.out().println("play-services: connected");
            onConnected.invoke(constructor.newInstance(service), (Bundle) null);
            return true;
        } catch (NoSuchFieldException | ClassNotFoundException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void stop(Host host) {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        connected.clear();
        handled = 0;
        try {
            for (Map.Entry<Field, Object> entry : fresh.entrySet()) {
                Field field = entry.getKey();
                // a class's own instance in its static field is its lazily made singleton: a new process has none
                field.set(null, field.getType() == field.getDeclaringClass() ? null : copy(entry.getValue()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        return value instanceof HashMap ? new HashMap<>((HashMap<Object, Object>) value) : value;
    }
}
