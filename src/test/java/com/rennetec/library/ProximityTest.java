package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import host.Host;
import host.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The proximity library as an app uses it (see com.rennetec.example.ProximityExample), against its server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProximityTest {
    private static final String BEACON = "beacon f7826da6-4fa2-4e98-8024-bc5b71e0893e 100 1 -60";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true));
    private int mark;

    @Before
    public void start() {
        host.app().registerActivityLifecycleCallbacks(new ProximityLifecycleCallbacks(host.app()));
        host.start();
        mark = Stubs.proximityServer().getReceived().size();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** What the library asked the server since the test began, one entry a line. */
    private String received() {
        List<String> all = Stubs.proximityServer().getReceived();
        return String.join("\n", all.subList(mark, all.size()));
    }

    /** Asserts the server got a request matching REGEX; the library sends from background threads. */
    private void assertReceived(String regex) throws InterruptedException {
        for (int i = 0; i < 50 && !received().matches("(?s).*" + regex + ".*"); i++) {
            Thread.sleep(100);
        }
        assertTrue(received(), received().matches("(?s).*" + regex + ".*"));
    }

    /** The app's start: location granted, credentials and the server configured, the service started. */
    private void startConfigured() {
        ActivityCompat.requestPermissions(host.foreground(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        host.settle();
        host.command("permission grant");
        HashMap<String, String> config = new HashMap<>();
        config.put("API_KEY", "demo-key");
        config.put("API_SECRET", "demo-secret");
        config.put("APPLICATION_ID", "demo-app");
        config.put("BASE_URL", "http://127.0.0.1:8390");
        config.put("DOMAIN_NAME", "127.0.0.1");
        ProximityControl.configureService(host.app(), config);
        ProximityControl.startService(host.app());
        host.command("wait 12");
    }

    @Test
    public void serviceFetchesItsConfigurationFromTheServer() throws InterruptedException {
        startConfigured();
        assertTrue(output.toString(), output.toString().contains("play-services: connected"));
        assertReceived("GET /v1/appdata -> 200");
        assertReceived("GET /v1/fences -> 200");
    }

    @Test
    public void wifiEnterAndBeaconEnterEventsReachTheServer() throws InterruptedException {
        startConfigured();
        host.command("wifi CafeWifi -50");
        assertReceived("GET /v1/networks\\?ssid=CafeWifi -> 200");
        assertReceived("events \\{\"event_id\":301,\"object_type\":30,\"object_id\":3,");

        // inside a network that asks for BLE, the next Wi-Fi scan starts the BLE scan that finds the beacon
        host.command("wait 1");
        host.command("wifi CafeWifi -50");
        host.command(BEACON);
        assertTrue(output.toString(), output.toString().contains("100 1 (-60 dBm) to 1 scan(s)"));
        assertReceived("events \\{\"event_id\":701,\"object_type\":10,\"object_id\":7,");
    }

    @Test
    public void mappedEventsOpenProximityActivityWithTheirActions() {
        startConfigured();
        ProximityControl.processMappedEvent(host.app(), "checkout");
        host.settle();
        host.command("notification tap");
        assertEquals(ProximityActivity.class, host.foreground().getClass());
        assertTrue(output.toString(), output.toString().contains("web <- http://127.0.0.1:18091/page?tag=TAG123: 200"));

        ProximityControl.processMappedEvent(host.app(), "call-us");
        host.settle();
        host.command("notification tap");
        assertTrue(output.toString(), output.toString().contains("dialer: tel:+493012345678"));

        ProximityControl.processMappedEvent(host.app(), "write-us");
        host.settle();
        host.command("notification tap");
        assertTrue(output.toString(), output.toString().contains("mail: to [service@example.com] cc [] \"My order\""));
    }

    @Test
    public void aReloadedFenceTakesTheServersNewRadiusAndKeepsItsState() {
        FenceStore store = FenceStore.getInstance(host.app());
        store.setFences(Collections.singletonList(new Fence(9, "Shop", 52.5, 13.4, 100, 60, Fence.ENTERED, false, false)));
        store.setFences(Collections.singletonList(new Fence(9, "Shop", 52.5, 13.4, 250, 60, Fence.DISCOVERED, false, false)));
        try {
            assertEquals(250, store.getFence(9).getRadius());
            assertTrue(FenceStore.isInside(store.getFence(9)));
        } finally {
            store.clear();
        }
    }

    @Test
    public void withoutCredentialsTheServiceRefusesToScan() {
        ProximityControl.startService(host.app());
        host.command("wifi CafeWifi -50");
        assertTrue(output.toString(), output.toString().contains("android: ProximityService stopped"));
        assertFalse(received(), received().contains("/v1/networks"));
    }
}
