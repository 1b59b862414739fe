package host;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * A part of the host that plays another program on the phone or a device (the WeChat app, the camera, the web
 * engine, ...): it takes the script commands of its own verbs, and takes a turn each time the host settles.
 */
public interface HostPart {
    /** Runs VERB if it is this part's; returns false for a verb it doesn't know. */
    boolean command(Host host, String verb, List<String> args);

    /** One turn while the host settles; returns true when it changed something (started, answered, loaded). */
    boolean settle(Host host);

    /** Takes an activity start meant for this part's program, answering CALLER as it would; false leaves it to Android. */
    default boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        return false;
    }

    /** The end of the run (the app's process ends): drops what this part holds for it. */
    default void stop(Host host) {
    }
}
