/*
 * Checks the NeoForge build's own /tp, /time, /weather and /kill. The loader is chosen through the
 * host.loader system property, which is set before Host.start. Dev runs every command at
 * permission level 0.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge take, loaded alone as ./run 019_ixvemex --loader neoforge does: its own /tp, /time, /weather, /kill. */
class PlayerCommandsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        System.setProperty("host.loader", "neoforge");
        host = Host.start(dir, false);
        // Level 0 is set once for the whole class, so each command below is expected to work
        // without operator rights.
        host.run("op 0");
    }

    @Test
    void aPlayerWithoutLevelTeleports() {
        // Whole x and z are centred on the block, so 10 becomes 10.50, while y stays 70.00.
        assertEquals(List.of("[Dev] 已传送到 10.50, 70.00, 10.50"), host.run("/tp 10 70 10"));
        assertEquals(10.5, host.player().getX());
    }

    @Test
    void timeWeatherAndKillActOnTheLevelAndTargets() {
        assertEquals(List.of("[Dev] 时间已设置为 18000"), host.run("/time set midnight"));
        host.run("/time add 7000");
        // Midnight is 18000, and adding 7000 gives 25000. The query reports 1000, which is that
        // total less one 24000-tick day.
        assertEquals(List.of("[Dev] 当前时间：1000"), host.run("/time query"));
        assertEquals(List.of("[Dev] 天气已设置为 雷暴"), host.run("/weather thunder"));
        assertTrue(host.player().level().isThundering());
        host.run("join Alex");
        host.run("as Dev");
        // There are two targets, Dev and the newly joined Alex. "as Dev" switches the sender back
        // first.
        assertEquals(List.of("[Dev] 已消灭 2 个目标"), host.run("/kill @a"));
        assertTrue(host.player().isDeadOrDying());
    }
}
