package cn.ixvemex.generated.stasisward;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge world events the stand-ins post, as the part's handlers hear them. */
class ForgeWorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(String.join("\n", host.run(line))).append('\n');
        }
        return out.toString();
    }

    @Test
    void aFueledFieldKeepsItsFarmlandFromAFallingMob() {
        // four emitter crystals at the corners of a 6-block square, a pedestal fueled in the middle
        run("goto 0 0 0", "give stasis_ward:stasis_emitter_crystal 4", "use block 0 -1 0", "use block 6 -1 0", "use block 0 -1 6", "use block 6 -1 6",
            "give stasis_ward:stasis_pedestal", "use block 3 -1 3", "give minecraft:amethyst_block 2", "use block 3 0 3");
        run("place minecraft:farmland 2 -1 2", "/summon minecraft:zombie 2 0 2", "fall 3 minecraft:zombie");
        assertTrue(run("block 2 -1 2").contains("minecraft:farmland"));
        run("place minecraft:farmland 20 -1 20", "/summon minecraft:zombie 20 0 20", "fall 3 minecraft:zombie");
        assertTrue(run("block 20 -1 20").contains("minecraft:dirt"), "outside the field it is trampled");
    }
}
