package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;
import host.Stubs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final Pattern LOGIN_FINISH = Pattern.compile("unity <- onLoginFinish\\((\\d+), (\\w+), (\\w+)\\)");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void loginReachesOnLoginFinishAndTheNextLogsTheSameAccountIn() {
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        Matcher first = LOGIN_FINISH.matcher(output.toString());
        assertTrue(output.toString(), first.find());
        assertEquals("quick", first.group(3));
        assertTrue(Stubs.sdkServer().served().toString(), Stubs.sdkServer().served().contains("https /api/sdk/version"));

        output.reset();
        host.command("unity startLogin quick");
        Matcher second = LOGIN_FINISH.matcher(output.toString());
        assertTrue(output.toString(), second.find());
        assertEquals(first.group(1), second.group(1));
        assertEquals("auto", second.group(3));
    }

    @Test
    public void refusedLoginReachesOnLoginFailedWithTheServersCode() {
        Stubs.sdkServer().accounts().refuseLogins(105);
        try {
            host.command("unity initObserver");
            host.command("unity startLogin quick");
        } finally {
            Stubs.sdkServer().accounts().refuseLogins(0);
        }
        assertTrue(output.toString(), output.toString().contains("unity <- onLoginFailed(quick, 105)"));
    }

    @Test
    public void activationErrorAsksForACodeAndLogsInWithIt() {
        Stubs.sdkServer().accounts().requireActivation("ACT2026");
        try {
            host.command("unity initObserver");
            host.command("unity startLogin quick");
            assertTrue(output.toString(), !LOGIN_FINISH.matcher(output.toString()).find());
            host.command("type acti_code_text ACT2026");
            host.command("click btn_left");
        } finally {
            Stubs.sdkServer().accounts().requireActivation(null);
        }
        assertTrue(output.toString(), LOGIN_FINISH.matcher(output.toString()).find());
    }
}
