// Stand-in for Forge's BuildCreativeModeTabContentsEvent: posted on each mod bus for each creative tab
// as its contents are built, for the mods to add their items to it.
package net.minecraftforge.event;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey) {
        this.tab = tab;
        this.tabKey = tabKey;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(Supplier<? extends ItemLike> item) {
        tab.getDisplayItems().add(new ItemStack(item.get()));
    }

    /**
     * The visibility is ignored here, unlike Forge, which honours it.
     */
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        tab.getDisplayItems().add(stack);
    }

    /**
     * The tab's entries so far, each with where it shows (the stand-in shows each in its tab and the
     * search); removing an entry takes it out of the tab.
     */
    public net.minecraftforge.common.util.MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() {
        // A fresh copy on each call, so a put here never reaches the tab, unlike Forge's live map.
        net.minecraftforge.common.util.MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries = new net.minecraftforge.common.util.MutableHashedLinkedMap<>() {
            @Override
            public CreativeModeTab.TabVisibility remove(ItemStack key) {
                tab.getDisplayItems().remove(key);
                return super.remove(key);
            }
        };
        tab.getDisplayItems().forEach(stack -> entries.put(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS));
        return entries;
    }

    public void accept(ItemLike item) {
        tab.getDisplayItems().add(new ItemStack(item));
    }

    public void accept(ItemStack stack) {
        tab.getDisplayItems().add(stack);
    }
}
