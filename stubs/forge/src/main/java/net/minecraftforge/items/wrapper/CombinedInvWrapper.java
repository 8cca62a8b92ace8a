// Stand-in for Forge's CombinedInvWrapper: several item handlers' slots seen as one, in order.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    /** The handler holding the slot, and the slot's index in it. */
    private Object[] find(int slot) {
        for (IItemHandlerModifiable handler : handlers) {
            if (slot < handler.getSlots()) {
                return new Object[] {handler, slot};
            }
            slot -= handler.getSlots();
        }
        // Forge maps a negative slot or one past the end to an empty handler that holds and takes
        // nothing; this stub throws here instead, and a negative slot reaches the first handler.
        throw new IndexOutOfBoundsException("slot " + slot);
    }

    @Override
    public int getSlots() {
        int slots = 0;
        for (IItemHandlerModifiable handler : handlers) {
            slots += handler.getSlots();
        }
        return slots;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        Object[] at = find(slot);
        return ((IItemHandlerModifiable) at[0]).getStackInSlot((int) at[1]);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        Object[] at = find(slot);
        ((IItemHandlerModifiable) at[0]).setStackInSlot((int) at[1], stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        Object[] at = find(slot);
        return ((IItemHandlerModifiable) at[0]).insertItem((int) at[1], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        Object[] at = find(slot);
        return ((IItemHandlerModifiable) at[0]).extractItem((int) at[1], amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        Object[] at = find(slot);
        return ((IItemHandlerModifiable) at[0]).getSlotLimit((int) at[1]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        Object[] at = find(slot);
        return ((IItemHandlerModifiable) at[0]).isItemValid((int) at[1], stack);
    }
}
