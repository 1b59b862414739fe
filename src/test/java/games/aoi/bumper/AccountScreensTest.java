package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.R;

import host.Host;
import host.Stubs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.sdk.Associations;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }
    private final Associations server = Stubs.sdkServer().accounts().associations();
    private String phone;

    /** The host settles while the main looper is quiet; an answer still on its way from the server is waited for. */
    private Matcher await(String regex) {
        Matcher found = Pattern.compile(regex).matcher(output.toString());
        for (long end = System.currentTimeMillis() + 10000; !found.find() && System.currentTimeMillis() < end; ) {
            host.settle();
            found = Pattern.compile(regex).matcher(output.toString());
        }
        assertTrue(output.toString(), found.find(0));
        return found;
    }

    private long quickLogin() {
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        Matcher login = await("onLoginFinish\\((\\d+),");
        output.reset();
        return Long.parseLong(login.group(1));
    }

    /** Runs COMMANDS; CODE stands for the code the server sent last to the phone typed into phone_text. */
    private void run(String... commands) {
        for (String command : commands) {
            if (command.startsWith("type phone_text ")) {
                phone = command.substring("type phone_text ".length());
            }
            host.command(command.contains("CODE") ? command.replace("CODE", sentCode()) : command);
        }
    }

    /** The code the server sent to the phone typed last, once it has come. */
    private String sentCode() {
        for (long end = System.currentTimeMillis() + 10000; server.codeFor(phone) == null; host.settle()) {
            assertTrue(output.toString(), System.currentTimeMillis() < end);
        }
        return server.codeFor(phone);
    }

    private String toast(int resId) {
        return "toast: " + host.app().getString(resId);
    }

    @Test
    public void bindAPhoneWithItsCodeReachesOnBindFinish() {
        long uid = quickLogin();
        run("unity switchOrLinkAccount", "click bind_btn", "click bind_phone", "click check_protocol",
                "click acquire_auth_code_btn");
        await(Pattern.quote(toast(R.string.lilith_sdk_domestic_err_phone_format)));
        run("type phone_text 13800000001", "wait 1", "click acquire_auth_code_btn");
        run("type auth_code_text " + (sentCode().equals("000000") ? "000001" : "000000"), "click submit_btn");
        await(Pattern.quote(toast(R.string.lilith_sdk_err_code_not_correct)));
        assertFalse(output.toString(), output.toString().contains("onBindFinish"));
        run("type auth_code_text CODE", "wait 1", "click submit_btn");
        await(Pattern.quote("unity <- onBindFinish(true, " + uid + ", "));
        assertNull(server.codeFor("13800000001"));
    }

    @Test
    public void switchToAPhoneLogsInAsItsAccount() {
        long quick = quickLogin();
        run("unity switchOrLinkAccount", "click switch_btn", "click switch_phone", "type phone_text 13800000002",
                "click acquire_auth_code_btn");
        run("type auth_code_text " + (sentCode().equals("000000") ? "000001" : "000000"), "click submit_btn");
        await(Pattern.quote(toast(R.string.lilith_sdk_domestic_err_verify_code)));
        run("type auth_code_text CODE", "wait 1", "click submit_btn");
        Matcher switched = await("onSwitchAccountFinish\\((\\d+), \\w+, mobile\\)");
        assertNotEquals(quick, Long.parseLong(switched.group(1)));
    }

    @Test
    public void bindingAPhoneOfAnotherAccountOffersToSwitchToIt() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "13800000003");
        Stubs.sdkServer().accounts().answer("/api/sdk/code/request", params);
        params.put("type", "1");
        params.put("auth_type", "1");
        params.put("player_id", "13800000003");
        params.put("pass", server.codeFor("13800000003"));
        Matcher owner = Pattern.compile("\"app_uid\":(\\d+)")
                .matcher(Stubs.sdkServer().accounts().answer("/api/sdk/account/login", params));
        assertTrue(owner.find());
        quickLogin();
        run("unity switchOrLinkAccount", "click bind_btn", "click bind_phone", "click check_protocol",
                "type phone_text 13800000003", "click acquire_auth_code_btn",
                "type auth_code_text CODE", "click submit_btn");
        String ask = "message: " + host.app().getString(R.string.lilith_sdk_sp_uiless_domestic_phone_action_switch_msg);
        for (long end = System.currentTimeMillis() + 10000; !output.toString().contains(ask); run("screen")) {
            assertTrue(output.toString(), System.currentTimeMillis() < end);
        }
        run("click positive");
        await(Pattern.quote("unity <- onSwitchAccountFinish(" + owner.group(1) + ", "));
        assertFalse(output.toString(), output.toString().contains("onBindFinish"));
    }

    @Test
    public void identityCheckReachesOnIdentified() {
        quickLogin();
        run("unity startIdCertification", "type name_text 张三", "type id_text 11010519491231002X", "click submit_btn");
        await(Pattern.quote("unity <- onIdentified()"));
    }

    @Test
    public void anIdNumberCheckedForAnotherAccountIsRefused() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("android_id", "another-device");
        Matcher other = Pattern.compile("\"app_uid\":(\\d+),\"app_token\":\"(\\w+)\"")
                .matcher(Stubs.sdkServer().accounts().answer("/api/sdk/account/login", params));
        assertTrue(other.find());
        params.put("app_uid", other.group(1));
        params.put("app_token", other.group(2));
        params.put("name", "李四");
        params.put("identity_code", "110105194912310046");
        Stubs.sdkServer().accounts().answer("/api/sdk/account/identify", params);
        quickLogin();
        run("unity startIdCertification", "type name_text 李四", "type id_text 110105194912310046", "click submit_btn");
        await(Pattern.quote(toast(R.string.lilith_sdk_domestic_identify_account_has_bind)));
        assertFalse(output.toString(), output.toString().contains("onIdentified"));
    }

    @Test
    public void termsAndPrivacyShowTheProtocolText() {
        for (String call : new String[]{"unity showTerms", "unity showPrivacy"}) {
            output.reset();
            run(call, "screen");
            assertTrue(output.toString(), output.toString().contains("screen: com.galnotra.sdk.domestic.activity.ProtocolActivity"));
            assertTrue(output.toString(), output.toString().contains("欢迎使用本游戏"));
            run("back");
        }
        assertEquals(output.toString(), -1, output.toString().indexOf("error:"));
    }
}
