package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.unity3d_jpush_demo.UnityPluginActivity;
import com.galnotra.sdk.base.activity.ActionHandleActivity;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WeChatQQTest {
    private static final String NOT_INSTALLED = "您还没有安装微信，请先安装微信";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    /** The person closes the SDK's screens, so their strategies stop listening for WeChat's answers. */
    @After
    public void closeScreens() {
        for (int i = 0; i < 5 && !(host.foreground() instanceof UnityPluginActivity); i++) {
            host.command("back");
        }
        host.stop();
    }

    /** The output's first match of REGEX, settling until it comes (the servers answer in their own time). */
    private Matcher await(String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(output.toString());
        for (int i = 0; i < 40 && !m.find(); i++) {
            host.settle();
            m = pattern.matcher(output.toString());
        }
        assertTrue(output.toString(), m.find(0));
        return m;
    }

    private String login() {
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        return await("unity <- onLoginFinish\\((\\d+), ").group(1);
    }

    /** Quick login, then bind and switch through CHANNEL: both end on the quick account. */
    private void bindThenSwitch(String channel, String answer) {
        String uid = login();
        host.command("unity switchOrLinkAccount");
        host.command("click bind_btn");
        host.command("click bind_" + channel);
        host.command(answer);
        assertEquals(uid, await("unity <- onBindFinish\\(true, (\\d+), \\w+, " + channel + "\\)").group(1));
        host.command("unity switchOrLinkAccount");
        host.command("click switch_btn");
        host.command("click switch_" + channel);
        host.command(answer);
        assertEquals(uid, await("unity <- onSwitchAccountFinish\\((\\d+), \\w+, " + channel + "\\)").group(1));
    }

    @Test
    public void weChatAnswerWithACodeBindsThenSwitchesToTheSameAccount() {
        host.command("wechat install");
        bindThenSwitch("wechat", "wechat answer ok");
    }

    @Test
    public void qqBindsThenSwitchesToTheSameAccount() {
        bindThenSwitch("qq", "# QQ answers on its own");
    }

    @Test
    public void cancelledWeChatAnswerEndsWithoutABind() {
        host.command("wechat install");
        login();
        host.command("unity switchOrLinkAccount");
        host.command("click bind_btn");
        host.command("click bind_wechat");
        host.command("wechat answer cancel");
        assertTrue(output.toString(), output.toString().contains("wechat <- SendAuth.Req"));
        assertFalse(output.toString(), output.toString().contains("onBindFinish"));
    }

    @Test
    public void sharedPhotoReachesWeChatAsAnImageAndItsAnswerComesBack() throws IOException {
        File png = new File(host.app().getFilesDir(), "share.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        host.command("wechat install");
        host.command("unity shareToWechat " + png + " 0");
        await("wechat <- SendMessageToWX\\.Req\\(scene=0, WXImageObject");
        assertTrue(host.foreground() instanceof ActionHandleActivity);
        host.command("wechat answer ok");
        assertTrue(host.foreground() instanceof UnityPluginActivity);
    }

    @Test
    public void withoutWeChatTheSdksNotInstalledMessageShows() {
        host.command("unity shareToWechat " + host.app().getFilesDir() + "/none.png 0");
        assertTrue(ShadowToast.showedToast(NOT_INSTALLED));
        ShadowToast.reset();
        login();
        host.command("unity switchOrLinkAccount");
        host.command("click bind_btn");
        host.command("click bind_wechat");
        assertTrue(ShadowToast.showedToast(NOT_INSTALLED));
        assertFalse(output.toString(), output.toString().contains("wechat <-"));
    }
}
