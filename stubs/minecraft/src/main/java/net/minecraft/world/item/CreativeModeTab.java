// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory and the items shown in it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;

public class CreativeModeTab {
    private final Collection<ItemStack> displayItems = new ArrayList<>();

    /** The items the tab shows, as its contents were built (NeoForge's event adds to them). */
    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
