// Stand-in for Sophisticated Core's InventoryHelper: copies of item handlers and inserting across their slots.
package net.p3pp3rf1y.sophisticatedcore.util;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public final class InventoryHelper {
    private InventoryHelper() {
    }

    /** A detached copy of the handler's slots and stacks. */
    public static IItemHandler cloneInventory(IItemHandler inventory) {
        ItemStackHandler clone = new ItemStackHandler(inventory.getSlots()) {
            @Override
            public int getSlotLimit(int slot) {
                return inventory.getSlotLimit(slot);
            }
        };
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            clone.setStackInSlot(slot, inventory.getStackInSlot(slot).copy());
        }
        return clone;
    }

    /** Inserts into the slots in turn; returns what did not fit. */
    public static ItemStack insertIntoInventory(ItemStack stack, IItemHandler inventory, boolean simulate) {
        ItemStack remaining = stack.copy();
        for (int slot = 0; slot < inventory.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = inventory.insertItem(slot, remaining, simulate);
        }
        return remaining;
    }
}
