/*
 * Starts with neither badge item registered and checks that digging stays cancelled until
 * despair_insignia is registered too. This holds even while adventure_charm is worn.
 */
package cn.ixvemex.generated.despairbadgemining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The other mod's badges come in one by one here; BreakSpeed is cancelled by another handler throughout. */
class UnregisteredBadgesTest {
    private static final List<String> NOT_MINED = List.of("Stone can't be mined (dig speed -1.0)");
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        // Makes every dig attempt cancelled from here on; the badges must override this.
        host.run("deny dig");
    }

    @Test
    void miningStaysCancelledUntilBothBadgesAreRegistered() {
        host.run("curio charm minecraft:elytra");
        host.run("curio belt minecraft:air");
        assertEquals(NOT_MINED, host.run("dig"));
        host.run("register item enigmaticaddons:adventure_charm");
        host.run("curio charm enigmaticaddons:adventure_charm");
        assertEquals(NOT_MINED, host.run("dig"));
        host.run("register item enigmaticaddons:despair_insignia");
        // Mining returns once the second item is registered, even though the belt slot is still
        // empty.
        assertEquals(List.of("Dig speed on stone: 1.0"), host.run("dig"));
    }
}
