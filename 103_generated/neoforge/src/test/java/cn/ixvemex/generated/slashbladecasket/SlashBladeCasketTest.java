/*
 * Exercises the sword cabinet against the SlashBlade mod: menu buttons, use-item effects, hotkey
 * payloads, the placed block, a crafting recipe, kill credit and summoned blades. All tests share
 * one host. Each test either acts as Dev or joins its own named player. Setup mostly goes through
 * cabinetWithBlade, which leaves a cabinet in slot 0, and results are read from that stack with
 * data(0).
 */
package cn.ixvemex.generated.slashbladecasket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import host.Host;
import java.nio.file.Path;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge sword cabinet (slashblade_casket), started with its client side; the client plays as Dev. */
class SlashBladeCasketTest {
    /**
     * Shared by all tests, so anything a test leaves behind stays in the world for the tests after
     * it.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Joins output lines into one string, so a single contains or startsWith check covers them
     * all.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * Reads the contents stored on the stack in the current player's inventory slot; slot 0 is
     * where every test keeps its cabinet.
     */
    static CabinetContents data(int slot) {
        return CabinetData.get(host.player().getInventory().items.get(slot));
    }

    /**
     * Returns the item's registry id, so comparisons don't depend on stack counts or names.
     */
    static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** Dev: a cabinet in slot 0 holding a wooden blade (stored from slot 2 by the menu's store button). */
    static void cabinetWithBlade(String player) {
        // Dev is already the client's player, so only other names create a new player.
        run(player.equals("Dev") ? "as Dev" : "join " + player);
        // Closes any screen left open by an earlier test before the menu is reopened.
        run("screen close");
        run("select 2");
        run("give slashblade:slashblade_wood");
        run("select 0");
        run("give slashblade_casket:sword_cabinet");
        // Uses the held cabinet from slot 0, which opens its menu without placing it.
        run("use item");
        run("button " + (256 + 2)); // blade slot 0, player slot 2
    }

    @Test
    void openKeyOpensTheCabinetScreen() {
        run("as Dev");
        run("select 0");
        run("give slashblade_casket:sword_cabinet");
        // The key opens the cabinet straight from the inventory, with no use action.
        run("key key.slashblade_casket.open");
        assertTrue(run("menu").startsWith("Menu slashblade_casket:cabinet"));
        // At tier 0 the screen offers the tier 1 upgrade, priced in iron blocks.
        assertTrue(run("screen").contains("se_cabinet.gui.upgrade[1, item.minecraft.iron_block]"));
        run("screen close");
    }

    @Test
    void menuStoresRetrievesAndUpgrades() {
        cabinetWithBlade("Ann");
        assertEquals("slashblade:slashblade_wood", id(data(0).blades().get(0)));
        assertTrue(host.player().getInventory().items.get(2).isEmpty());
        // Button 0 is the upgrade. With no iron block in the inventory it only warns.
        assertTrue(run("button 0").contains("[Ann actionbar] message.slashblade_casket.upgrade_missing"));
        run("select 3");
        run("give minecraft:iron_block");
        // One iron block raises the cabinet to tier 1, which has 2 blade slots.
        assertTrue(run("button 0").contains("[Ann actionbar] message.slashblade_casket.upgraded[2]"));
        assertEquals(1, data(0).tier());
        assertEquals(2, data(0).slotCount());
        run("button 16"); // retrieve blade slot 0
        assertTrue(data(0).blades().get(0).isEmpty());
        // The retrieved blade can land in any free slot, so the whole inventory is searched.
        assertTrue(host.player().getInventory().items.stream().anyMatch(stack -> id(stack).equals("slashblade:slashblade_wood")));
    }

    @Test
    void spiritHeartAndCreativeUpgradeAreUsedOnTheCarriedCabinet() {
        run("join Bea");
        run("select 0");
        run("give slashblade_casket:sword_cabinet");
        run("select 1");
        run("give slashblade_casket:cabinet_spirit 2");
        // The first spirit awakens the cabinet, and the second switches it to mode 1.
        assertTrue(run("use item").contains("message.slashblade_casket.awakened"));
        assertTrue(run("use item").contains("message.slashblade_casket.mode.1"));
        run("select 2");
        run("give slashblade_casket:free_sword_heart 2");
        assertTrue(run("use item").contains("message.slashblade_casket.heart.injected[1]"));
        // The first heart fills the only slot at tier 0, leaving a heart mask of 1.
        assertTrue(run("use item").contains("message.slashblade_casket.heart.none")); // tier 0: one slot
        assertEquals(1, data(0).heartMask());
        run("select 3");
        run("give slashblade_casket:creative_cabinet_upgrade");
        // The creative upgrade is refused here with a message that it requires eight.
        assertTrue(run("use item").contains("message.slashblade_casket.creative_requires_eight"));
        run("select 0");
        // Slot 0 is selected again, so the tooltip belongs to the cabinet.
        assertTrue(run("tooltip").contains("[tooltip] tooltip.slashblade_casket.mode.1"));
    }

    @Test
    void placedCabinetOpensItsMenuAndIsHandedBackWhenBroken() {
        run("join Cid");
        run("place stone 6 64 6");
        run("give slashblade_casket:sword_cabinet");
        run("sneak on");
        // Sneaking makes the use place the held cabinet on top of the stone instead of using the
        // stone.
        run("use block 6 64 6");
        run("sneak off");
        assertEquals("Block at 6 65 6: slashblade_casket:sword_cabinet", run("block 6 65 6"));
        assertTrue(host.player().getMainHandItem().isEmpty());
        // A plain use on the placed cabinet opens the menu.
        run("use block 6 65 6");
        assertTrue(run("menu").startsWith("Menu slashblade_casket:cabinet"));
        run("break 6 65 6");
        // A survival break hands the stored cabinet back as a dropped item.
        assertTrue(run("items").contains("1 slashblade_casket:sword_cabinet"));
    }

    @Test
    void hotkeySwapsTheHeldBladeAndCyclesTheMode() {
        cabinetWithBlade("Dev");
        run("screen close");
        run("select 4");
        run("give slashblade:slashblade_wood");
        // The custom name tells the held blade apart from the identical blade stored in the
        // cabinet.
        host.player().getMainHandItem().set(DataComponents.CUSTOM_NAME, Component.literal("held"));
        run("tick 10");
        run("payload cn.ixvemex.generated.slashbladecasket.net.CabinetHotkeyPayload 0 4 0");
        // The swap put the held, named blade into cabinet slot 0 and the stored blade into the
        // hand.
        assertEquals("held", data(0).blades().get(0).getHoverName().getString());
        assertTrue(BladeCompat.isBlade(host.player().getMainHandItem()));
        run("tick 10");
        run("payload cn.ixvemex.generated.slashbladecasket.net.CabinetHotkeyPayload 0 4 -1");
        assertEquals(0, data(0).summonMode()); // dormant: the mode stays
    }

    @Test
    void summonedBladeStrikesANearbyZombieForAThirdOfItsDamage() {
        cabinetWithBlade("Eve");
        run("screen close");
        run("select 1");
        run("give slashblade_casket:cabinet_spirit 2");
        run("use item");
        run("use item"); // mode 1
        run("select 5");
        run("give slashblade_casket:free_sword_heart");
        run("use item");
        run("/summon minecraft:zombie ~3 ~ ~");
        run("tick 40");
        // The zombie took 20 − 18.94 = 1.06 damage within 40 ticks.
        assertTrue(run("inspect minecraft:zombie").contains("health 18.94"));
        run("leave Eve"); // its blades go with it
    }

    @Test
    void spiritRecipeWantsALoyalBladeInTheTopMiddle() throws Exception {
        String json;
        // Reads the recipe JSON from the classpath and decodes it through the recipe type's own
        // codec, as the game would.
        try (var in = SlashBladeCasketTest.class.getResourceAsStream("/data/slashblade_casket/recipe/cabinet_spirit.json")) {
            json = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        java.util.Map<String, com.google.gson.JsonElement> map = new java.util.HashMap<>();
        com.google.gson.JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        var recipe = ModRecipes.CABINET_SPIRIT.get().codec().read(com.mojang.serialization.JsonOps.INSTANCE, map);
        ItemStack star = new ItemStack(net.minecraft.world.item.Items.NETHER_STAR);
        ItemStack soul = new ItemStack(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("slashblade:proudsoul_trapezohedron")));
        ItemStack blade = new ItemStack(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("slashblade:slashblade_wood")));
        // Rows: star, blade, star / soul, star, soul / star, soul, star, so the blade sits
        // top-middle.
        var grid = java.util.List.of(star, blade, star, soul, star, soul, star, soul, star);
        var level = host.player().level();
        // The same grid without Loyalty on the blade must not match.
        assertTrue(!recipe.matches(net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid), level));
        var loyalty = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getHolderOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOYALTY);
        var enchantments = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        enchantments.set(loyalty, 1);
        blade.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        assertTrue(recipe.matches(net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid), level));
        assertEquals("slashblade_casket:cabinet_spirit", id(recipe.getResultItem(null)));
    }

    @Test
    void aKillCountsOnTheCarriedCabinetsBlades() {
        cabinetWithBlade("Fay");
        run("select 8");
        run("give minecraft:diamond_sword");
        run("/summon minecraft:zombie ~1 ~ ~");
        // Four hits, each followed by 12 ticks so the attack charges again, are enough to kill the
        // zombie with the diamond sword.
        for (int hit = 0; hit < 4; hit++) {
            run("attack minecraft:zombie");
            run("tick 12");
        }
        // The kill made with the sword in slot 8 is credited to the blade stored in the carried
        // cabinet.
        assertEquals(1, BladeCompat.kills(data(0).blades().get(0)));
    }

    @Test
    void holdingTheHotbarKeyWithABladeOpensTheQuickSwapWheel() {
        cabinetWithBlade("Dev");
        run("screen close");
        run("select 3");
        run("give slashblade:slashblade_wood");
        // Hotbar key 4 selects slot 3, which holds a blade; holding it for 16 ticks opens the
        // wheel.
        run("hold key.hotbar.4 16");
        assertTrue(run("screen").contains("se_cabinet.wheel.title")); // letting go swaps and closes it
        run("hold none");
    }

    @Test
    void glidingShowsTheHeartedBladesInFormation() {
        cabinetWithBlade("Gus");
        run("select 1");
        run("give slashblade_casket:cabinet_spirit");
        // With only one spirit the cabinet awakens but stays in mode 0.
        run("use item"); // awakened, mode 0
        run("select 5");
        run("give slashblade_casket:free_sword_heart");
        run("use item");
        run("goto 0 90 0");
        // The jump and one tick lift the player off the ground so gliding can start.
        run("jump"); // off the ground
        run("tick");
        run("glide 1 0");
        run("tick 3");
        var views = CabinetCombat.views((net.minecraft.server.level.ServerPlayer) host.player());
        // One view for the one blade that has a heart.
        assertEquals(1, views.size());
        assertEquals(3, views.get(0).phase()); // in flight formation
        assertTrue(views.get(0).position().distanceTo(host.player().position()) < 3.0);
        run("glide off");
    }

    @Test
    void summonedBladesLeaveOtherPlayersAndAnimalsAloneByDefault() {
        // Hal joins before Ivy, so he stands nearby as another player the blades could reach.
        run("join Hal");
        cabinetWithBlade("Ivy");
        run("select 1");
        run("give slashblade_casket:cabinet_spirit 2");
        run("use item");
        run("use item"); // mode 1
        run("select 5");
        run("give slashblade_casket:free_sword_heart");
        run("use item");
        run("/summon minecraft:pig ~2 ~ ~");
        run("tick 40");
        // After 40 ticks in mode 1 the pig is untouched, and so is Hal in the next check.
        assertTrue(run("inspect minecraft:pig").contains("health 20.0/20.0"));
        assertTrue(run("inspect Hal").contains("health 20.0/20.0"));
        run("leave Ivy");
    }
}
