package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start's session (not a test: surefire's patterns don't match it): starts the app under the Host
 * and runs each line of the script given by -Dhost.script, or of stdin.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {
    static final String SCRIPT_PROPERTY = "host.script";

    @Test
    public void run() throws IOException {
        Host host = new Host(System.out).start();
        String script = System.getProperty(SCRIPT_PROPERTY);
        BufferedReader reader = new BufferedReader(script == null
                ? new InputStreamReader(System.in) : new FileReader(script));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                host.command(line);
                System.out.flush();
            }
        } finally {
            reader.close();
        }
    }
}
