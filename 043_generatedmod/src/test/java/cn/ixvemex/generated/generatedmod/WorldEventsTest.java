package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game events the NeoForge stand-in posts as the world changes: lava that water hardens. */
class WorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        System.setProperty("user.dir", tmp.toString());
        host = Host.start(tmp, false);
    }

    @Test
    void lavaHardenedByWaterInAHomeCountsTheHomeAgain() {
        host.run("place minecraft:stone 801 0 800");
        host.run("/decor home 800 0 800 802 2 802 pond");
        host.run("place minecraft:lava 802 0 801");
        host.run("tick 10");
        host.run("/decor decorpoint set pond 250");
        // water outside the home, beside the lava: the lava turns to obsidian, and the home is counted again
        host.run("place minecraft:water 803 0 801");
        host.run("tick 10");
        assertEquals(Blocks.OBSIDIAN, host.server().overworld().getBlockState(new BlockPos(802, 0, 801)).getBlock());
        Residence pond = ResidenceData.get(host.server()).all().stream().filter(r -> r.name().equals("pond")).findFirst().orElseThrow();
        assertEquals(5, pond.currentDecorPoint());
    }
}
