// Stand-in for NeoForge's ItemStackHandler: a fixed number of item slots, saved as a list of stacks.
package net.neoforged.neoforge.items;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike NeoForge's class, this stub has no onContentsChanged or onLoad hooks to override.
 */
public class ItemStackHandler implements IItemHandlerModifiable {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) {
        stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = stacks.get(slot);
        if (amount <= 0 || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.copyWithCount(Math.min(amount, stack.getCount()));
        if (!simulate) {
            stacks.set(slot, stack.getCount() > taken.getCount() ? stack.copyWithCount(stack.getCount() - taken.getCount()) : ItemStack.EMPTY);
        }
        return taken;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = stacks.get(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            stacks.set(slot, stack.copyWithCount(existing.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 99;
    }

    /** The slots' stacks with their slot numbers ("Items"), and the size ("Size"). */
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                CompoundTag item = new CompoundTag();
                item.putInt("Slot", i);
                items.add(stacks.get(i).save(item));
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.putInt("Size", stacks.size());
        return tag;
    }

    /**
     * This ignores provider, which NeoForge uses to parse stacks. Without a Size entry, NeoForge
     * still empties all slots, while this keeps slots the tag does not name.
     */
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        if (tag.contains("Size")) {
            stacks = NonNullList.withSize(tag.getInt("Size"), ItemStack.EMPTY);
        }
        for (Tag t : tag.getList("Items", Tag.TAG_COMPOUND)) {
            CompoundTag item = (CompoundTag) t;
            int slot = item.getInt("Slot");
            if (slot >= 0 && slot < stacks.size()) {
                stacks.set(slot, ItemStack.of(item));
            }
        }
    }
}
