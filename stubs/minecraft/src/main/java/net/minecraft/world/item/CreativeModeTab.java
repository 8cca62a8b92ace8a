// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory and the items shown in it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Collection<ItemStack> displayItems = new ArrayList<>();

    /** The items the tab shows, as its contents were built (NeoForge's event adds to them). */
    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** What a tab's contents are built through. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
