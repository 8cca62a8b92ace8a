/*
 * Checks the /lives command tree on a server with no client, in a fixed order where each test
 * relies on the counts left by the one before. Dev starts at 3 lives. Test 2 returns Dev to 3,
 * test 3 leaves Dev at 1 and offline Alex at 0, and test 5 takes Dev to 0 before saving. Output
 * comes back as translation keys with their arguments.
 */
package cn.ixvemex.generated.simplelive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order is required, not cosmetic: reordering would break every count asserted after the first
 * test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LivesCommandsTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir, false);
    }

    @Test
    @Order(1)
    void livesShowsOwnAndOtherCount() {
        assertEquals(List.of("[Dev] command.simplelive.self[3]"), host.run("/lives"));
        assertEquals(List.of("[Dev] command.simplelive.target[Dev, 3]"), host.run("/lives Dev"));
    }

    @Test
    @Order(2)
    void addAndRemoveClampAndRestrict() {
        // 3 + 2 = 5. The changed player gets the message line first, then the command source gets
        // the feedback with target, amount and new total.
        assertEquals(List.of("[Dev] message.simplelive.lives_changed[5]", "[Dev] command.simplelive.add[Dev, 2, 5]"),
            host.run("/lives add Dev 2"));
        // more than are left takes the count to 0, not below, and the player is restricted
        assertEquals(List.of("[Dev] message.simplelive.lives_changed[0]", "[Dev] command.simplelive.remove[Dev, 9, 0]"),
            host.run("/lives remove Dev 9"));
        // Reaching 0 lives moves the player to adventure mode.
        assertEquals(GameType.ADVENTURE, host.player().gameMode.getGameModeForPlayer());
        host.run("/lives add Dev 1");
        // One life back returns the player to survival.
        assertEquals(GameType.SURVIVAL, host.player().gameMode.getGameModeForPlayer());
        // The amount argument rejects values under 1 at parse time.
        assertTrue(host.run("/lives add Dev 0").get(0).contains("Integer must not be less than 1"));
        // 1 + 2 restores Dev to 3 for the next test.
        host.run("/lives add Dev 2");
    }

    @Test
    @Order(3)
    void addAllAndRemoveAllCountOnlyPlayersThatChangedIncludingOffline() {
        host.run("join Alex");
        host.run("as Dev");
        // Alex goes from 3 to 0, so he is restricted while offline.
        host.run("/lives remove Alex 3");
        host.run("leave Alex");
        // Alex is offline at 0 and Dev at 3: both gain one
        List<String> added = host.run("/lives add_all 1");
        // Only the last line is checked, because per-player messages come first. Both players
        // changed: Dev 3→4 and Alex 0→1.
        assertEquals("[Dev] command.simplelive.add_all[1, 2]", added.get(added.size() - 1));
        List<String> removed = host.run("/lives remove_all 2");
        // Dev 4→2 and Alex 1→0, so both count as changed even though Alex's removal stops at 0.
        assertEquals("[Dev] command.simplelive.remove_all[2, 2]", removed.get(removed.size() - 1));
        // now Alex is at 0 again, so only Dev changes
        removed = host.run("/lives remove_all 1");
        assertEquals("[Dev] command.simplelive.remove_all[1, 1]", removed.get(removed.size() - 1));
        // Alex's count was kept while offline
        host.run("join Alex");
        host.run("as Dev");
        assertEquals(List.of("[Dev] command.simplelive.target[Alex, 0]"), host.run("/lives Alex"));
        // The restriction set while Alex was offline takes effect when he rejoins.
        assertEquals(GameType.ADVENTURE, host.server().getPlayerList().getPlayerByName("Alex").gameMode.getGameModeForPlayer());
    }

    @Test
    @Order(4)
    void onlyAdministratorsManageLives() {
        // Lowers Dev's permission level. The finally block restores level 4, so the save test can
        // still run /lives remove.
        host.run("op 1");
        try {
            assertEquals(List.of("[Dev] command.simplelive.self[1]"), host.run("/lives"));
            // The admin forms are not offered at level 1 at all, so they fail to parse instead of
            // being refused.
            assertTrue(host.run("/lives Alex").get(0).contains("Unknown command"));
            assertTrue(host.run("/lives add Alex 1").get(0).contains("Unknown command"));
            assertTrue(host.run("/lives add_all 1").get(0).contains("Unknown command"));
        } finally {
            host.run("op 4");
        }
    }

    @Test
    @Order(5)
    void livesAreSavedWithTheWorld() {
        ServerPlayer dev = host.player();
        host.run("/lives remove Dev 1");
        assertTrue(host.server().saveEverything(false, true, true));
        // Reads the saved file through a fresh storage under the same name, so the check relies on
        // disk and not on the running server's copy.
        LivesState read = new DimensionDataStorage(dir.resolve("world/data").toFile())
            .computeIfAbsent(LivesState::fromNbt, LivesState::new, "simplelive_player_lives");
        LivesState.PlayerData data = read.getOrCreate(dev.getUUID());
        assertEquals(0, data.lives());
        assertTrue(data.restrictedBySimpleLive());
        assertTrue(data.hudVisible());
        // The two known players are Dev and Alex.
        assertEquals(2, read.getKnownPlayerIds().size());
    }
}
