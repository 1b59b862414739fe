package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

/**
 * The device's clock as the person sees it pass: `wait SECONDS` moves Android's clock on, and what was due by then
 * runs (countdowns, delayed posts). Between other commands the clock stands still.
 */
final class Clock implements HostPart {
    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"wait".equals(verb)) {
            return false;
        }
        if (args.isEmpty() || !args.get(0).matches("\\d+(\\.\\d+)?")) {
            throw new Host.HostError("wait SECONDS");
        }
        // a second at a time, background work settling each second
        for (long left = (long) (Double.parseDouble(args.get(0)) * 1000); left > 0; left -= 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
            host.settle();
        }
        return true;
    }

    @Override
    public boolean settle(Host host) {
        return false;
    }
}
