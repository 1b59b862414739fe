package com.galnotra.sdk.base.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's native calls through the runner's `native` commands. The native library stand-in prints each callback
 * through System.out, so the test reads them (and the server's printed codes) by pointing System.out at its buffer.
 */
@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host;

    public JniBridgeTest() {
        System.setOut(new PrintStream(output, true));
        host = new Host(System.out).start();
    }

    @After
    public void stop() {
        host.stop();
        System.setOut(stdout);
    }

    /** The last NAME line (`callXFinished`) since the output was reset, waited for while the host settles. */
    private MatchResult last(String name) {
        return await(Pattern.compile("native <- " + name + "\\((\\w+), -?\\d+, \\w+, (-?\\d+), (-?\\d+), (\\w+), (\\w+)\\)"));
    }

    /** The last match of PATTERN in the output; background work (the server's answers) may land a little later. */
    private MatchResult await(Pattern pattern) {
        for (int i = 0; i < 20; i++) {
            Matcher m = pattern.matcher(output.toString());
            MatchResult found = null;
            while (m.find()) {
                found = m.toMatchResult();
            }
            if (found != null) {
                return found;
            }
            host.settle();
        }
        throw new AssertionError(output.toString());
    }

    @Test
    public void loginAnswersCallLoginFinishedAndTheGettersTheSameAccount() {
        host.command("native login");
        MatchResult login = last("callLoginFinished");
        assertEquals("true", login.group(1));
        output.reset();
        host.command("native getUserId");
        host.command("native getToken");
        host.command("native getIp");
        assertTrue(output.toString(), output.toString().contains("=> " + login.group(4) + "\n=> " + login.group(5) + "\n=> 127.0.0.1\n"));
    }

    @Test
    public void switchLoginRegistersALilithAccountAfterRefusingTooLongAndIllegalPasswords() {
        host.command("native login");
        String guest = last("callLoginFinished").group(4);
        host.command("native switchLogin");
        assertEquals("com.galnotra.sdk.domestic.activity.SwitchLoginActivity", host.foreground().getClass().getName());
        host.command("click 账号登录");
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("btn_register Button \"注册\"\n  btn_main Button \"登录\""));
        host.command("type player_id jni_player");
        host.command("type pass_word 12345678901234567890");
        host.command("click check_protocol");
        output.reset();
        host.command("click btn_register");
        assertFalse(output.toString(), output.toString().contains("native <-"));
        assertTrue(output.toString(), output.toString().contains("toast: 密码长度应为6到16位"));
        output.reset();
        host.command("type pass_word secret 123");
        host.command("click btn_register");
        assertFalse(output.toString(), output.toString().contains("native <-"));
        assertTrue(output.toString(), output.toString().contains("toast: 密码含有非法字符"));
        output.reset();
        host.command("type pass_word secret123");
        host.command("click btn_register");
        // the domestic switch screens end in LoginSuccessActivity, which reports a login (type 3), not a switch
        MatchResult login = last("callLoginFinished");
        assertEquals("true 1 0", login.group(1) + " " + login.group(2) + " " + login.group(3));
        assertFalse(guest.equals(login.group(4)));
    }

    @Test
    public void theGuestDialogGoesOnWithTheLoginOnLaterAndOpensTheBindScreenOnBind() {
        // a device whose guest account no other test has bound
        Settings.Secure.putString(host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9d8e7f605b2f1c3a");
        host.command("native loginWithType 0 -1");
        host.command("click 以后再说");
        assertEquals("true", last("callLoginFinished").group(1));
        assertFalse(host.foreground().getClass().getName().endsWith("RegisterActivity"));
        host.command("native loginWithType 0 -1");
        host.command("click 去绑定");
        assertEquals("com.galnotra.sdk.domestic.activity.RegisterActivity", host.foreground().getClass().getName());
    }

    @Test
    public void switchOrBindSwitchesToAPhoneAndAnswersCallSwitchFinishedWithItsUserId() {
        host.command("native login");
        String guest = last("callLoginFinished").group(4);
        host.command("native switchOrBind");
        host.command("click switch_btn");
        host.command("click switch_phone");
        host.command("type phone_text 13800000008");
        host.command("click acquire_auth_code_btn");
        MatchResult code = await(Pattern.compile("server: code (\\d+) for 13800000008"));
        host.command("type auth_code_text " + code.group(1));
        host.command("click submit_btn");
        MatchResult switched = last("callSwitchFinished");
        assertEquals("true 1 1", switched.group(1) + " " + switched.group(2) + " " + switched.group(3));
        assertFalse(guest.equals(switched.group(4)));
        output.reset();
        host.command("native getUserId");
        assertTrue(output.toString(), output.toString().contains("=> " + switched.group(4) + "\n"));
    }

    @Test
    public void bindWithTheMobileTypeBindsAPhoneByItsCode() {
        host.command("native login");
        host.command("native bindWithType 1 1");
        host.command("type phone_num 13800000009");
        host.command("click btn_acquire_verify");
        MatchResult code = await(Pattern.compile("server: code (\\d+) for 13800000009"));
        host.command("type verify_code " + code.group(1));
        host.command("click check_protocol");
        host.command("click btn_main");
        MatchResult bind = last("callBindFinished");
        assertEquals("true 1 1", bind.group(1) + " " + bind.group(2) + " " + bind.group(3));
    }

    @Test
    public void afterLogoutTheNextLoginAsksTheServerAgainInsteadOfTheStoredAccount() {
        host.command("native login");
        last("callLoginFinished");
        output.reset();
        host.command("native login");
        assertEquals("7", last("callLoginFinished").group(2));
        output.reset();
        host.command("native logout");
        host.command("native login");
        assertEquals("0", last("callLoginFinished").group(2));
    }

    @Test
    public void querySkusAnswersWithTheInterfacesRefusalAndTheAppGoesOn() {
        host.command("native login");
        String user = last("callLoginFinished").group(4);
        host.command("native querySkus sku1,sku2");
        host.command("native getUserId");
        assertTrue(output.toString(), output.toString().contains(
                "error: querySkus threw com.galnotra.sdk.common.exception.LilithSDKException: Invalid method invocation"));
        assertTrue(output.toString(), output.toString().endsWith("=> " + user + "\n"));
    }
}
