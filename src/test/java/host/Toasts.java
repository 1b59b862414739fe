package host;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Android's toast display: prints each toast the program shows as `toast: TEXT`, in the order shown, as the person
 * sees them.
 */
final class Toasts implements HostPart {
    private int printed;

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        return false;
    }

    @Override
    public boolean settle(Host host) {
        List<Toast> shown = shadowOf(host.app()).getShownToasts();
        // the list starts afresh with a new app or a test's ShadowToast.reset; ShadowToast keeps each text to itself
        for (Toast toast : shown.subList(shown.size() < printed ? 0 : printed, shown.size())) {
            host.out().println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        printed = shown.size();
        return false;
    }
}
