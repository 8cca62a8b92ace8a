// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory and the items shown in it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Collection<ItemStack> displayItems = new ArrayList<>();
    private final Collection<ItemStack> searchTabDisplayItems = new ArrayList<>();
    private Component displayName = Component.empty();
    private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
    private DisplayItemsGenerator displayItemsGenerator;

    /** Forge's builder of a mod's own tab. */
    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        // The supplier is called on every call here, unlike Minecraft, which calls it once and
        // keeps that stack.
        return iconGenerator.get();
    }

    /** Builds the contents from the tab's generator, as the game does once the items are registered. */
    public void buildContents(ItemDisplayParameters parameters) {
        if (displayItemsGenerator != null) {
            displayItems.clear();
            searchTabDisplayItems.clear();
            // Here a stack added twice, or with a count other than one, is kept, unlike Minecraft,
            // which throws on either.
            displayItemsGenerator.accept(parameters, stack -> {
                displayItems.add(stack);
                searchTabDisplayItems.add(stack.copy());
            });
        }
    }

    /** The items the tab shows, as its contents were built (NeoForge's event adds to them). */
    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** The tab's items as the search tab shows them. */
    public Collection<ItemStack> getSearchTabDisplayItems() {
        return searchTabDisplayItems;
    }

    /** Where an entry shows: its tab, the search tab, or both. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    /** The row of the creative screen a tab shows in. */
    public enum Row {
        TOP, BOTTOM
    }

    /** The tabs this one is placed after (its builder's withTabsBefore). */
    public java.util.List<net.minecraft.resources.ResourceKey<CreativeModeTab>> tabsBefore = java.util.List.of();

    /** The tabs this one is placed before (its builder's withTabsAfter). */
    public java.util.List<net.minecraft.resources.ResourceKey<CreativeModeTab>> tabsAfter = java.util.List.of();

    public static class Builder {
        private final CreativeModeTab tab = new CreativeModeTab();

        public Builder() {
        }

        /** A tab in that row and column of the creative screen (the stand-in keeps no layout). */
        public Builder(Row row, int column) {
        }

        public Builder title(Component title) {
            tab.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            tab.iconGenerator = icon;
            return this;
        }

        /** The tabs this one comes after in the creative menu. */
        public Builder withTabsBefore(net.minecraft.resources.ResourceKey<CreativeModeTab>... tabs) {
            tab.tabsBefore = java.util.List.of(tabs);
            return this;
        }

        /** The tabs this one comes before in the creative menu. */
        public Builder withTabsAfter(net.minecraft.resources.ResourceKey<CreativeModeTab>... tabs) {
            tab.tabsAfter = java.util.List.of(tabs);
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            tab.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return tab;
        }
    }

    /** What the contents are built with (the stand-in has no feature flags or permissions to pass). */
    public static final class ItemDisplayParameters {
        /** The registries the tab's contents are read with (1.21's enchantments). */
        public net.minecraft.core.HolderLookup.Provider holders() {
            return net.minecraft.core.RegistryAccess.INSTANCE;
        }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What a tab's contents are built through. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }

        /** Shown in the tab, the search tab or both (the stand-in's tabs show it either way). */
        default void accept(ItemLike item, TabVisibility visibility) {
            accept(item);
        }
    }
}
