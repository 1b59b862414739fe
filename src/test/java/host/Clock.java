package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

/**
 * The device's clock: Android's time follows the real time that passes while the host runs, and `wait SECONDS` lets
 * the person wait (the clock moves on and what was due by then runs).
 */
final class Clock implements HostPart {
    private long last;

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"wait".equals(verb)) {
            return false;
        }
        if (args.isEmpty() || !args.get(0).matches("\\d+(\\.\\d+)?")) {
            throw new Host.HostError("wait SECONDS");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(args.get(0)) * 1000)));
        return true;
    }

    @Override
    public boolean settle(Host host) {
        long now = System.currentTimeMillis();
        if (last > 0 && now > last) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        }
        last = now;
        return false;
    }
}
