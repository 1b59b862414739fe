package games.aoi.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PortraitTest {
    private static final Pattern FINISH = Pattern.compile("unity <- onPortraitFinish\\((\\d+), (.*)\\)");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }

    private Matcher portrait(String method, boolean grantStorage) {
        host.command("unity games.aoi.permission.Manager setActivity currentActivity");
        if (grantStorage) {
            for (String perm : new String[]{"WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE"}) {
                host.command("unity games.aoi.permission.Manager requestPermissions android.permission." + perm + " 1");
                host.command("permission grant");
            }
        }
        host.command("unity games.aoi.portrait.Portrait setActivity currentActivity");
        host.command("unity games.aoi.portrait.Portrait setListener proxy");
        host.command("unity games.aoi.portrait.Portrait setSize 96");
        host.command("unity games.aoi.portrait.Portrait setApplicationId com.galvadex.tgame.cn");
        host.command("unity games.aoi.portrait.Portrait " + method);
        Matcher finish = FINISH.matcher(output.toString());
        assertTrue(output.toString(), finish.find());
        return finish;
    }

    private static void assertSavedSquare(Matcher finish) throws IOException {
        assertEquals("0", finish.group(1));
        BufferedImage saved = ImageIO.read(new File(finish.group(2)));
        assertEquals(96, saved.getWidth());
        assertEquals(96, saved.getHeight());
    }

    @Test
    public void galleryPhotoIsCroppedAndSavedAtTheSetSize() throws IOException {
        assertSavedSquare(portrait("getPortraitFromGallery", true));
        assertTrue(output.toString().contains("gallery: RESULT_OK"));
    }

    @Test
    public void cameraPhotoIsCroppedAndSavedAtTheSetSize() throws IOException {
        assertSavedSquare(portrait("getPortraitFromCamera", true));
        assertTrue(output.toString().contains("camera: RESULT_OK"));
        host.command("unity games.aoi.portrait.Portrait hasCamera");
        assertTrue(output.toString(), output.toString().endsWith("=> true\n"));
    }

    @Test
    public void withoutStoragePermissionNoAppIsStarted() {
        assertEquals(String.valueOf(ErrorCode.NoPermission), portrait("getPortraitFromGallery", false).group(1));
        assertTrue(output.toString(), !output.toString().contains("gallery:"));
    }
}
