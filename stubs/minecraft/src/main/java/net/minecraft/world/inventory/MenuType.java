// Stand-in for Minecraft's MenuType: a kind of menu, registered, and how the client makes it.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AnvilMenu> ANVIL = Registry.register(BuiltInRegistries.MENU, "anvil", new MenuType<>(AnvilMenu::new));
    public static final MenuType<GrindstoneMenu> GRINDSTONE = Registry.register(BuiltInRegistries.MENU, "grindstone", new MenuType<>(GrindstoneMenu::new));
    public static final MenuType<EnchantmentMenu> ENCHANTMENT = Registry.register(BuiltInRegistries.MENU, "enchantment", new MenuType<>(EnchantmentMenu::new));
    public static final MenuType<ShulkerBoxMenu> SHULKER_BOX = Registry.register(BuiltInRegistries.MENU, "shulker_box", new MenuType<>(ShulkerBoxMenu::new));
    public static final MenuType<FurnaceMenu> FURNACE = Registry.register(BuiltInRegistries.MENU, "furnace", new MenuType<>(FurnaceMenu::new));
    public static final MenuType<BlastFurnaceMenu> BLAST_FURNACE = Registry.register(BuiltInRegistries.MENU, "blast_furnace", new MenuType<>(BlastFurnaceMenu::new));
    public static final MenuType<SmokerMenu> SMOKER = Registry.register(BuiltInRegistries.MENU, "smoker", new MenuType<>(SmokerMenu::new));
    // part 099 (trial dungeon): the chest menus its icon menus open, on the client an empty chest of that size
    public static final MenuType<ChestMenu> GENERIC_9x3 = Registry.register(BuiltInRegistries.MENU, "generic_9x3",
            new MenuType<>((id, inventory) -> new ChestMenu(MenuType.GENERIC_9x3, id, inventory, new net.minecraft.world.SimpleContainer(27), 3)));
    public static final MenuType<CraftingMenu> CRAFTING = Registry.register(BuiltInRegistries.MENU, "crafting", new MenuType<>(CraftingMenu::new));
    public static final MenuType<ChestMenu> GENERIC_9x6 = Registry.register(BuiltInRegistries.MENU, "generic_9x6",
            new MenuType<>((id, inventory) -> new ChestMenu(MenuType.GENERIC_9x6, id, inventory, new net.minecraft.world.SimpleContainer(54), 6)));
    public static final MenuType<MerchantMenu> MERCHANT = Registry.register(BuiltInRegistries.MENU, "merchant", new MenuType<>(MerchantMenu::new));
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** With the feature flags it needs (the stand-in's worlds have every flag a menu needs). */
    public MenuType(MenuSupplier<T> constructor, net.minecraft.world.flag.FeatureFlagSet requiredFeatures) {
        // The feature flags are dropped here, whereas Minecraft's MenuType keeps them and returns
        // them from requiredFeatures().
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
