package host;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * The host's parts, one line each.
 */
final class Parts {
    private static final List<HostPart> PARTS = Arrays.asList(new HostPart[]{
            new WebEngine(),
            new CameraApps(),
            new PermissionDialog(),
            new SupportAgent(),
            new WeChatPayApp(),
            new Clock(),
            new Toasts(),
            new WeChatApp(),
            new Radios(),
            new PhoneApps(),
    });

    private Parts() {
    }

    static boolean command(Host host, String verb, List<String> args) {
        for (HostPart part : PARTS) {
            if (part.command(host, verb, args)) {
                return true;
            }
        }
        return false;
    }

    static boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        for (HostPart part : PARTS) {
            if (part.launch(host, intent, caller, requestCode)) {
                return true;
            }
        }
        return false;
    }

    static void stop(Host host) {
        for (HostPart part : PARTS) {
            part.stop(host);
        }
    }

    static boolean settle(Host host) {
        boolean changed = false;
        for (HostPart part : PARTS) {
            changed |= part.settle(host);
        }
        return changed;
    }
}
