// Stand-in for Sophisticated Core's IItemHandlerSimpleInserter: item slots that take a stack wherever it fits.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public interface IItemHandlerSimpleInserter extends IItemHandlerModifiable {
    /** Inserts into the slots in turn; returns what did not fit. */
    default ItemStack insertItem(ItemStack stack, boolean simulate) {
        ItemStack remaining = stack;
        for (int slot = 0; slot < getSlots() && !remaining.isEmpty(); slot++) {
            remaining = insertItem(slot, remaining, simulate);
        }
        return remaining;
    }
}
