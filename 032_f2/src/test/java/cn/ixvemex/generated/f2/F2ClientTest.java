/*
 * Drives the screenshot-copy mod through one client host whose config file is written before
 * start-up. It checks, in a fixed order, config parsing and the creative-tab entry, then the
 * failing copy of a new screenshot and its retry key, then the config screen. The three tests
 * share the host, the temp directory and its screenshots folder, and each relies on what the
 * earlier ones left. The second sets the feedback mode that the third's screen shows, and the
 * third expects a.png from the second to stay the latest screenshot.
 */
package cn.ixvemex.generated.f2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.f2.client.ClipboardManager;
import host.Host;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class F2ClientTest {
    @TempDir
    static Path dir;
    static Host host;
    static byte[] png;

    @BeforeAll
    static void start() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // X is not a known feedback mode, and test 1 expects it to be read as BOTH.
        // keepOriginalFile false is expected back unchanged.
        Files.writeString(dir.resolve("config/f2.json"), "{\"feedbackMode\": \"X\", \"keepOriginalFile\": false}");
        host = Host.start(dir, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A 2 by 2 RGB image, all pixels zero, encoded to PNG bytes in memory. These bytes become
        // the content of every screenshot file the tests write.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", bytes);
        png = bytes.toByteArray();
    }

    /** Runs client ticks until a line comes (the copy runs on the mod's worker thread), at most 10 s. */
    static List<String> await() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Up to 100 rounds of a 100 ms sleep followed by one tick, stopping at the first tick that
        // prints anything. An empty result after that means nothing arrived within about 10 s.
        for (int i = 0; i < 100 && lines.isEmpty(); i++) {
            Thread.sleep(100);
            lines = host.run("tick");
        }
        return lines;
    }

    @Test
    @Order(1)
    void unknownFeedbackModeReadsAsBothAndTheDeviceIsInTheToolsTab() {
        assertEquals("BOTH", F2ClientMod.config().feedbackMode);
        assertFalse(F2ClientMod.config().keepOriginalFile);
        // The device is the only entry the host lists for the tools and utilities tab.
        assertEquals(List.of("Tab tools_and_utilities: f2:screenshot_device"), host.run("tab tools_and_utilities"));
        // The copy key, pressed before any screenshot exists, only reports the no_screenshot
        // message.
        assertEquals(List.of("[Dev client] message.f2.no_screenshot"), host.run("key key.f2.copy"));
    }

    @Test
    @Order(2)
    void newScreenshotFailsCleanlyOnAHeadlessMachineAndTheKeyRetriesTheLatest() throws Exception {
        // no wl-copy or xclip here and AWT is headless: every route fails, whatever the feedback mode
        F2ClientMod.config().feedbackMode = "NONE";
        // Writing a PNG into the screenshots folder is all it takes for the mod to treat it as a
        // new screenshot; no key is pressed before the first await.
        Path shot = dir.resolve("screenshots/a.png");
        Files.write(shot, png);
        // The failure line still appears with feedback set to NONE.
        assertEquals(List.of("[Dev client] message.f2.copy_failed"), await());
        // After the failed copy, the file is recorded as the latest screenshot and is still on
        // disk.
        assertEquals(shot, ClipboardManager.latestScreenshot());
        assertTrue(Files.exists(shot));
        // The copy key retries a.png, the latest screenshot, and fails the same way.
        host.run("key key.f2.copy");
        assertEquals(List.of("[Dev client] message.f2.copy_failed"), await());
    }

    @Test
    @Order(3)
    void configScreenTogglesCopyAndSavesOnClose() throws Exception {
        // Opens the config screen. Its lines should show the NONE mode set in test 2 and the
        // hotkey setting on auto.
        host.run("key key.f2.config");
        List<String> screen = host.run("screen");
        assertTrue(screen.contains("[screen] screen.f2.feedback: screen.f2.mode.none"), screen.toString());
        assertTrue(screen.contains("[screen] screen.f2.hotkey: screen.f2.hotkey.auto"), screen.toString());
        // Widget 0 is the copy toggle; one click turns copying off.
        assertTrue(host.run("click widget 0").contains("[screen] screen.f2.copy: screen.f2.disabled"));
        host.run("screen close");
        // Closing leaves no screen open and saves the file with copyToClipboard false.
        assertEquals(null, Minecraft.getInstance().screen);
        assertTrue(Files.readString(dir.resolve("config/f2.json")).contains("\"copyToClipboard\": false"));
        // with copying off a new screenshot is left alone
        Files.write(dir.resolve("screenshots/b.png"), png);
        // One second is long enough for the worker thread to have reacted. The tick that follows
        // prints nothing, and a.png stays the latest screenshot.
        Thread.sleep(1000);
        assertEquals(List.of(), host.run("tick"));
        assertEquals(dir.resolve("screenshots/a.png"), ClipboardManager.latestScreenshot());
    }
}
