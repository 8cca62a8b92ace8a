/*
 * Equips the thorn amulet in the charm slot by command and checks the maximum health and effects
 * it keeps up, then takes it off.
 */
package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The thorn amulet worn in the charm slot, as Curios wears it. */
class AmuletTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Points user.home at the temporary folder so saved state stays with this run.
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void wornAmuletGivesHealthAndKeepsResistanceAndRegenerationUp() {
        run("join Amu");
        try {
            run("goto 60 64 60");
            run("curio charm netsha_floral_boss:thorn_amulet");
            // 40 is the base 20 plus the amulet's 20, as the 20 after removal shows.
            assertEquals(40, host.player().getMaxHealth());
            // Resistance II and Regeneration I, each for 60 ticks, renewed before they run out
            run("tick 100");
            assertEquals(1, host.player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
            assertEquals(0, host.player().getEffect(MobEffects.REGENERATION).getAmplifier());
            // Putting air in the slot takes the amulet off.
            run("curio charm minecraft:air");
            assertEquals(20, host.player().getMaxHealth());
        } finally {
            // In finally so the joined player leaves and Dev acts again even when an assertion
            // fails.
            run("leave Amu");
            run("as Dev");
        }
    }
}
