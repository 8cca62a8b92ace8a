package cn.ixvemex.generated.disease;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

    @Test
    void aNightSleptThroughByATorchCutsTheFluByTwentyMinutes() {
        for (String line : new String[] {"place minecraft:torch 1 0 0", "effect disease:influenza 1800", "sleep 0 0 0", "tick 100"}) {
            host.run(line);
        }
        // 36000 ticks, 100 of them slept, less the 24000 of the config's 20 minutes
        assertEquals(11900, host.player().getEffect(DiseaseMod.INFLUENZA.get()).getDuration());
    }
}
