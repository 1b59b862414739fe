package games.aoi.permission;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }

    private void ask(String answer) {
        host.command("unity games.aoi.permission.Manager setActivity currentActivity");
        host.command("unity games.aoi.permission.Manager setListener proxy");
        host.command("unity games.aoi.permission.Manager checkPermission android.permission.CAMERA");
        host.command("unity games.aoi.permission.Manager requestPermissions android.permission.CAMERA 7");
        host.command("permission " + answer);
        host.command("unity games.aoi.permission.Manager checkPermission android.permission.CAMERA");
        host.command("unity games.aoi.permission.Manager needExplanation android.permission.CAMERA");
    }

    @Test
    public void grantedRequestReachesTheListener() {
        ask("grant");
        assertTrue(output.toString(), output.toString().contains(
                "=> false\nandroid: asks android.permission.CAMERA\n"
                        + "unity <- OnPermissionResult(7, android.permission.CAMERA, true)\n=> true\n=> false\n"));
    }

    @Test
    public void deniedRequestReachesTheListenerAsNotGranted() {
        ask("deny");
        assertTrue(output.toString(), output.toString().contains(
                "unity <- OnPermissionResult(7, android.permission.CAMERA, false)\n=> false\n=> true\n"));
    }
}
