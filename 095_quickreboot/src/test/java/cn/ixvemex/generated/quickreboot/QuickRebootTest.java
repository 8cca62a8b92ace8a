/*
 * Drives one shared host, started with the client, through quick-reboot key presses and checks the
 * player afterwards. The @Order values fix the sequence, so the second test starts from the state
 * the first leaves: Dev healed at the world spawn. The first test checks health, food, effects,
 * position and fall state after a press. The second shows that a press made while no player is in
 * a world is used up rather than kept for the next join.
 */
package cn.ixvemex.generated.quickreboot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuickRebootTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    @Order(1)
    void keyHealsFeedsClearsAndPutsThePlayerAtTheWorldSpawn() {
        host.run("effect minecraft:poison 30 0");
        host.run("sprint 1 0");
        // Sixty ticks let the poison and the sprint act before the values below are forced.
        host.run("tick 60");
        ServerPlayer dev = host.player();
        // what poison, hunger and a fall leave is the engine's: set here
        dev.setHealth(6.0F);
        dev.getFoodData().setFoodLevel(7);
        dev.fallDistance = 4.0F;
        host.run("key key.quick_reboot.trigger");
        host.run("tick");
        assertEquals(List.of("food 20, saturation 5.0, exhaustion 0.0"), host.run("food"));
        assertEquals(20.0F, dev.getHealth());
        assertTrue(dev.getActiveEffects().isEmpty());
        // no respawn block: the world spawn's middle, and no motion left to carry the player off it
        assertEquals("(0.5, 0.0, 0.5)", dev.position().toString());
        assertTrue(dev.onGround());
        assertEquals(0.0F, dev.fallDistance);
    }

    @Test
    @Order(2)
    void aPressWithNoPlayerInAWorldIsUsedUpUnsent() {
        host.run("leave Dev");
        host.run("key key.quick_reboot.trigger");
        host.run("join Dev");
        host.player().setHealth(6.0F);
        // A client tick with no new press must change nothing, which shows the press made before
        // the join was not held back.
        Minecraft.getInstance().tick();
        assertEquals(6.0F, host.player().getHealth());
        // A press with the player in a world heals back to 20 without a separate tick command.
        host.run("key key.quick_reboot.trigger");
        assertEquals(20.0F, host.player().getHealth());
    }
}
