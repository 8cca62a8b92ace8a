/*
 * Checks the mod's handlers of game events through one Host started for the whole class, whose
 * commands are run as text lines. One test dresses a zombie in the four verdant oath pieces and
 * expects its maximum health to rise by 20 after a tick. The other binds a joined player and
 * expects a trip to the nether to end in the void ending's dimension instead.
 */
package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's handlers of the game events that Forge's stand-in posts: equipment changes, travel to another dimension. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
    }

    /**
     * Joins the host's output lines with newlines, so the whole reply can be checked as one
     * string.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void aZombieInTheFullOathSetGainsItsHealth() {
        run("/summon minecraft:zombie 30 64 30");
        // The zombie summoned 30 blocks off lies inside the 100-block box around the player; the
        // first one found is taken.
        Zombie zombie = host.player().level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(100)).get(0);
        double before = zombie.getAttributeValue(Attributes.MAX_HEALTH);
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            zombie.setItemSlot(slots[i], new ItemStack(ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation("netsha_floral_boss:verdant_oath_" + pieces[i]))));
        }
        // One tick lets the equipment-change handler run before maximum health is read again.
        run("tick 1");
        double after = zombie.getAttributeValue(Attributes.MAX_HEALTH);
        // Removed so the shared world holds no extra zombie for the other test.
        zombie.discard();
        assertEquals(before + 20.0, after);
    }

    @Test
    void aBoundPlayerLeavesOnlyForTheVoid() {
        run("join Vex");
        run("op 2");
        try {
            // Binding takes the confirm argument; the op level granted above lets the command run.
            run("/netsha_state bind confirm");
            String travel = run("dimension the_nether");
            assertEquals(VoidEnding.DIMENSION, host.player().level().dimension());
            assertTrue(travel.endsWith("Vex is in " + VoidEnding.DIMENSION.location()), travel);
        } finally {
            run("leave Vex");
            run("as Dev");
        }
    }
}
