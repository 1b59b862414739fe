package com.rennetec.example;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.ActivityCompat;

import com.rennetec.library.ProximityControl;
import com.rennetec.library.ProximityLifecycleCallbacks;

import host.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * An example of an app using the proximity library (com.rennetec.library), run under the Host (Robolectric plays
 * Android; host/Radios plays the phone's radios and Google Play services, host/PhoneApps its notification shade,
 * dialer and e-mail app; the library's server is the stand-in stubs/server/java/stubs/proximity on 127.0.0.1:8390).
 * The app registers the library's lifecycle callbacks (as its Application.onCreate would), starts the service before
 * it has credentials (the library refuses), configures it and starts it through ProximityControl; then Android hands
 * it a Wi-Fi scan, a beacon, an NFC tag and a geofence transition, and the app maps its own events to the library's
 * actions; each screen an action opens is shown. Not a test (surefire's patterns don't match its name):
 * run it with `mvn -B -q test -Dtest=ProximityExample 2>/dev/null` (stderr holds the program's log), or its main()
 * on the test classpath.
 */
@RunWith(RobolectricTestRunner.class)
public class ProximityExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ProximityExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Host host = new Host(System.out);
        Application app = host.app();
        app.registerActivityLifecycleCallbacks(new ProximityLifecycleCallbacks(app));
        host.start();
        try {
            System.out.println("# the service started before the app configured credentials, and a Wi-Fi scan");
            ProximityControl.startService(app);
            commands(host, "wifi CafeWifi -50");

            System.out.println("# the app asks for the location, configures the library and starts its service");
            ActivityCompat.requestPermissions(host.foreground(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            commands(host, "permission grant");
            HashMap<String, String> config = new HashMap<>();
            config.put("API_KEY", "demo-key");
            config.put("API_SECRET", "demo-secret");
            config.put("APPLICATION_ID", "demo-app");
            config.put("BASE_URL", "http://127.0.0.1:8390");
            config.put("DOMAIN_NAME", "127.0.0.1");
            ProximityControl.configureService(app, config);
            ProximityControl.startService(app);
            commands(host, "wait 12",
                    "wifi CafeWifi -50", "screen",
                    "geofence enter 5", "screen",
                    "beacon f7826da6-4fa2-4e98-8024-bc5b71e0893e 100 1 -60", "screen",
                    "nfc http://127.0.0.1/demo-app/TAG123", "screen");

            System.out.println("# the app's own events, mapped on the server to tags: a web page, a call, an e-mail");
            for (String event : new String[]{"checkout", "call-us", "write-us"}) {
                ProximityControl.processMappedEvent(app, event);
                commands(host, "notification tap", "screen");
            }
        } finally {
            host.stop();
        }
    }

    /** Lets Android take what the app just did, then runs the host's commands. */
    private static void commands(Host host, String... lines) {
        host.settle();
        for (String line : lines) {
            System.out.println("> " + line);
            host.command(line);
        }
    }
}
