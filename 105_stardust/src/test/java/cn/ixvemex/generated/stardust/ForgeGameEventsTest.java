/*
 * Checks that taking a crafted star furnace or smelted star iron out of its result slot earns the
 * matching stardust advancement. The host commands craft or smelt the item and then shift-click it
 * out; earned reads the player's progress on the named advancement.
 */
package cn.ixvemex.generated.stardust;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The advancements stardust awards as a player takes a crafting or a furnace result, which Forge's stand-in posts. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static boolean earned(String id) {
        // The advancement is looked up by id in the server's list, and the player's progress on it
        // is read.
        var advancement = host.player().getServer().getAdvancements().getAdvancement(new ResourceLocation("stardust", id));
        return host.player().getAdvancements().isDone(advancement);
    }

    @Test
    void takingACraftedStarFurnaceEarnsItsAdvancement() {
        host.run("craft stardust:star_energy_furnace");
        // Shift-clicking slot 0, the crafting result, is what takes the item out.
        host.run("shift 0");
        assertTrue(earned("craft_star_furnace"));
    }

    @Test
    void takingSmeltedStarIronEarnsItsAdvancement() {
        host.run("furnace stardust:star_iron_ingot 2");
        // Slot 2 is the furnace's output slot.
        host.run("shift 2");
        assertTrue(earned("smelt_star_iron"));
    }
}
