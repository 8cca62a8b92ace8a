// Stand-in for Minecraft's SimpleContainer: a plain list of item slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;
    private java.util.List<ContainerListener> listeners;

    public SimpleContainer(int size) {
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    /** A container holding those stacks. */
    public SimpleContainer(ItemStack... stacks) {
        items = NonNullList.withSize(stacks.length, ItemStack.EMPTY);
        for (int i = 0; i < stacks.length; i++) {
            items.set(i, stacks[i]);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Listeners are not told here; Minecraft's SimpleContainer calls setChanged when a
        // non-empty stack came out.
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.set(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack keeps its count in this stub, unlike Minecraft, which cuts it to the
        // container's limit.
        items.set(slot, stack);
        setChanged();
    }

    public void addListener(ContainerListener listener) {
        if (listeners == null) {
            listeners = new java.util.ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** Tells the listeners. */
    @Override
    public void setChanged() {
        if (listeners != null) {
            for (ContainerListener listener : listeners) {
                listener.containerChanged(this);
            }
        }
    }

    /** Empties the slots, then adds each saved stack. */
    public void fromTag(net.minecraft.nbt.ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.of(list.getCompound(i));
            if (!stack.isEmpty()) {
                addItem(stack);
            }
        }
    }

    /** The stacks held, each saved. */
    public net.minecraft.nbt.ListTag createTag() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                list.add(stack.save(new net.minecraft.nbt.CompoundTag()));
            }
        }
        return list;
    }

    /** Puts the stack into matching stacks, then empty slots; what did not fit is returned. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        // Slots are walked once in order, so the rest goes whole into the first empty slot even
        // before a later matching stack; Minecraft fills matching stacks first.
        for (int slot = 0; slot < items.size() && !rest.isEmpty(); slot++) {
            ItemStack there = items.get(slot);
            if (there.isEmpty()) {
                items.set(slot, rest);
                setChanged();
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameTags(there, rest)) {
                int moved = Math.min(rest.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(moved);
                rest.shrink(moved);
            }
        }
        if (rest.getCount() != stack.getCount()) {
            setChanged();
        }
        return rest;
    }

    public boolean canAddItem(ItemStack stack) {
        return items.stream().anyMatch(there -> there.isEmpty()
            || ItemStack.isSameItemSameTags(there, stack) && there.getCount() < there.getMaxStackSize());
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        // No setChanged here, unlike Minecraft.
        items.clear();
    }
    // part 090 (nether army)
    /** 1.21's forms, with the registries the stacks are read with. */
    public net.minecraft.nbt.ListTag createTag(net.minecraft.core.HolderLookup.Provider registries) {
        return createTag();
    }

    public void fromTag(net.minecraft.nbt.ListTag list, net.minecraft.core.HolderLookup.Provider registries) {
        fromTag(list);
    }
}
