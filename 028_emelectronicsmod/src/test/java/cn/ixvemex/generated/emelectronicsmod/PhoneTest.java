/*
 * Drives one shared Host through console lines to check the phone mod: the item in its creative
 * tab with its tooltip, opening the phone by key and by use, the lock page and passcode, settings
 * and installed apps saved to a properties file, and the server's handling of chat, channel,
 * workshop, profile and game payloads, read back from the client inboxes. Every test shares the
 * temp dir, the host and Alex, who joins once. Each test starts as Dev with no screen open, an
 * empty inventory and drained inboxes, so nothing left by an earlier test is polled later.
 */
package cn.ixvemex.generated.emelectronicsmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone's jobs: its item and tab, opening, the passcode screen and the server's messages, workshop, profiles and games. */
class PhoneTest {
    static Host host;
    static Path dir;
    /**
     * Prefix for sending a payload from the console: a test adds the class name and its
     * space-separated fields, as in P + "PhoneChatActionPayload Dev hello".
     */
    static final String P = "payload cn.ixvemex.generated.emelectronicsmod.";

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(tmp, true);
        // Alex gives the server a second player to message, share channels and profiles with, and
        // play against.
        run("join Alex");
    }

    @BeforeEach
    void asDev() {
        run("as Dev");
        run("screen close");
        host.player().getInventory().clearContent();
        // Because of the short-circuit, the second inbox is polled only once the first returns
        // null, so the loop ends only when both return null in the same pass.
        while (PhoneChatClientInbox.poll() != null || PhoneGameClientInbox.poll() != null) { }
        while (PhoneChannelClientInbox.pollMessage() != null || PhoneChannelClientInbox.pollCreated() != null) { }
        while (PhoneWorkshopClientInbox.poll() != null || PhoneProfileClientInbox.poll() != null) { }
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** Lets the screen's 230 ms app animation run out, then one client tick. */
    static void waitAnimation() throws InterruptedException {
        // 260 ms leaves 30 ms beyond the 230 ms animation before the client tick.
        Thread.sleep(260);
        run("hold none");
    }

    @Test
    void theTabHoldsThePhoneAndItsTooltipIsATitleAndAStory() {
        assertTrue(run("tab em_electronics_mod:electronics").contains("em_electronics_mod:phone"));
        run("give em_electronics_mod:phone");
        String[] lines = run("tooltip").split("\n");
        assertEquals("[tooltip] 手机", lines[0]);
        // The tooltip's first line is the title, and at least two more lines follow it.
        assertTrue(lines.length > 2 && lines[1].startsWith("[tooltip] 她点开"));
    }

    @Test
    void theKeyOpensThePhoneOnTheLockPageOnlyWithAPhone() {
        run("key key.em_electronics_mod.open_phone");
        // Without a phone in the inventory, the key opens no screen.
        assertNull(Minecraft.getInstance().screen);
        run("give em_electronics_mod:phone");
        run("key key.em_electronics_mod.open_phone");
        assertTrue(Minecraft.getInstance().screen instanceof PhoneClient.PhoneScreen);
        run("screen close");
        run("use item");
        assertTrue(Minecraft.getInstance().screen instanceof PhoneClient.PhoneScreen, "using the phone opens it too");
        assertTrue(run("screen").contains("上滑解锁"));
    }

    @Test
    void thePasscodeUnlocksAndASettingsToggleIsSaved() throws Exception {
        run("give em_electronics_mod:phone");
        run("key key.em_electronics_mod.open_phone");
        // An upward swipe from y 189 to 150 leaves the lock page for the keypad.
        run("drag 340 189 340 150");
        // the keypad's 1, 2, 3 and 4 (the phone drawn at 7/16 scale from 281, 23)
        for (String key : new String[] {"309 94", "342 94", "375 94", "375 94"}) run("click " + key);
        assertTrue(run("screen").contains("○  ○  ○  ○"), "a wrong code clears the entry");
        for (String key : new String[] {"309 94", "342 94", "375 94"}) run("click " + key);
        // The key at 309 116, on the row below, completes the code, and the home screen with
        // AppStore appears.
        assertTrue(run("click 309 116").contains("AppStore"));
        run("tick 10");
        run("click 378 192");
        waitAnimation();
        assertTrue(run("screen").contains("飞行模式"));
        run("click 340 88");
        // The config file is written under the test's temp dir, so its contents can be read
        // straight after the toggle is clicked.
        String saved = Files.readString(dir.resolve("config/generated_mod_phone.properties"));
        assertTrue(saved.contains("airplaneMode=true"));
    }

    @Test
    void theAppStoreInstallsAnAppThatOpensFromHomeAndStaysSaved() throws Exception {
        run("give em_electronics_mod:phone");
        run("key key.em_electronics_mod.open_phone");
        run("drag 340 189 340 150");
        for (String key : new String[] {"309 94", "342 94", "375 94", "309 116"}) run("click " + key);
        run("click 327 121");
        waitAnimation();
        assertTrue(run("screen").contains("App Store"));
        run("click 340 72");
        assertTrue(run("screen").contains("为同一服务器的玩家发布一个手机软件"), "the first row opens the workshop");
        // Clicking 294 45 goes back to the store's list.
        run("click 294 45");
        // chess's download button, on the store's second row
        run("click 378 95");
        assertTrue(Files.readString(dir.resolve("config/generated_mod_phone.properties")).contains("chessInstalled=true"));
        run("click 294 45");
        assertTrue(run("screen").contains("象棋"), "chess is on the home screen");
        assertTrue(run("click 353 121").contains("本地双人对弈"), "it opens from there");
    }

    @Test
    void aDirectMessageGoesToItsTargetOnly() {
        run("as Alex");
        // Of these four messages, only the one to Dev reaches the inbox: one to the sender, one to
        // an unknown name and one of 181 characters produce nothing.
        run(P + "PhoneChatActionPayload Dev hello");
        run(P + "PhoneChatActionPayload Alex to-myself");
        run(P + "PhoneChatActionPayload Nobody lost");
        run(P + "PhoneChatActionPayload Dev " + "x".repeat(181));
        assertEquals(new PhoneChatStatePayload("Alex", "hello"), PhoneChatClientInbox.poll());
        assertNull(PhoneChatClientInbox.poll());
    }

    @Test
    void channelsReachTheOtherPlayersWithSeparatorsAsSpaces() {
        run("as Alex");
        // Both separators, "|" and "~", come out as spaces, so "a|b~c" is delivered as "a b c".
        run(P + "PhoneChannelActionPayload 公共频道 a|b~c");
        run(P + "PhoneChannelCreateActionPayload 钓鱼");
        PhoneChannelStatePayload message = PhoneChannelClientInbox.pollMessage();
        assertEquals("a b c", message.message());
        assertEquals("Alex", message.sender());
        assertEquals("钓鱼", PhoneChannelClientInbox.pollCreated().channel());
        run("as Dev");
        run(P + "PhoneChannelActionPayload 公共频道 own");
        assertNull(PhoneChannelClientInbox.pollMessage(), "the sender is not sent its own line");
    }

    @Test
    void theWorkshopKeepsOneAppPerAuthorAndName() {
        // "Notes" and "notes" count as the same app for Dev, so the second publish replaces the
        // first, and the one-letter name "X" is refused.
        run(P + "PhoneWorkshopActionPayload publish Notes first");
        run(P + "PhoneWorkshopActionPayload publish notes second");
        run(P + "PhoneWorkshopActionPayload publish X tooShortName");
        PhoneWorkshopStatePayload last = null;
        // Only the last state payload is kept, since it carries the workshop list after all three
        // publishes.
        for (PhoneWorkshopStatePayload p; (p = PhoneWorkshopClientInbox.poll()) != null; ) last = p;
        // Each app is encoded as name~text~author, as in "notes~second~Dev".
        assertTrue(last.encodedApps().contains("notes~second~Dev"), last.encodedApps());
        assertFalse(last.encodedApps().contains("first"));
        assertFalse(last.encodedApps().contains("tooShortName"));
    }

    @Test
    void profilesGoToTheOthersAndTheSenderHearsTheKnownOnes() {
        run("as Alex");
        run(P + "PhoneProfileActionPayload Ace 01020304");
        PhoneProfileStatePayload alex = PhoneProfileClientInbox.poll();
        assertEquals("Ace", alex.nickname());
        assertNull(alex.avatarPng(), "an avatar under 8 bytes is dropped");
        run("as Dev");
        run(P + "PhoneProfileActionPayload Devy 0102030405060708");
        // Dev is sent only Alex's profile, and never its own.
        assertEquals("Alex", PhoneProfileClientInbox.poll().name());
        assertNull(PhoneProfileClientInbox.poll());
    }

    @Test
    void aRemoteGomokuGameRunsThroughTheServer() {
        run("give em_electronics_mod:phone");
        // The fields are action, game, target player, two coordinates and two further numbers left
        // at 0.
        run(P + "PhoneGameActionPayload invite gomoku Alex 0 0 0 0");
        run("as Alex");
        run(P + "PhoneGameActionPayload accept gomoku - 0 0 0 0");
        run("as Dev");
        run(P + "PhoneGameActionPayload move gomoku - 7 7 0 0");
        run("as Alex");
        run(P + "PhoneGameActionPayload move gomoku - 7 8 0 0");
        // Alex moves twice in a row, so the move at 1 1 is not placed.
        run(P + "PhoneGameActionPayload move gomoku - 1 1 0 0");
        PhoneGameStatePayload state = null;
        for (PhoneGameStatePayload p; (p = PhoneGameClientInbox.poll()) != null; ) if (p.event().equals("state")) state = p;
        // The board holds 225 cells, 15 by 15, at index y*15+x: Dev's 7 7 is cell 112 with stone
        // 1, and Alex's 7 8 is cell 127 with stone 2.
        int[] board = PhoneGameRules.decodeBoard(state.board(), 225);
        assertEquals(1, board[7 * 15 + 7]);
        assertEquals(2, board[8 * 15 + 7]);
        // The turn is back with side 1, which shows that Alex's second move was refused.
        assertEquals(1, state.turn());
        assertEquals(1, state.side());
        run("as Dev");
        run(P + "PhoneGameActionPayload move gomoku - 7 7 0 0");
        // 7 7 is already taken, so Dev's move is answered with a message instead of a state.
        assertEquals("该位置不能落子", PhoneGameClientInbox.poll().message());
        // Leaving closes the game so that it does not stay open on the shared server.
        run(P + "PhoneGameActionPayload leave gomoku - 0 0 0 0");
    }
}
