package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story's client side: what the client setup wires to the server's story packets. */
class StoryClientTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // the story keeps its state under user.home (Documents/Netsha): pointed at the game folder, as ./run does
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, true);
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++)
            host.player().serverLevel().setBlock(new net.minecraft.core.BlockPos(x, 63, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void fieldGuideOpensItsScreen() {
        run("screen close");
        run("give netsha_floral_boss:field_guide");
        run("use item");
        assertTrue(Minecraft.getInstance().screen instanceof FieldGuideScreen);
        run("screen close");
    }

    @Test
    void nightmareBlackoutIsDrawnOnTheClient() {
        run("screen close");
        run("/netsha_nightmare blackout");
        assertTrue(run("hud").contains("它在里面看着你"));
        // gone when its 100 client ticks are over
        run("hold none 100");
        assertFalse(run("hud").contains("它在里面看着你"));
    }

    @Test
    void aTypedCombatLineOfNoDurationIsDrawnWithoutCrashing() {
        run("screen close");
        // kind 12 in its typing style (2) with no duration is shown for one tick, nothing typed yet
        NightmareNetwork.send(host.player(), 12, 0, 2, "别走");
        String hud = run("hud");
        assertFalse(hud.contains("Cannot do that") || hud.contains("别走"), hud);
        run("hold none 1");
    }

    @Test
    void birthdayClientCommandSetsReportsAndClears() {
        // 2-30 passes the argument ranges but is no date; 2-29 is kept in the client config
        assertEquals("[Dev client] message.netsha.birthday_invalid", run("/netsha_birthday set 2 30"));
        assertEquals("[Dev client] message.netsha.birthday_saved[02-29]", run("/netsha_birthday set 2 29"));
        assertEquals("[Dev client] message.netsha.birthday_status[02-29]", run("/netsha_birthday"));
        run("/netsha_birthday clear");
        assertEquals("", NightmareConfig.BIRTHDAY.get());
    }

    @Test
    void liberatedStatePresenceAndCompanionChatReachTheClient() {
        run("/netsha_state fragments complete confirm");
        run("/netsha_state liberate confirm");
        host.player().getInventory().clearContent();
        run("tick 100");
        assertTrue(LiberatedScreen.liberated);
        assertEquals(2, LocalPresence.currentState());
        // the keepsake calls the companion; the knight journal beside it opens the chat screen
        run("goto 0 64 0");
        run("sneak");
        run("use item");
        run("sneak off");
        run("/netsha_state dialogue_item");
        run("select 1");
        run("use item");
        assertTrue(Minecraft.getInstance().screen instanceof CompanionChatScreen);
    }
}
