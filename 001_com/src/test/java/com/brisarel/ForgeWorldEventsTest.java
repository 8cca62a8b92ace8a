package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge world events (and Curios') the stand-ins post, as the part's handlers hear them. */
class ForgeWorldEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        // the curse ring comes 2 s (wall clock) after the first login, into whichever slot is empty then; wait for it
        for (int i = 0; i < 200 && !host.player().getInventory().contains(new ItemStack(ModItems.CURSE_RING.get())); i++) {
            EternityTest.sleep();
            run("tick 1");
        }
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void anAscendedSwordHitsFourTimesAsHard() {
        run("give minecraft:iron_sword");
        run("swap");
        run("give eternity:eternal_finale");
        run("use item");
        run("swap");
        run("/summon minecraft:cow 0 0 2");
        LivingEntity cow = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.animal.Cow.class, host.player().getBoundingBox().inflate(5)).get(0);
        cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(200.0);
        cow.setHealth(200.0F);
        run("attack minecraft:cow");
        // the iron sword's 6 (with the hand's 1) times 4, and the relic's follow-up of 15% of the cow's 200
        assertEquals(200.0F - 24.0F - 30.0F, cow.getHealth());
    }

    /** Dev wears a copy of the held item, bound by the eternity enchantment, in the curio slot. */
    static void wearBound(String item, String slot) {
        run("give " + item);
        run("/enchant eternity:eternity 1");
        run("curio " + slot + " hand");
        run("give minecraft:air");
    }

    @Test
    void aBoundCurioCannotBeTakenOff() {
        wearBound("eternity:lumen_ring", "ring");
        assertEquals("Dev can't take off what curio slot ring holds", run("curio ring minecraft:air"));
    }

    @Test
    void aBoundCurioIsKeptAtDeathAndAnotherDrops() {
        wearBound("eternity:lumen_ring", "necklace");
        run("curio eternity_bulwark eternity:bulwark");
        run("die");
        try {
            assertTrue(run("items").contains("1 eternity:bulwark at"));
            var worn = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(host.player()).resolve().orElseThrow();
            assertTrue(worn.getStacksHandler("eternity_bulwark").orElseThrow().getStacks().getStackInSlot(0).isEmpty());
            assertTrue(worn.getStacksHandler("necklace").orElseThrow().getStacks().getStackInSlot(0).is(ModItems.LUMEN_RING.get()));
        } finally {
            run("respawn");
        }
    }
}
