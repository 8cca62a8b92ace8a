/*
 * Uses the host's grind command, which reports the grindstone result for the items it is given. An
 * enchanted golden apple in either input, with the other empty, gives one golden apple. Any item
 * beside it, or a second apple, gives nothing. Two sticks and a plain golden apple still give
 * their usual results. Shift-taking the output must move the golden apple into the inventory.
 */
package cn.ixvemex.generated.appleunbinding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's mixin on GrindstoneMenu.computeResult, applied as the classes load, tried with the grind verb. */
class AppleUnbindingTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void anEnchantedGoldenAppleAloneGrindsIntoAGoldenApple() {
        assertEquals(List.of("Grindstone result: 1 minecraft:golden_apple"), host.run("grind minecraft:enchanted_golden_apple"));
        assertEquals(List.of("Grindstone result: 1 minecraft:golden_apple"), host.run("grind minecraft:air minecraft:enchanted_golden_apple"));
    }

    @Test
    void anythingBesideTheAppleGivesNothingAndWithoutItVanillaRuns() {
        assertEquals(List.of("Grindstone result: 0 minecraft:air"), host.run("grind minecraft:stick minecraft:enchanted_golden_apple"));
        assertEquals(List.of("Grindstone result: 0 minecraft:air"), host.run("grind minecraft:enchanted_golden_apple minecraft:enchanted_golden_apple"));
        assertEquals(List.of("Grindstone result: 2 minecraft:stick"), host.run("grind minecraft:stick minecraft:stick"));
        assertEquals(List.of("Grindstone result: 0 minecraft:air"), host.run("grind minecraft:golden_apple"));
    }

    @Test
    void takingTheResultUsesUpTheApple() {
        host.run("grind minecraft:enchanted_golden_apple");
        host.run("shift 2");
        // After shift-clicking slot 2 the menu listing must show only the golden apple, and
        // inventory slot 8 must hold it.
        assertEquals(List.of("Menu minecraft:grindstone #" + host.player().containerMenu.containerId + "; slots 39, 38: 1 minecraft:golden_apple"), host.run("menu"));
        assertEquals(Items.GOLDEN_APPLE, host.player().getInventory().getItem(8).getItem());
    }
}
