/*
 * Drives the stasis ward features from the console as a player would, against one shared Host and
 * its client started once in a temporary directory. The field helper builds a working field of
 * four emitter crystals and a pedestal at given coordinates. Each test works at its own
 * coordinates so fields and pedestals from other tests do not interfere. Tests check message keys
 * and their arguments in the host's output, and some read entity or menu state directly.
 */
package cn.ixvemex.generated.stasisward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The part's jobs, driven from the console as a player would; one host (with its client) for all. */
class StasisWardTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Each line's output lines are joined and ended with a newline, so one string covers a whole
     * sequence of console lines.
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(String.join("\n", host.run(line))).append('\n');
        }
        return out.toString();
    }

    /** Four emitter crystals at the corners of a 6-block square from (x, z), a stasis pedestal in the middle. */
    static void field(int x, int z) {
        // Every block is placed by using the top face of the ground at y -1, so it stands at y 0.
        // With (0, 0), the crystals stand at x 0 or 6 and z 0 or 6, and the pedestal at 3 0 3.
        run("goto " + x + " 0 " + z, "give stasis_ward:stasis_emitter_crystal 4",
            "use block " + x + " -1 " + z, "use block " + (x + 6) + " -1 " + z,
            "use block " + x + " -1 " + (z + 6), "use block " + (x + 6) + " -1 " + (z + 6),
            "give stasis_ward:stasis_pedestal", "use block " + (x + 3) + " -1 " + (z + 3));
    }

    @Test
    void tabListsOwnItemsThenGearAndTipItemsTellTheirUse() {
        String tab = run("tab stasis_ward:stasis_field");
        assertTrue(tab.contains("stasis_ward:moon_silver_ore, stasis_ward:deepslate_moon_silver_ore, stasis_ward:raw_moon_silver"), tab);
        assertTrue(tab.contains("stasis_ward:stasis_staff, stasis_ward:moon_silver_sword"), tab);
        // The tab ends with the amethyst boots, which places the gear after the mod's own items.
        assertTrue(tab.trim().endsWith("stasis_ward:amethyst_boots"), tab);
        String tip = run("give stasis_ward:crystal_core", "tooltip");
        assertTrue(tip.contains("[tooltip] item.stasis_ward.crystal_core.desc"), tip);
    }

    @Test
    void fueledFieldHoldsMobsAndHurtsSmallHostilesUntilACornerGoes() {
        field(0, 0);
        // Using the pedestal while holding two amethyst blocks feeds one of them. Giving air then
        // empties the hand so the next use reports status instead of adding fuel.
        assertTrue(run("give minecraft:amethyst_block 2", "use block 3 0 3").contains("message.stasis_ward.pedestal_fuel[1, 7]"));
        assertTrue(run("give minecraft:air", "use block 3 0 3").contains("message.stasis_ward.pedestal_status[1, 7, 20]"));
        run("/summon minecraft:zombie 2 0 2", "tick 40");
        assertTrue(run("inspect minecraft:zombie").contains("health 16.0/20.0"));
        // Breaking one corner crystal takes down the field. Fuel offered afterwards is refused and
        // dropped at the pedestal, and the zombie's health stays at 16.
        run("break 6 -1 6", "tick 1");
        assertTrue(run("give minecraft:amethyst_block", "use block 3 0 3").contains("message.stasis_ward.pedestal_no_field"));
        assertTrue(run("items").contains("1 minecraft:amethyst_block at (3.5"), "the fuel drops at the pedestal");
        run("tick 40");
        assertTrue(run("inspect minecraft:zombie").contains("health 16.0/20.0"), "no field, no harm");
    }

    @Test
    void consoleButtonsSetTheFieldHeight() {
        field(30, 0);
        String menu = run("give minecraft:air", "use block 30 0 0", "menu");
        assertTrue(menu.contains("Menu stasis_ward:stasis_console"), menu);
        // Button 1011 sets the height to 10, and button 0 then raises it to 12.
        run("button 1011");
        assertTrue(run("button 0").contains("message.stasis_ward.height[12]"), "1011 sets 10 (even), raise adds 2");
        assertTrue(run("button 4").contains("message.stasis_ward.export_none"));
    }

    @Test
    void bottlesLeftInTheConsoleDropWhenItsPlayerDies() {
        field(60, 30);
        run("join Ned", "as Ned", "give minecraft:air", "use block 60 0 30");
        ServerPlayer ned = host.player();
        // Three bottles are put straight into the console menu's bottle slot so they are still
        // inside when the player dies.
        ned.containerMenu.getSlot(StasisConsoleMenu.BOTTLE_SLOT).set(new ItemStack(Items.GLASS_BOTTLE, 3));
        run("die");
        // the dead player's menu closes as the game closes it when that player is taken out at the respawn
        ned.closeContainer();
        // After the menu closes, all three bottles are in the player's dropped list.
        assertEquals(3, ned.dropped.stream().filter(s -> s.is(Items.GLASS_BOTTLE)).mapToInt(ItemStack::getCount).sum());
        // Respawning and switching back to Dev keeps the dead player Ned from affecting the tests
        // that follow.
        run("respawn", "as Dev");
    }

    @Test
    void linkerStartsOnAnEmitterAndCancelsOnTheSecondUse() {
        field(0, 30);
        assertTrue(run("give stasis_ward:stasis_linker", "use block 0 0 30").contains("message.stasis_ward.link_start"));
        assertTrue(run("use block 0 0 30").contains("message.stasis_ward.link_cancel"));
    }

    @Test
    void staffCyclesModesAndNeedsEnergy() {
        run("goto 0 0 0", "give stasis_ward:stasis_staff");
        // Sneaking while using the staff switches its mode; sneak is turned off again so the next
        // use fires instead of cycling.
        assertTrue(run("sneak on", "use item", "sneak off").contains("staff.stasis_ward.mode.2"));
        assertTrue(run("use item").contains("message.stasis_ward.staff_no_energy"));
    }

    @Test
    void staffPedestalTakesFuelAndSummonsAndDismissesItsWard() {
        run("goto -30 0 -30", "give stasis_ward:staff_pedestal", "use block -30 -1 -30");
        // One shard is fed and the fuel reads 1 of 40. A charged shard then raises it to 5, so it
        // counts as 4. Sneaking takes back a block's worth, which brings it from 5 to 1.
        assertTrue(run("give minecraft:amethyst_shard 2", "use block -30 0 -30").contains("message.stasis_ward.matrix_fuel[1, 40]"));
        assertTrue(run("give stasis_ward:charged_amethyst_shard", "use block -30 0 -30").contains("message.stasis_ward.matrix_fuel[5, 40]"));
        assertTrue(run("sneak on", "use block -30 0 -30", "sneak off").contains("message.stasis_ward.matrix_fuel[1, 40]"), "a block's worth back");
        assertTrue(run("give minecraft:stick", "use block -30 0 -30", "menu").contains("Menu stasis_ward:staff_pedestal"));
        // Buttons in the 1000s, 2000s and 3000s set the spans X 12, Z 20 and Y 10, as the
        // assertions below read them back. The ward is looked up after one tick.
        run("button 1012", "button 2020", "button 3010", "button 2", "button 0", "tick 1");
        StasisWardEntity ward = host.server().overworld().getEntities(GeneratedMod.STASIS_WARD.get(), w -> true).get(0);
        assertEquals(12, ward.spanX());
        assertEquals(20, ward.spanZ());
        assertEquals(10, ward.spanY());
        assertEquals(1, ward.shape());
        // Button 1 dismisses the ward; after 30 ticks none is found.
        run("button 1", "tick 30");
        assertTrue(run("inspect stasis_ward:stasis_ward").contains("No stasis_ward:stasis_ward"));
    }

    @Test
    void staffPedestalRefusesFuelPastFortyShards() {
        run("goto -60 0 -30", "give stasis_ward:staff_pedestal", "use block -60 -1 -30", "give minecraft:amethyst_block 64");
        // Ten blocks at 4 each fill the 40-shard capacity, so an eleventh block and even a single
        // shard are both refused.
        for (int i = 0; i < 10; i++) {
            run("use block -60 0 -30");
        }
        assertTrue(run("use block -60 0 -30").contains("message.stasis_ward.matrix_full"));
        assertTrue(run("give minecraft:amethyst_shard", "use block -60 0 -30").contains("message.stasis_ward.matrix_full"));
    }

    @Test
    void amethystPickaxeMarksWhatItHits() {
        run("goto 60 0 60", "/summon minecraft:husk 61 0 60", "give stasis_ward:amethyst_pickaxe", "attack minecraft:husk");
        String husk = run("inspect minecraft:husk");
        assertTrue(husk.contains("effect.minecraft.slowness x 1, Duration: 90") && husk.contains("effect.minecraft.glowing x 1, Duration: 90"), husk);
    }

    @Test
    void amethystSwordSlowsAndTiresWhatItHits() {
        run("goto 90 0 60", "/summon minecraft:husk 91 0 60", "give stasis_ward:amethyst_sword", "attack minecraft:husk");
        String husk = run("inspect minecraft:husk");
        assertTrue(husk.contains("effect.minecraft.slowness x 2") && husk.contains("effect.minecraft.mining_fatigue x 1"), husk);
    }

    @Test
    void fourMoonSilverPiecesGiveResistanceAndHaste() {
        // All four moon silver pieces are worn by a fresh player. After 40 ticks the status shows
        // both effects, and the host switches back to Dev.
        run("join Mia", "as Mia", "wear head stasis_ward:moon_silver_helmet", "wear chest stasis_ward:moon_silver_chestplate",
            "wear legs stasis_ward:moon_silver_leggings", "wear feet stasis_ward:moon_silver_boots", "tick 40");
        String status = run("status", "as Dev");
        assertTrue(status.contains("effect.minecraft.resistance x 1") && status.contains("effect.minecraft.haste x 1"), status);
    }

    @Test
    void anvilTurnsANetheritePieceAndACoreIntoItsAmethystPieceWornInProportion() {
        run("goto 0 0 0", "give stasis_ward:crystal_core", "swap", "give minecraft:netherite_pickaxe");
        host.player().getMainHandItem().setDamageValue(1000);
        // 1000 of 2031 worn is 1772.6 of 3600, rounded up
        assertTrue(run("anvil").contains("Anvil result: 1 stasis_ward:amethyst_pickaxe (durability 1827/3600), 30 levels, 1 of the right input"));
        assertTrue(run("give minecraft:diamond_pickaxe", "anvil").contains("Anvil result: none"));
        // The core and pickaxe are cleared from the hand so later tests start with an empty hand.
        run("swap", "give minecraft:air", "swap");
    }

    @Test
    void staffPedestalScreenShowsItsSlidersAndFuel() {
        run("goto -90 0 -30", "give stasis_ward:staff_pedestal", "use block -90 -1 -30", "give minecraft:amethyst_shard", "use block -90 0 -30");
        String screen = run("give minecraft:stick", "use block -90 0 -30", "screen");
        // A fresh pedestal's screen shows width 7 and height 6 and the single shard fed just
        // before.
        assertTrue(screen.contains("[screen] W 7") && screen.contains("[screen] H 6"), screen);
        assertTrue(screen.contains("[screen] gui.stasis_ward.matrix_fuel[1, 40, 1]"), screen);
        run("screen close");
    }

    @Test
    void amethystToolInHandMakesRunesOnTheClient() {
        run("screen close", "give stasis_ward:amethyst_axe");
        // Particles are counted on the client level before the ten swings, so only particles added
        // during the swings are compared.
        int before = Minecraft.getInstance().level.particlesAdded;
        run("swing", "swing", "swing", "swing", "swing", "swing", "swing", "swing", "swing", "swing");
        assertTrue(Minecraft.getInstance().level.particlesAdded > before, "a rune every 10 client ticks");
    }
}
