/*
 * Tests the phone mod through one host started for the class, with Alex joined beside the player
 * Dev. The tests run in no set order, so asDev resets before each one. Dev acts again, stands at 0
 * 64 0 with no screen and an empty inventory, and both client inboxes are drained, so each poll in
 * a test sees only that test's messages. Payload lines are built from P or GAME plus an action and
 * its fields.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.emelectronicsmod.PhoneGameClientInbox;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameRules;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameStatePayload;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone mod's jobs: its tabs, the phone key, online board games and the web display. */
class GeneratedModTest {
    static Host host;
    /**
     * Prefix for console lines that send one of this package's payload classes, named right after
     * it.
     */
    static final String P = "payload cn.ixvemex.generated.generatedmod.";
    /** the game payload is 028's class, built in this module too (one copy; its id is em_electronics_mod:phone_game_action) */
    static final String GAME = "payload cn.ixvemex.generated.emelectronicsmod.PhoneGameActionPayload ";

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        run("join Alex");
    }

    @BeforeEach
    void asDev() {
        run("as Dev");
        run("goto 0 64 0");
        run("screen close");
        host.player().getInventory().clearContent();
        // Because of the ||, DisplayClientInbox is polled only once the game inbox returns null,
        // and the loop ends when one pass finds both empty.
        while (PhoneGameClientInbox.poll() != null || DisplayClientInbox.poll() != null) { }
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void theTabsHoldThePhoneAndTheDisplay() {
        assertTrue(run("tab generated_mod:electronics").contains("generated_mod:phone"));
        assertTrue(run("tab generated_mod:web_displays").contains("generated_mod:display"));
    }

    @Test
    void theKeyOpensThePhoneOnlyWithAPhone() {
        run("key key.generated_mod.open_phone");
        // Without a phone in the inventory, the key opens nothing.
        assertNull(Minecraft.getInstance().screen);
        run("give generated_mod:phone");
        run("key key.generated_mod.open_phone");
        assertTrue(Minecraft.getInstance().screen instanceof PhoneClient.PhoneScreen);
        run("screen close");
        run("use item");
        assertTrue(Minecraft.getInstance().screen instanceof PhoneClient.PhoneScreen, "using the phone opens it too");
    }

    /** Lets the screen's 230 ms app animation run out, then one client tick. */
    static void waitAnimation() throws InterruptedException {
        // 260 ms leaves 30 ms of margin over the 230 ms animation; the hold line then runs a
        // client tick so the screen sees the elapsed time.
        Thread.sleep(260);
        run("hold none");
    }

    @Test
    void aWechatMessageReachesAnOnlineFriendAsMsg() throws Exception {
        run("give generated_mod:phone");
        run("key key.generated_mod.open_phone");
        run("drag 340 189 340 150");
        // the keypad's 1, 2, 3 and 4 (the phone drawn at 7/16 scale from 281, 23)
        for (String key : new String[] {"309 94", "342 94", "375 94", "309 116"}) run("click " + key);
        // hold none 10 lets ten client ticks pass before the next click.
        run("hold none 10");
        run("click 349 71");                      // the app store
        waitAnimation();
        assertTrue(run("click 340 119").contains("打开"), "WeChat installed");
        run("click 294 45");                      // back home
        run("hold none 10");
        run("click 375 71");                      // WeChat
        waitAnimation();
        run("click 325 198");                     // contacts
        assertTrue(run("click 340 97").contains("已添加 Alex 为好友"));
        run("click 325 178");                     // the message box
        run("type hello there");
        String sent = run("click 382 178");
        // Sending delivers Dev's text to Alex as a vanilla incoming private message.
        assertTrue(sent.contains("[Alex] commands.message.display.incoming[Dev, hello there]"), sent);
    }

    @Test
    void anInvitedFriendPlaysGomokuTurnByTurn() {
        // Each game line gives the action, the game, a player name or -, and four numbers; a move
        // uses the first two as the cell.
        run(GAME + "invite gomoku Alex 0 0 0 0");
        assertEquals("已向 Alex 发送邀请", PhoneGameClientInbox.poll().message());
        run("as Alex");
        run(GAME + "accept gomoku - 0 0 0 0");
        run("as Dev");
        run(GAME + "move gomoku - 7 7 0 0");
        // Dev plays again before Alex has moved; the replies queued after Alex's move include
        // 还没轮到你 and are polled in order below.
        run(GAME + "move gomoku - 8 8 0 0");
        run("as Alex");
        run(GAME + "move gomoku - 7 8 0 0");
        PhoneGameStatePayload started = PhoneGameClientInbox.poll();
        assertEquals("联机对局已开始", started.message());
        assertEquals("对局进行中", PhoneGameClientInbox.poll().message());
        assertEquals("还没轮到你", PhoneGameClientInbox.poll().message());
        PhoneGameStatePayload state = PhoneGameClientInbox.poll();
        assertEquals("state", state.event());
        // The board decodes to 225 = 15 × 15 cells at index y * 15 + x. Dev's 7 7 is index 112
        // with stone 1, Alex's 7 8 is 8 * 15 + 7 = 127 with stone 2, and the turn is back to 1.
        int[] board = PhoneGameRules.decodeBoard(state.board(), 225);
        assertEquals(1, board[7 * 15 + 7]);
        assertEquals(2, board[8 * 15 + 7]);
        assertEquals(1, state.turn());
        run("as Dev");
        // An unsupported game name, checkers, gets its own reply, and Dev then leaves the gomoku
        // game.
        run(GAME + "move checkers - 0 0 0 0");
        assertEquals("不支持的游戏", PhoneGameClientInbox.poll().message());
        run(GAME + "leave gomoku - 0 0 0 0");
    }

    @Test
    void theDisplayObeysItsControllerWithinEightBlocks() {
        run("give generated_mod:display");
        // Using the item at 2 63 2 places the display there, and DisplayItem records Dev as its
        // owner.
        run("use block 2 63 2");
        DisplayBlockEntity display = (DisplayBlockEntity) host.player().level().getBlockEntity(new BlockPos(2, 63, 2));
        assertEquals(host.player().getUUID(), display.owner());
        long pos = new BlockPos(2, 63, 2).asLong();
        // Each action line carries the display's position as BlockPos.asLong, six zero numbers and
        // a text argument, with - meaning none.
        String action = P + "DisplayActionPayload %s " + pos + " 0 0 0 0 0 0 %s";
        run("as Alex");
        run("goto 1 64 1");
        // Alex, about a block away, takes control; the toggle then turns the default 4×5 into 7×4,
        // the mode DisplayMode.next gives.
        run(action.formatted("claim", "-"));
        assertEquals("已连接显示器", DisplayClientInbox.poll().message());
        run(action.formatted("display:toggle_mode", "-"));
        assertEquals("规格已切换为 7×4", DisplayClientInbox.poll().message());
        run(action.formatted("navigate", "https://example.org/"));
        run(action.formatted("key_press", "-"));
        // Navigation and the key press come back as events, and the key press event names its
        // input.
        assertEquals("navigate", DisplayClientInbox.poll().event());
        assertTrue(DisplayClientInbox.poll().event().startsWith("input:key_press:"));
        run("as Dev");
        assertEquals("https://example.org/", display.url());
        assertEquals(DisplayMode.SEVEN_BY_FOUR, display.mode());
        run(action.formatted("claim", "-"));
        // Dev's claim succeeds while Alex holds control, because Dev is the owner.
        assertEquals(host.player().getUUID(), display.controller(), "the owner may always take it");
        run(action.formatted("web:claim", "-"));
        // A web: prefixed source and an unknown action are each refused with their own message.
        assertEquals("不支持的显示器输入来源", DisplayClientInbox.poll().message());
        run(action.formatted("wave", "-"));
        assertEquals("未知显示器操作", DisplayClientInbox.poll().message());
        // At 20 64 20, Dev is about 25 blocks from the display, beyond the eight-block range, so
        // even release is refused.
        run("goto 20 64 20");
        run(action.formatted("release", "-"));
        assertEquals("显示器不在可用范围内", DisplayClientInbox.poll().message());
    }
}
