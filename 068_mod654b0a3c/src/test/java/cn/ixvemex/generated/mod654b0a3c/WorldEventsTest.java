package cn.ixvemex.generated.mod654b0a3c;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The events the NeoForge stand-in posts as the game starts: a mod's config loaded. */
class WorldEventsTest {
    @Test
    void theLoadedConfigMovesTheRevisionOn(@TempDir Path tmp) {
        long before = VeinConfig.REVISION.get();
        Host.start(tmp, false);
        assertTrue(VeinConfig.REVISION.get() > before);
    }
}
