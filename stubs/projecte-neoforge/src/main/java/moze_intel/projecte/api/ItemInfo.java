// Stand-in for ProjectE's ItemInfo: an item with its data components, the key EMC values are kept
// under; two are equal when item and components are.
package moze_intel.projecte.api;

import java.util.Objects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemInfo {
    private final ItemStack stack;

    private ItemInfo(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    public static ItemInfo fromStack(ItemStack stack) {
        return new ItemInfo(stack);
    }

    public Item getItem() {
        return stack.getItem();
    }

    public ItemStack createStack() {
        return stack.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemInfo info && info.getItem() == getItem() && info.stack.getComponents().equals(stack.getComponents());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getItem(), stack.getComponents());
    }

    @Override
    public String toString() {
        return stack.toString();
    }
}
