/*
 * Runs the sophisticated_plus add-on inside one Host with Sophisticated Backpacks and Curios, in a
 * fixed order because later tests reuse what earlier ones leave. That shared state includes the
 * backpack in inventory slot 0, the second backpack in slot 4, the open screen and the
 * hide-buttons setting. Items go in through text commands or straight through the backpack
 * wrappers' handlers. Results are read back with contents, a compact listing of a backpack's
 * stacks.
 */
package cn.ixvemex.generated.sophisticatedplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.sophisticatedplus.upgrades.AutoCraftingUpgradeWrapper;
import cn.ixvemex.generated.sophisticatedplus.upgrades.ExtractionUpgradeWrapper;
import cn.ixvemex.generated.sophisticatedplus.upgrades.StorageUpgradeWrapper;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContext;
import net.p3pp3rf1y.sophisticatedbackpacks.compat.curios.BackpackCurioRenderer;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerRegistry;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SophisticatedPlusTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir, true);
    }

    static ItemStack slot(int index) {
        return host.player().getInventory().items.get(index);
    }

    /**
     * Returns null when the stack exposes no backpack capability.
     */
    static IBackpackWrapper wrapper(ItemStack backpack) {
        return backpack.getCapability(CapabilityBackpackWrapper.getCapabilityInstance()).orElse(null);
    }

    /**
     * Lists only non-empty slots, in slot order, as "count item;". It then strips every lowercase
     * namespace with its colon, so a prefix such as minecraft: is dropped. Empty slots leave no
     * trace, so the text shows order but not positions.
     */
    static String contents(InventoryHandler inventory) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            text.append(stack.isEmpty() ? "" : stack.getCount() + " " + stack.getItem() + ";");
        }
        return text.toString().replaceAll("[a-z_]+:", "");
    }

    @Test
    @Order(1)
    void upgradesShowInBackpackTabWithTheirContainerTypes() {
        // The backpacks' creative tab lists each add-on upgrade, and each id has an upgrade
        // container type registered under the same name.
        String tab = host.run("tab sophisticatedbackpacks:main").get(0);
        for (String id : List.of("extraction_upgrade", "storage_upgrade", "auto_crafting_upgrade")) {
            assertTrue(tab.contains("sophisticated_plus:" + id), tab);
            assertTrue(UpgradeContainerRegistry.get(new ResourceLocation("sophisticated_plus", id)).isPresent());
        }
    }

    @Test
    @Order(2)
    void configSectionsAndScreenSavesHideToggle() throws Exception {
        // These are the defaults of the extraction and storage config sections.
        assertEquals(16, PlusConfig.EXTRACTION.filterSlots.get());
        assertEquals(4, PlusConfig.STORAGE.slotsInRow.get());
        host.run("screen config sophisticated_plus");
        // Widget 0 toggles hideBackpackButtons and widget 1 is Done, which saves the toggled
        // value, true.
        host.run("click widget 0");
        host.run("click widget 1");
        assertTrue(Files.readString(dir.resolve("config/sophisticated_plus-client.toml")).contains("hideBackpackButtons = true"));
        // Escape saves too
        host.run("screen config sophisticated_plus");
        // The value is toggled back to false, and this time Escape saves it.
        host.run("click widget 0");
        host.run("screen close");
        assertTrue(Files.readString(dir.resolve("config/sophisticated_plus-client.toml")).contains("hideBackpackButtons = false"));
        // Only the live value is set, while the file still says false; the screen test later
        // expects the buttons hidden.
        GeneratedMod.HIDE_BACKPACK_BUTTONS.set(true);
    }

    @Test
    @Order(3)
    void backpackPutIntoBackpackTradesFilteredItems() {
        // The outer backpack goes to slot 0, the extraction upgrade to 1 and the inner backpack to
        // 2.
        host.run("give sophisticatedbackpacks:backpack");
        host.run("select 1");
        host.run("give sophisticated_plus:extraction_upgrade");
        host.run("select 2");
        host.run("give sophisticatedbackpacks:backpack");
        IBackpackWrapper inner = wrapper(slot(2));
        // The inner backpack starts with 5 diamonds and 2 sticks, plus a storage upgrade whose
        // filter takes emeralds.
        inner.getInventoryHandler().insertItem(new ItemStack(Items.DIAMOND, 5), false);
        inner.getInventoryHandler().insertItem(new ItemStack(Items.STICK, 2), false);
        inner.getUpgradeHandler().setStackInSlot(0, new ItemStack(PlusItems.STORAGE_UPGRADE.get()));
        inner.getUpgradeHandler().getWrappersThatImplement(StorageUpgradeWrapper.class).get(0)
                .getFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.EMERALD));
        host.run("select 0");
        host.run("use item");
        // With the outer backpack open, menu slot 58 is inventory slot 1 and 59 is slot 2.
        // Shift-clicking 58 installs the extraction upgrade, which the wrapper lookup below needs.
        host.run("shift 58");
        IBackpackWrapper outer = wrapper(slot(0));
        // The diamond filter is set only after the upgrade is in place, since the lookup would
        // find no wrapper before.
        outer.getUpgradeHandler().getWrappersThatImplement(ExtractionUpgradeWrapper.class).get(0)
                .getFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.DIAMOND));
        outer.getInventoryHandler().insertItem(new ItemStack(Items.EMERALD, 7), false);
        // Shift-clicking the inner backpack into the outer one sets off both exchanges.
        host.run("shift 59");
        // the outer backpack's extraction upgrade took the diamonds, the inner one's storage upgrade the emeralds
        assertEquals("1 backpack;5 diamond;", contents(outer.getInventoryHandler()));
        // The emeralds leaving emptied slot 0, and the inner backpack landed in slot 1.
        assertEquals("7 emerald;2 stick;", contents(wrapper(outer.getInventoryHandler().getStackInSlot(1)).getInventoryHandler()));
    }

    @Test
    @Order(4)
    void autoCraftingCraftsOnlyAConfirmedTemplate() {
        // Every recipe is replaced with one: an oak log in grid slot 0 makes 4 sticks.
        host.server().getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(new ResourceLocation("test", "sticks"), new CraftingRecipe() {
            public boolean matches(CraftingContainer grid, Level level) {
                return grid.getItem(0).is(Items.OAK_LOG);
            }

            public ItemStack getResultItem(RegistryAccess access) {
                return new ItemStack(Items.STICK, 4);
            }

            public NonNullList<Ingredient> getIngredients() {
                return NonNullList.withSize(1, Ingredient.of(Items.OAK_LOG));
            }
        })));
        host.run("screen close");
        host.run("select 4");
        host.run("give sophisticatedbackpacks:backpack");
        IBackpackWrapper backpack = wrapper(slot(4));
        backpack.getUpgradeHandler().setStackInSlot(0, new ItemStack(PlusItems.AUTO_CRAFTING_UPGRADE.get()));
        AutoCraftingUpgradeWrapper crafting = backpack.getUpgradeHandler().getWrappersThatImplement(AutoCraftingUpgradeWrapper.class).get(0);
        // The template puts one oak log in crafting slot 0; the logs actually used come from the
        // backpack.
        crafting.getInventory().setStackInSlot(0, new ItemStack(Items.OAK_LOG));
        backpack.getInventoryHandler().insertItem(new ItemStack(Items.OAK_LOG, 3), false);
        assertEquals("3 oak_log;", contents(backpack.getInventoryHandler()));
        // Opening the backpack creates the menu whose first upgrade container receives the confirm
        // message.
        host.run("use item");
        CompoundTag confirm = new CompoundTag();
        confirm.putBoolean("autoCraftConfirm", true);
        ((BackpackContainer) host.player().containerMenu).getUpgradeContainers().get(0).handleMessage(confirm);
        // three crafts of 4: the last one's sticks go where its log was
        assertEquals("4 stick;8 stick;", contents(backpack.getInventoryHandler()));
        // Changing the template clears the confirmation.
        crafting.getInventory().setStackInSlot(1, new ItemStack(Items.STICK));
        assertFalse(crafting.isRecipeConfirmed());
    }

    @Test
    @Order(5)
    void keyOpensSecondBackpack() {
        host.run("screen close");
        // With backpacks in slots 0 and 4, the key opens the one in slot 4 left by the crafting
        // test.
        host.run("key key.sophisticated_plus.open_second_backpack");
        BackpackContext.Item opened = (BackpackContext.Item) ((BackpackContainer) host.player().containerMenu).getBackpackContext();
        assertEquals(4, opened.getBackpackSlotIndex());
    }

    @Test
    @Order(6)
    void backpackScreenHidesButtonsElseSortsInCreativeOrder() {
        host.run("screen close");
        host.run("select 0");
        // This opens the slot-0 backpack with buttons hidden, as the config test left the live
        // setting.
        host.run("use item");
        assertFalse(String.join("\n", host.run("screen")).contains("gui.sophisticatedcore.buttons.sort"));
        GeneratedMod.HIDE_BACKPACK_BUTTONS.set(false);
        host.run("screen close");
        // An extra stack gives the sort several different items to order.
        wrapper(slot(0)).getInventoryHandler().insertItem(new ItemStack(PlusItems.AUTO_CRAFTING_UPGRADE.get()), false);
        host.run("use item");
        for (int i = 0; i < 4; i++) {
            // Widget 2 steps the sort mode, and four clicks reach the creative-order mode.
            host.run("click widget 2");
        }
        assertTrue(String.join("\n", host.run("screen")).contains("sort.sophisticated_plus.creative"));
        // Widget 1 sorts, giving backpack, upgrade, diamonds.
        host.run("click widget 1");
        assertEquals("1 backpack;1 auto_crafting_upgrade;5 diamond;",
                contents(wrapper(slot(0)).getInventoryHandler()));
    }

    @Test
    @Order(7)
    void rejectedPlanIsSortedByClicksInstead() {
        InventoryHandler inventory = wrapper(slot(0)).getInventoryHandler();
        ItemStack backpack = inventory.getStackInSlot(0);
        ItemStack diamonds = inventory.getStackInSlot(2);
        // Slots 0 and 2 are swapped directly so the inventory is out of order again.
        inventory.setStackInSlot(0, diamonds);
        inventory.setStackInSlot(2, backpack);
        // two entries for one target: the server refuses the plan and answers with a nack
        GeneratedMod.NETWORK.sendToServer(new CreativeSortMessage(host.player().containerMenu.containerId, List.of(
                new int[] {1, 0, 5, BuiltInRegistries.ITEM.getId(Items.DIAMOND)}, new int[] {1, 2, 1, BuiltInRegistries.ITEM.getId(backpack.getItem())})));
        // The refused plan moves nothing, so the swapped order still stands.
        assertEquals("5 diamond;1 auto_crafting_upgrade;1 backpack;", contents(inventory));
        host.run("hold none 20");
        // After hold none 20, the click-based sort has put the creative order back.
        assertEquals("1 backpack;1 auto_crafting_upgrade;5 diamond;", contents(inventory));
    }

    @Test
    @Order(8)
    void searchMatchesEveryTermByTextOrPinyin() {
        // Widget 0 on the still-open backpack screen starts the search, and two terms are typed.
        host.run("click widget 0");
        host.run("type zs zuan");
        Predicate<ItemStack> filter = ((StorageScreenBase<?>) Minecraft.getInstance().screen).getStackFilter();
        // 钻石 satisfies both zs and zuan through its pinyin.
        assertTrue(filter.test(new ItemStack(Items.DIAMOND).setHoverName(Component.literal("钻石"))));
        // 石钻 has the same characters, but its initials run sz, so the zs term fails; with every
        // term required, the stack is filtered out.
        assertFalse(filter.test(new ItemStack(Items.DIAMOND).setHoverName(Component.literal("石钻"))));
    }

    @Test
    @Order(9)
    void curiosBackpackSlotGoesFirstAndAloneIsDrawn() {
        ItemStack backpack = new ItemStack(net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks.BACKPACK);
        SlotContext back = new SlotContext("back", host.player(), 0, false, true);
        // The Curios predicate registered as sophisticated_plus:is_backpack accepts a backpack and
        // rejects other items.
        Predicate<SlotResult> valid = CuriosApi.getCurioPredicate(new ResourceLocation("sophisticated_plus", "is_backpack")).orElseThrow();
        assertTrue(valid.test(new SlotResult(back, backpack)));
        assertFalse(valid.test(new SlotResult(back, new ItemStack(Items.STICK))));
        host.run("curio backpack sophisticatedbackpacks:backpack");
        host.run("screen close");
        host.run("key key.sophisticated_plus.open_second_backpack");
        // The opened context now reports index 0, where the same key gave 4 before the curio was
        // added.
        assertEquals(0, ((BackpackContext.Item) ((BackpackContainer) host.player().containerMenu).getBackpackContext()).getBackpackSlotIndex());
        new BackpackCurioRenderer().render(backpack, back, null, null, null, 0, 0, 0, 0, 0, 0, 0);
        new BackpackCurioRenderer().render(backpack, new SlotContext("backpack", host.player(), 0, false, true), null, null, null, 0, 0, 0, 0, 0, 0, 0);
        // Of the two render calls, one for the back slot and one for the backpack slot, only one
        // leaves an entry in DRAWN.
        assertEquals(List.of("backpack " + backpack.getItem()), BackpackCurioRenderer.DRAWN);
    }

    @Test
    @Order(10)
    void backpackWhoseStorageUpgradeTakesBackpacksStaysOutOfItself() {
        ItemStack outer = new ItemStack(net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks.BACKPACK);
        ItemStack inner = new ItemStack(net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks.BACKPACK);
        // The inner backpack gets a storage upgrade filtered to backpacks, along with an inception
        // upgrade.
        wrapper(inner).getUpgradeHandler().setStackInSlot(0, new ItemStack(PlusItems.STORAGE_UPGRADE.get()));
        wrapper(inner).getUpgradeHandler().setStackInSlot(1, new ItemStack(net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks.INCEPTION_UPGRADE));
        wrapper(inner).getUpgradeHandler().getWrappersThatImplement(StorageUpgradeWrapper.class).get(0)
                .getFilterLogic().getFilterHandler().setStackInSlot(0, outer.copy());
        wrapper(outer).getInventoryHandler().insertItem(inner, false);
        // The inner backpack's storage upgrade would take backpacks from the outer one, which
        // would pull it into itself; instead it stays put as the outer backpack's only stack.
        assertEquals("1 backpack;", contents(wrapper(outer).getInventoryHandler()));
    }
}
