// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla tabs, registered with no
// vanilla items in them.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks");
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = register("colored_blocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = register("natural_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = register("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> HOTBAR = register("hotbar");
    public static final ResourceKey<CreativeModeTab> SEARCH = register("search");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat");
    /** Holds a potion, splash and lingering potion of each registered potion, as vanilla's does. */
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = register("food_and_drinks", CreativeModeTab.builder()
        .displayItems((parameters, output) -> {
            for (Item item : List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
                // Every registered potion is added here, unlike Minecraft, which leaves out
                // potions whose features are not enabled.
                BuiltInRegistries.POTION.keySet().forEach(id -> output.accept(PotionContents.createItemStack(item,
                    BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, id)).orElseThrow())));
            }
        }).build());
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs");
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = register("op_blocks");
    public static final ResourceKey<CreativeModeTab> INVENTORY = register("inventory");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name) {
        return register(name, new CreativeModeTab());
    }

    private static ResourceKey<CreativeModeTab> register(String name, CreativeModeTab tab) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, tab);
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }

    /** Every registered tab, in registration order. */
    public static List<CreativeModeTab> allTabs() {
        List<CreativeModeTab> tabs = new java.util.ArrayList<>();
        BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tabs::add);
        return tabs;
    }

    public static CreativeModeTab searchTab() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(SEARCH.location());
    }

    /**
     * Rebuilds the tabs' contents when the features or the operator flag changed since they were
     * built: the stand-in built them once at the start with the world's only feature set, so there
     * is nothing to rebuild (false).
     */
    public static boolean tryRebuildTabContents(net.minecraft.world.flag.FeatureFlagSet features, boolean hasPermissions,
            net.minecraft.core.HolderLookup.Provider registries) {
        return false;
    }
}
