package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The boss's own bar on the client, on a client of its own (the story's client test frees its player, who then sees no bar). */
class BossBarClientTest {
    @Test
    void theAwakeBossesBarIsDrawnByTheModWithItsPercentage(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        Host host = Host.start(dir, true);
        host.run("/summon netsha_floral_boss:netsha 10 64 0");
        // dormant: no bar; the waking hit shows it, drawn with her name and what is left of her health
        assertFalse(String.join("\n", host.run("hud")).contains("boss.netsha.name"));
        host.run("attack netsha_floral_boss:netsha");
        // 60 ticks covers the 52-tick awakening.
        host.run("tick 60");
        String hud = String.join("\n", host.run("hud"));
        // 100% because the waking hit takes no health.
        assertTrue(hud.contains("boss.netsha.name") && hud.contains("100%"), hud);
    }
}
