package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs a HostSession (Robolectric plays Android) over SCRIPT, or stdin when no script is given.
 * Usage: java host.HostRunner [SCRIPT]
 */
public final class HostRunner {
    private HostRunner() {
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(HostSession.SCRIPT_PROPERTY, args[0]);
        }
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
