// Stand-in for NeoForge's IItemHandler: a row of item slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Takes up to amount from the slot; simulate: only says what it would take. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    /** Puts the stack into the slot and answers what did not fit; simulate: only says so. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Whether the slot may hold the stack (a handler with no rule takes anything). */
    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }
}
