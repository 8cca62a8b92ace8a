/*
 * Checks that the mod fills its creative tabs and sound registry, that a surgical table installs
 * implants and that a battery heart makes them work. Every test drives one shared Host through
 * text commands and reads the output lines from host.run or the player's state. All tests share
 * one world, so each test that builds something uses its own x column. Tests that switch players
 * with join end with "as Dev" so the next test acts as the default player again. install is the
 * common setup: place the table, lie on it, then use each implant item in turn.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and the cyborg implants: installed on the surgical table, powered by the battery heart. */
class ImplantsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /** Places a surgical table (foot at x -61 z, head one block south), lies down on it and installs each implant. */
    static List<String> install(int x, String... implants) {
        host.run("select 0");
        host.run("give generated_mod:surgical_table");
        // The first use places the table from hotbar slot 0 at the foot position.
        host.run("use block " + x + " -61 0");
        // Moves the player onto the table top at the foot block's centre so the next use is
        // accepted rather than refused with must_stand_on_table.
        host.run("goto " + (x + 0.5) + " -60.375 1.0");
        // The second use lies the player down, so this output always comes first in the returned
        // list; tests read it at index 0 as the lie_down message.
        List<String> out = new java.util.ArrayList<>(host.run("use block " + x + " -61 0"));
        for (String implant : implants) {
            host.run("give generated_mod:" + implant);
            // Each implant is given and then used on the same table, and its output is appended in
            // order. Passing one implant twice makes the second use report that the slot is
            // occupied.
            out.addAll(host.run("use block " + x + " -61 0"));
        }
        return out;
    }

    @Test
    void startFillsTheRegistriesAndTabs() {
        // The first output line lists the tab's entries in order, so the startsWith and endsWith
        // checks pin the first and last items.
        String tab = host.run("tab generated_mod:implants").get(0);
        assertTrue(tab.startsWith("Tab generated_mod:implants: generated_mod:loading_table, generated_mod:omega_device, generated_mod:omega_core, "
            + "generated_mod:surgical_table, generated_mod:implant_workbench, generated_mod:laser_eye"), tab);
        assertTrue(tab.endsWith("generated_mod:spaceship"), tab);
        assertTrue(host.run("tab functional_blocks").get(0).contains("generated_mod:surgical_table, generated_mod:implant_workbench, generated_mod:laser_eye"));
        assertTrue(host.run("tab ingredients").get(0).contains("generated_mod:drone_battery"));
        assertTrue(host.run("tab tools_and_utilities").get(0).contains("generated_mod:spaceship"));
        // GeneratedMod's 15 and OmegaModule's entity_erased
        assertEquals(16, BuiltInRegistries.SOUND_EVENT.keySet().stream().filter(id -> id.getNamespace().equals("generated_mod")).count());
        assertEquals(1, GeneratedMod.LASER_EYE.get().getMaxStackSize());
        assertEquals(ImplantSlotType.EYE, GeneratedMod.LASER_EYE.get().slot());
    }

    @Test
    void tableInstallsEachImplantIntoItsSlotOnceAndPowerDrivesTheEffects() {
        // Installs laser_eye twice so that the first goes into the eye slot and the second is
        // refused.
        List<String> out = install(10, "laser_eye", "laser_eye");
        assertEquals("[Dev actionbar] message.generated_mod.lie_down", out.get(0));
        assertTrue(out.contains("[Dev actionbar] message.generated_mod.implant_installed[implant_slot.generated_mod.eye]"), out.toString());
        assertTrue(out.contains("[Dev actionbar] message.generated_mod.implant_slot_occupied"), out.toString());
        // Gives regeneration from outside so the test can show that unpowered implants leave
        // effects they did not grant alone.
        host.run("effect minecraft:regeneration 30");
        host.run("tick 100");
        // no battery heart in POWER: the implants do nothing, and leave a potion's effect alone
        assertFalse(host.player().hasEffect(MobEffects.NIGHT_VISION));
        assertTrue(host.player().hasEffect(MobEffects.REGENERATION));
        host.run("give generated_mod:super_battery_heart");
        // The player is still lying on the table at x 10, so this use installs the heart without
        // another install call.
        host.run("use block 10 -61 0");
        host.run("tick 100");
        assertTrue(host.player().hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void poweredShieldCancelsFallDamage() {
        host.run("join Cid");
        // Cid has no implants and falls 10 blocks from x 30, which shows a plain fall costs
        // health, unlike Bob's later.
        host.run("goto 30 -60 30");
        assertTrue(host.run("fall 10").get(0).startsWith("Cid fell 10 blocks: health 20.0 -> "));
        host.run("join Bob");
        // Bob, now the current player, gets the shield and its power source on a table at x 20.
        install(20, "energy_shield", "super_battery_heart");
        host.run("goto 26 -60 26");
        assertEquals("Bob fell 10 blocks: no damage; effects []", host.run("fall 10").get(0));
        host.run("as Dev");
    }

    @Test
    void tableRefusesAPlayerOffItsTopOrWhileTakenAndShiftUseLeaves() {
        host.run("join Ira");
        host.run("give generated_mod:surgical_table");
        host.run("use block 40 -61 0");
        // Stands at x 41.5, z 3.5, away from the table top, so using the table is refused.
        host.run("goto 41.5 -60 3.5");
        assertEquals("[Ira actionbar] message.generated_mod.must_stand_on_table", host.run("use block 40 -61 0").get(0));
        host.run("goto 40.5 -60.375 1.0");
        host.run("use block 40 -61 0");
        // Jon joins and becomes the current player. He stands on the spot Ira lies on, so the
        // table reports it is taken.
        host.run("join Jon");
        host.run("goto 40.5 -60.375 1.0");
        assertEquals("[Jon actionbar] message.generated_mod.table_occupied", host.run("use block 40 -61 0").get(0));
        host.run("as Ira");
        host.run("tick 9");
        // Sneaking while using the table makes Ira leave it. Sneak is turned off again afterwards
        // so later tests do not inherit it.
        host.run("sneak on");
        assertEquals("[Ira actionbar] message.generated_mod.left_table", host.run("use block 40 -61 0").get(0));
        host.run("sneak off");
        host.run("as Dev");
    }
}
