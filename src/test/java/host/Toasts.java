package host;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Android's toast display: prints each toast the program shows as `toast: TEXT`, as the person sees it (the latest
 * one when several come between two turns).
 */
final class Toasts implements HostPart {
    private int printed;

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        return false;
    }

    @Override
    public boolean settle(Host host) {
        int shown = ShadowToast.shownToastCount();
        if (shown != printed && shown > 0) {
            host.out().println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        printed = shown;
        return false;
    }
}
