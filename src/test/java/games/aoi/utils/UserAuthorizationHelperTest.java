package games.aoi.utils;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UserAuthorizationHelperTest {

    @Test
    public void requestedPermissionOnceGrantedIsAuthorized() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(output, true)).start();
        host.command("unity games.aoi.utils.UserAuthorizationHelper hasPermission android.permission.RECORD_AUDIO");
        host.command("unity games.aoi.utils.UserAuthorizationHelper requestPermission android.permission.RECORD_AUDIO");
        host.command("permission grant");
        host.command("unity games.aoi.utils.UserAuthorizationHelper hasPermission android.permission.RECORD_AUDIO");
        assertTrue(output.toString(), output.toString().contains(
                "=> 0\nandroid: asks android.permission.RECORD_AUDIO\n=> 1\n"));
        host.stop();
    }
}
