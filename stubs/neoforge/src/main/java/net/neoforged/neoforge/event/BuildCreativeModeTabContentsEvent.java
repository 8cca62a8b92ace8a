// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: posted on each mod bus for each
// creative tab as its contents are built, for the mods to add their items to it.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        tab.getDisplayItems().add(new ItemStack(item));
    }

    public void accept(ItemStack stack) {
        // Adds to the tab alone, not its search entries; NeoForge's accept adds to both by
        // default.
        tab.getDisplayItems().add(stack);
    }

    /** An item by its registry holder (part 002). */
    public void accept(net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.item.Item, ? extends net.minecraft.world.item.Item> item) {
        accept(item.get());
    }

    /** The same for a DeferredItem, which is also an ItemLike itself. */
    public void accept(net.neoforged.neoforge.registries.DeferredItem<?> item) {
        accept(item.get());
    }

    /** The entries the tab itself shows. */
    public Iterable<ItemStack> getParentEntries() {
        return tab.getDisplayItems();
    }

    /** The tab's entries as the search tab shows them. */
    public Iterable<ItemStack> getSearchEntries() {
        return tab.getSearchTabDisplayItems();
    }

    /** Takes the stack out of the tab, the search tab or both. */
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            tab.getDisplayItems().remove(stack);
        }
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
            tab.getSearchTabDisplayItems().remove(stack);
        }
    }
}
