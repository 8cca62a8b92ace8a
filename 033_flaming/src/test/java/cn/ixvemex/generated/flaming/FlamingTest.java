/*
 * Drives one shared Host through text commands and checks the mod's fuel and smelt rules, its
 * /flaming command, the furnace fuel bay and its client screens. Results are read from the first
 * line of the menu dump, from command replies, and directly from FlamingMod's rule objects. The
 * Host is started once for the whole class, so fuel and smelt rules set in one test stay in force
 * for the others. Each furnace test places its furnace at its own x so that the block entities
 * stay apart.
 */
package cn.ixvemex.generated.flaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's fuel and smelt rules, its /flaming command and its furnace mixins, tried on placed furnaces. */
class FlamingTest {
    /**
     * Shared by every test; it is set once in start before any test runs.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Opens a new furnace of that kind at x 0 0 and puts the items in as shift-clicks from the hotbar. */
    private static void furnace(String block, int x, String... items) {
        // Placing and then using the block opens its menu. Each give is followed by a shift-click
        // on menu slot 30, so each item moves into the furnace before the next one is given.
        host.run("place " + block + " " + x + " 0 0");
        host.run("use block " + x + " 0 0");
        for (String item : items) {
            host.run("give " + item);
            host.run("shift 30");
        }
    }

    private static String menu() {
        // Only the first line of the dump is returned, and the tests match its text with endsWith
        // or contains.
        return host.run("menu").get(0);
    }

    @Test
    void aStickSetTo400TicksBurns400WhileRottenFleshCooksIntoLeather() {
        assertEquals(List.of("[Dev] commands.fl_flaming_remastered.set[stick, 400]"), host.run("/flaming fuel set stick 400"));
        // An unknown id gets its own reply and sets no rule.
        assertEquals(List.of("[Dev] commands.fl_flaming_remastered.unknown_item[nosuchthing]"), host.run("/flaming fuel set nosuchthing 400"));
        furnace("furnace", 2, "minecraft:rotten_flesh 3", "minecraft:stick 2");
        host.run("tick 200");
        assertTrue(menu().endsWith("0: 2 minecraft:rotten_flesh, 1: 1 minecraft:stick, 2: 1 minecraft:leather"), menu());
        // At tick 400 the first stick's 400 ticks have only just run out, so the second stick is
        // still in slot 1. One more tick lights it, empties slot 1 and finishes the second
        // leather.
        host.run("tick 200");
        assertTrue(menu().contains("1: 1 minecraft:stick"), menu());
        host.run("tick 1");
        assertTrue(menu().endsWith("0: 1 minecraft:rotten_flesh, 2: 2 minecraft:leather"), menu());
    }

    @Test
    void aDatapackWinsOverConfigAndBuiltInsAndItsRemovalStopsVanillaFuel() {
        host.run("/flaming fuel set leather 5");
        // The config value of 5 just set is ignored, because the asserted 20000 comes from a
        // higher-priority rule.
        assertEquals(20000, FlamingMod.RULES.overrideTicks(new ItemStack(Items.LEATHER)));
        assertEquals(0, FlamingMod.RULES.overrideTicks(new ItemStack(Items.COAL)));
        // The override of 0 also makes vanilla's isFuel report false.
        assertEquals(false, AbstractFurnaceBlockEntity.isFuel(new ItemStack(Items.COAL)));
        assertEquals(100, FlamingMod.RULES.overrideTicks(new ItemStack(Items.WRITTEN_BOOK)));
    }

    @Test
    void theFuelBayTakesOneBucketAndSlidesFuelLeft() {
        furnace("furnace", 4, "minecraft:stick 5", "minecraft:oak_log 5", "minecraft:bucket 3");
        // menu slots 39 and 40 are the bay's container slots 3 and 4; the two buckets left go to the inventory
        assertTrue(menu().endsWith("slots 41, 1: 5 minecraft:stick, 3: 2 minecraft:bucket, 39: 5 minecraft:oak_log, 40: 1 minecraft:bucket"), menu());
        // Slot 1 is emptied directly so that the next tick shows the bay sliding left: the oak log
        // moves from 39 to 1 and the bucket from 40 to 39.
        host.player().containerMenu.getSlot(1).set(ItemStack.EMPTY);
        host.run("tick 1");
        assertTrue(menu().contains("1: 5 minecraft:oak_log, 3: 2 minecraft:bucket, 39: 1 minecraft:bucket"), menu());
    }

    @Test
    void aSmeltRuleCooksWetSpongeInABlastFurnaceItsWaterFillsABayBucketAndTheStorageButtonShowsTheSponge() {
        assertEquals(List.of("[Dev] commands.fl_flaming_remastered.smelt_set[wet_sponge, sponge]"),
            host.run("/flaming smelt set wet_sponge sponge 200 40"));
        furnace("blast_furnace", 6, "minecraft:wet_sponge 1", "minecraft:stick 1", "minecraft:bucket 1");
        host.run("tick 41");
        // the stick burnt out, the bucket slid into slot 1 and took the sponge's water
        assertTrue(menu().endsWith("1: 1 minecraft:water_bucket"), menu());
        // the client's blast furnace screen got the storage button, which sends menu button 42
        assertTrue(host.run("click widget 0").contains("[screen] screen.fl_flaming_remastered.storage"));
        // The storage menu is a separate 45-slot menu whose slot 0 holds the cooked sponge.
        assertEquals("Menu fl_flaming_remastered:flaming_storage #3; slots 45, 0: 1 minecraft:sponge", menu());
    }

    @Test
    void aHandWrittenSmeltRuleWithoutANamespaceLoads() throws Exception {
        // The JSON file uses a bare item id. The lookup asks for minecraft:wet_sponge, so the
        // reload must give unnamespaced ids the default namespace.
        java.nio.file.Files.writeString(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir()
            .resolve("fl_flaming_remastered_smelt.json"), "{\"recipes\": {\"wet_sponge\": \"sponge\"}}");
        host.run("/flaming smelt reload");
        assertEquals("sponge", FlamingMod.SMELT.find("minecraft:wet_sponge").output());
    }

    @Test
    void theKeyOpensTheSettingsScreenAndAFuelsTooltipGivesItsSecondsRoundedUp() {
        host.run("key key.fl_flaming_remastered.settings");
        assertEquals("[screen] screen.fl_flaming_remastered.config", host.run("screen").get(0));
        host.run("screen close");
        host.run("give minecraft:oak_log");
        // An oak log's 300 ticks is shown as 15 seconds.
        assertEquals(List.of("[tooltip] item.minecraft.oak_log", "[tooltip] tooltip.fl_flaming_remastered.fuel[15]"), host.run("tooltip"));
        host.run("/flaming fuel set oak_log 67");
        // 67 ticks / 20 = 3.35 seconds, which the tooltip rounds up to 4.
        assertEquals("[tooltip] tooltip.fl_flaming_remastered.fuel[4]", host.run("tooltip").get(1));
    }

    @Test
    void bedsStackTo16() {
        // Beds, which stack to 1 in vanilla, are expected to stack to 16.
        assertEquals(16, new ItemStack(Items.RED_BED).getMaxStackSize());
    }
}
