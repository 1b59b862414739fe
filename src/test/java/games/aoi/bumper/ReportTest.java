package games.aoi.bumper;

import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Each Unity report call reaches every reporter the config enables, in the game's process and in the SDK's. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private Host host;

    @Before
    public void start() {
        PrintStream out = new PrintStream(output, true);
        System.setOut(out); // the analytics SDKs' stand-ins print to stdout
        host = new Host(out).start();
        output.reset();
    }

    @After
    public void restore() {
        System.setOut(stdout);
        host.stop();
    }

    private void assertReaches(String command, String... lines) {
        host.command(command);
        for (String line : lines) {
            assertTrue(line + " in\n" + output, output.toString().contains(line));
        }
    }

    @Test
    public void roleCreation() {
        assertReaches("unity reportRoleCreation 1 2 {}",
                "AppLogNewUtils <- onEventV3(role_create, {\"event_value1\":\"1\",\"event_value2\":\"2\",\"event_value3\":\"{}\"})",
                "FirebaseAnalytics <- logEvent(role_create, {event_value1=1, event_value2=2, event_value3={}",
                "Adjust <- trackEvent(fw9kp0, {new_event_name=role_create, event_value1=1, event_value2=2, event_value3={}",
                "Tune <- measureEvent(role_create, attribute1=1, attribute2=2, attribute3={})",
                "AdWordsRemarketingReporter <- reportWithConversionId(800000000, {action_type=role_create, realm_id=1, user_id=2})",
                "TalkingDataAppCpa <- onCreateRole(1-2)",
                "GDTSdkWrapper <- logActionWithParams(role_create, {\"event_value1\":\"1\"");
    }

    @Test
    public void roleLevelUp() {
        assertReaches("unity reportRoleLevelUp 5 {}", "AppLogNewUtils <- onEventV3(role_levelup, {\"event_value1\":\"5\",\"event_value2\":\"\"",
                "FirebaseAnalytics <- logEvent(role_levelup", "Adjust <- trackEvent(2lbso0", "Tune <- measureEvent(role_levelup",
                "GDTSdkWrapper <- logActionWithParams(role_levelup");
    }

    @Test
    public void roleLogin() {
        assertReaches("unity reportRoleLogin 1 2 {}", "AppLogNewUtils <- onEventV3(role_login", "FirebaseAnalytics <- logEvent(role_login",
                "Adjust <- trackEvent(6s6124", "Tune <- measureEvent(role_login", "TalkingDataAppCpa <- onCustEvent2()",
                "GDTSdkWrapper <- logActionWithParams(role_login");
    }

    @Test
    public void tutorialComplete() {
        assertReaches("unity reportTutorialComplete {}", "AppLogNewUtils <- onEventV3(tutorial_complete",
                "FirebaseAnalytics <- logEvent(tutorial_complete", "Tune <- measureEvent(tutorial_complete, attribute1=success",
                "GDTSdkWrapper <- logActionWithParams(tutorial_complete");
    }

    @Test
    public void registrationComplete() {
        assertReaches("unity reportRegistrationComplete lilith {}", "AppLogNewUtils <- onEventV3(completed_registration",
                "FirebaseAnalytics <- logEvent(completed_registration", "Tune <- measureEvent(completed_registration, attribute1=lilith",
                "AdWordsConversionReporter <- reportWithConversionId(800000000, registration0label",
                "GDTSdkWrapper <- logActionWithParams(completed_registration");
    }

    @Test
    public void purchaseWithRevenue() {
        assertReaches("unity reportWithRevenue 6.0", "EventUtils <- setPurchase(", "FirebaseAnalytics <- logEvent(Purchase",
                "AdWordsConversionReporter <- reportWithConversionId(800000000, purchase0label, 6.0, CNY",
                "AdWordsRemarketingReporter <- reportWithConversionId(800000000, {action_type=Purchase",
                "Tune <- measureEvent(Purchase, revenue=6.0 CNY)");
    }

    @Test
    public void resume() {
        assertReaches("unity reportResume", "TeaAgent <- onResume(", "Tune <- measureSession()", "Adjust <- onResume()",
                "AdWordsConversionReporter <- reportWithConversionId(800000000, launch0label");
    }

    @Test
    public void pause() {
        assertReaches("unity reportPause", "TeaAgent <- onPause(", "Adjust <- onPause()");
    }
}
