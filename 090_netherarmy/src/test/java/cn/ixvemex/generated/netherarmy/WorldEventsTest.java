package cn.ixvemex.generated.netherarmy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game events the NeoForge stand-in posts as mobs look at the world. */
class WorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void aMesmerizerNearbyRevealsAnInvisiblePlayerToTheWitherphantom() {
        host.run("goto 0 64 0");
        // invisible, as the effect makes a player (the stand-in's effect sets no flag)
        host.player().setInvisible(true);
        host.run("/summon netherarmy:mesmerizer 3 64 0 {}");
        // 20 blocks off: out of the phantom's 128 x 0.07 that invisibility leaves, in the mesmerizer's 32
        host.run("/summon netherarmy:witherphantom 20 64 0 {}");
        Witherphantom phantom = (Witherphantom) host.server().overworld().getAllEntities().stream().filter(Witherphantom.class::isInstance).findFirst().orElseThrow();
        host.run("ai netherarmy:witherphantom 12");
        assertEquals(host.player(), phantom.getTarget());
    }
}
