package cn.ixvemex.generated.eschatondragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat events the NeoForge stand-in posts, as the eschaton dragon mod hears them. */
class CombatEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void aSpearHitGoesThroughARaisedGreatsword() {
        ServerPlayer dev = host.player();
        host.run("give eschaton_dragon:abyssal_greatsword");
        host.run("goto 0 64 0");
        host.run("use item");
        // Alex, in front of Dev, hits the raised greatsword with a bare hand: blocked
        host.run("join Alex");
        host.run("as Alex");
        host.run("goto 0 64 2");
        host.run("attack Dev");
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        // a spear's hit goes through it
        host.run("give eschaton_dragon:hoggeni_spear");
        host.run("attack Dev");
        assertTrue(dev.getHealth() < dev.getMaxHealth(), "" + dev.getHealth());
    }
}
