package games.aoi.bumper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.teldevo.support.activity.ImageBrowseActivity;

import host.Host;
import host.Stubs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = newInstall();

    @After
    public void stop() {
        host.stop();
    }

    // tests share the stand-in server: each starts as a new install, without tickets
    private Host newInstall() {
        Stubs.csServer().forgetTickets();
        return new Host(new PrintStream(output, true)).start();
    }

    private String screen() {
        output.reset();
        host.command("screen");
        return output.toString();
    }

    @Test
    public void helpButtonOpensTheFaqHomeWithTheServersFaqAndSearchFiltersIt() {
        host.command("unity showCustomService hi");
        String home = screen();
        assertTrue(home, home.contains("HomeActivity") && home.contains("How do I recover my account?"));

        host.command("type dk__home_search_input language");
        String found = screen();
        assertTrue(found, found.contains("How do I change the language?"));
        assertFalse(found, found.contains("How do I recover my account?"));
    }

    @Test
    public void ticketOpensAChatWhereTheAgentAnswersAndUnreadMessagesReachUnity() {
        host.command("unity showCustomService hi");
        host.command("click dk__home_chat_with_us");
        host.command("type dk__ticket_name_input Ann");
        host.command("type dk__ticket_email_input ann@example.com");
        output.reset();
        host.command("click dk__commit_icon");
        assertTrue(output.toString(), output.toString().contains("error: dk__commit_icon is disabled"));

        host.command("type dk__ticket_problem_input My purchase is missing");
        PrintStream stdout = System.out; // the server stand-in prints there who opened each ticket
        System.setOut(new PrintStream(output, true));
        host.command("click dk__commit_icon");
        System.setOut(stdout);
        assertTrue(output.toString(), output.toString().contains("ticket 1 opened by 5b2f1c3a9d8e7f60"));
        host.command("agent Hello");
        String chat = screen();
        assertTrue(chat, chat.contains("ChatActivity") && chat.contains("My purchase is missing") && chat.contains("\"Hello\""));

        host.command("back");
        output.reset();
        host.command("agent Are you still there?");
        assertTrue(output.toString(), output.toString().contains("unity <- onReceiveNotification(1)"));

        // with a ticket, the help button goes straight to the chat, where the message is read
        output.reset();
        host.command("unity showCustomService hi");
        assertTrue(output.toString(), output.toString().contains("unity <- onReceiveNotification(0)"));
        assertTrue(screen().contains("\"Are you still there?\""));
    }

    @Test
    public void aChatImageOpenedFromItsCopyStaysWhenTheDeviceTurnsAndGoesWhenClosed() throws IOException {
        File copy = new File(host.app().getCacheDir(), "chat-image.png");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBrowseActivity.openLocalImage(host.foreground(), copy.getPath());
        host.settle();
        host.command("rotate");
        assertTrue(screen().contains("ImageBrowseActivity"));
        assertTrue(copy.exists());
        host.command("back");
        assertFalse(copy.exists());
    }

    @Test
    public void nativeCallsOpenTheSameScreensAndReadTheCount() {
        host.command("unity com.galnotra.sdk.LilithSDK reportOnCreate activity");
        host.command("native customerServiceFAQ {\"level\":3} null");
        assertTrue(screen().contains("HomeActivity"));
        host.command("back");
        output.reset();
        host.command("native getUnreadMsgCount");
        assertTrue(output.toString(), output.toString().contains("=> 0"));
    }
}
