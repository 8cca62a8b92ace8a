/*
 * Checks what losing every life does to Dev, in ordered steps on one server. Alex is joined as a
 * target and a stone block is placed at POS. Dev first acts freely with lives left, then dies
 * three times to reach 0. After that Dev's actions are refused, with an action-bar warning
 * throttled to one per 40 ticks. Finally the test shows that only the mod's own game-mode change
 * is enforced and undone.
 */
package cn.ixvemex.generated.simplelive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LivesRestrictionTest {
    static final String WARNING = "[Dev actionbar] message.simplelive.restricted";
    static final BlockPos POS = new BlockPos(0, 64, 0);
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        host.run("join Alex");
        host.run("as Dev");
        // Flag 3 sends a block update and syncs the change to clients.
        host.server().overworld().setBlock(POS, Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    @Order(1)
    void playerWithLivesActsFreely() {
        assertEquals(List.of("Dev use item: PASS"), host.run("use item"));
        assertEquals(List.of("Dev use block 0 64 0: PASS"), host.run("use block 0 64 0"));
        assertEquals(List.of("Dev use entity Alex: PASS"), host.run("use entity Alex"));
        // An allowed attack prints nothing, so an empty list means it was not refused.
        assertEquals(List.of(), host.run("attack Alex"));
        assertEquals(List.of(), host.run("attack block 0 64 0"));
        assertEquals(List.of("Dev broke minecraft:stone at 0 64 0"), host.run("break 0 64 0"));
        // Puts back the stone just broken, because later tests break and attack the same block.
        host.server().overworld().setBlock(POS, Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    @Order(2)
    void aDeathCostsALife() {
        // The death message carries the count left: 3 − 1 = 2.
        assertEquals(List.of("[Dev] message.simplelive.death[2]"), host.run("die"));
        host.run("respawn");
        assertEquals(List.of("[Dev] command.simplelive.self[2]"), host.run("/lives"));
        host.run("die");
        host.run("respawn");
        // The third death takes Dev from 1 to 0 and reports exhaustion instead of a count.
        assertEquals(List.of("[Dev] message.simplelive.exhausted"), host.run("die"));
        host.run("respawn");
        assertEquals(GameType.ADVENTURE, host.player().gameMode.getGameModeForPlayer());
        // a death without lives left costs nothing more, but tells again
        assertEquals(List.of("[Dev] message.simplelive.exhausted"), host.run("die"));
        host.run("respawn");
        assertEquals(List.of("[Dev] command.simplelive.self[0]"), host.run("/lives"));
    }

    @Test
    @Order(3)
    void playerWithoutLivesIsKeptFromActingAndWarnedOnceIn40Ticks() {
        // Lets any earlier warning window run out, so the next refused action warns.
        host.run("tick 40");
        // The warning and the refusal both come from this one attempt, and the stone is still
        // there afterwards.
        assertEquals(List.of(WARNING, "Dev could not break minecraft:stone at 0 64 0"), host.run("break 0 64 0"));
        assertEquals(Blocks.STONE, host.server().overworld().getBlockState(POS).getBlock());
        // within 40 ticks of the warning the actions are refused without another one
        assertEquals(List.of("Dev use item: FAIL"), host.run("use item"));
        assertEquals(List.of("Dev use block 0 64 0: FAIL"), host.run("use block 0 64 0"));
        assertEquals(List.of("Dev use entity Alex: FAIL"), host.run("use entity Alex"));
        // 39 ticks after the warning is still inside the window, so the refused attack is silent.
        host.run("tick 39");
        assertEquals(List.of(), host.run("attack Alex"));
        host.run("tick");
        // The 40th tick ends the window, and the next refused action warns again.
        assertEquals(List.of(WARNING), host.run("attack Alex"));
        host.run("tick 40");
        assertEquals(List.of(WARNING), host.run("attack block 0 64 0"));
    }

    @Test
    @Order(4)
    void gameModeIsEnforcedEachTickAndOnlyTheModsOwnIsUndone() {
        host.player().setGameMode(GameType.CREATIVE);
        // With 0 lives, one tick is enough to force Dev back to adventure.
        host.run("tick");
        assertEquals(GameType.ADVENTURE, host.player().gameMode.getGameModeForPlayer());
        host.run("/lives add Dev 1");
        assertEquals(GameType.SURVIVAL, host.player().gameMode.getGameModeForPlayer());
        // a player with lives who is in another game mode for other reasons is left in it
        host.server().getPlayerList().getPlayerByName("Alex").setGameMode(GameType.CREATIVE);
        host.run("/lives add Alex 1");
        host.run("tick");
        // Alex now has lives and was not put in adventure mode by the mod, so creative is left
        // alone.
        assertEquals(GameType.CREATIVE, host.server().getPlayerList().getPlayerByName("Alex").gameMode.getGameModeForPlayer());
        assertTrue(host.run("use item").contains("Dev use item: PASS"));
    }
}
