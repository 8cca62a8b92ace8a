/*
 * Holds the vault slots in a fixed-size list and runs the supplied callback after each change made
 * through removeItem, setItem or clearContent. removeItemNoUpdate and direct edits through
 * getItems skip the callback. Every slot's limit is STACK_LIMIT, whatever the item's normal
 * maximum.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The coin vault's slots: each holds up to {@link CoinVaultBlockEntity#STACK_LIMIT} of any item. */
public class VaultContainer implements Container {
    private final NonNullList<ItemStack> items;
    private final Runnable onChanged;

    public VaultContainer(int size, Runnable onChanged) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        this.onChanged = onChanged;
    }

    /**
     * Returns the live list, so writes through it change the container without running onChanged.
     */
    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        // Also true for a size-0 container, since allMatch over no elements is true.
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = items.get(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        // split cuts up to amount from the stored stack in place, so the slot keeps the remainder.
        // Asking for zero or less returns EMPTY and fires no callback.
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return CoinVaultBlockEntity.STACK_LIMIT;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return CoinVaultBlockEntity.STACK_LIMIT;
    }

    @Override
    public void setChanged() {
        onChanged.run();
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so a menu built on this container never closes for distance or removal.
        return true;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }
}
