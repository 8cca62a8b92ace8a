/*
 * Checks that completing the blood set by putting on the chestplate heals the player a single
 * time. Health is set low, the last piece is worn, and one tick later the health is compared.
 */
package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's handler of an equipment change, which Forge's stand-in posts. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void puttingOnTheBloodChestplateHealsOnce() {
        run("wear head boss_boss_1_png_boss_bos:blood_helmet");
        run("wear legs boss_boss_1_png_boss_bos:blood_leggings");
        run("wear feet boss_boss_1_png_boss_bos:blood_boots");
        // A tick after the first three pieces settles any handling of them, so the heal measured
        // later comes from the chestplate alone.
        run("tick 1");
        host.player().setHealth(5.0F);
        run("wear chest boss_boss_1_png_boss_bos:blood_chestplate");
        run("tick 1");
        // 5 plus a heal of 12 gives 17. A second heal would give a different value (29, capped at
        // 20), so 17 shows the heal ran once.
        assertEquals(17.0F, host.player().getHealth());
    }
}
