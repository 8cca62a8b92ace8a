/*
 * Runs two checks in one host started with its flag set to true. The first requires that the
 * tooltip of a freshly given blood chestplate has no attribute-modifier lines. The second requires
 * that a player caught by the boss's dimension slash shows zero forward impulse on the client
 * while the forward key is held.
 */
package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouDimensionSlashEntity;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client events the Forge stand-in posts, heard by 015's client handlers (issue 153). */
class ClientEventsPostedTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Started once, so both tests share the same player and level.
        host = Host.start(dir, true);
    }

    @Test
    void theBloodChestplatesTooltipHasNoVanillaAttributeLines() {
        host.run("give boss_boss_1_png_boss_bos:blood_chestplate");
        // The output lines are joined so one substring check sees the whole tooltip, and the
        // tooltip also serves as the failure message.
        String tooltip = String.join("\n", host.run("tooltip"));
        assertFalse(tooltip.contains("item.modifiers.chest") || tooltip.contains("attribute.modifier."), tooltip);
    }

    @Test
    void aPlayerHeldByTheDimensionSlashDoesNotWalk() {
        // the boss's dimension slash, cast by a caster 3 blocks off, holds the player in its reach
        host.run("/summon minecraft:zombie 3 0 0");
        // The caster is the first zombie within 10 blocks of the player's box, which is the one
        // summoned 3 blocks away.
        ChiyouDimensionSlashEntity.castByBoss(host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            host.player().getBoundingBox().inflate(10)).get(0));
        // One tick lets the slash take hold before any input is given.
        host.run("tick");
        host.run("hold key.forward");
        // forwardImpulse is read while the key is still held. Reading it after release would give
        // 0 whether or not the slash worked.
        float forward = Minecraft.getInstance().player.input.forwardImpulse;
        // Releases the key so the test leaves no input held behind.
        host.run("hold none");
        assertEquals(0.0F, forward);
    }
}
