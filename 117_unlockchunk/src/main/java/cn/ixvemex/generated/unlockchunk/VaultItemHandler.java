/*
 * Exposes the coin vault's 27 slots to item automation with side-based rules. Inserts go up to
 * 10000 per slot, while reads and extractions are limited to 99 per stack. A null side skips the
 * face checks, but inserts still need canPlaceItem. Every change goes straight into the vault's
 * own stacks, with setChanged called or left to setItem.
 */
package cn.ixvemex.generated.unlockchunk;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/** 宝库的物品处理器：按方向检查放入/取出规则，每槽最多 10000 个。 */
public final class VaultItemHandler implements IItemHandlerModifiable {
    /**
     * The handler holds no items itself; every method reads and writes this block entity's slots
     * directly.
     */
    private final CoinVaultBlockEntity vault;
    @Nullable
    private final Direction side;

    public VaultItemHandler(CoinVaultBlockEntity vault, @Nullable Direction side) {
        this.vault = vault;
        this.side = side;
    }

    @Override
    public int getSlots() {
        return 27;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        if (slot < 0 || slot >= getSlots()) {
            return ItemStack.EMPTY;
        }
        // For example, a slot holding 5000 is reported as 99, so callers see a normal-sized stack
        // while the full amount stays in the vault.
        ItemStack stack = vault.getItem(slot);
        // 对外报告的数量最多为 99，实际数量保留在宝库中。
        return stack.isEmpty() ? stack : stack.copyWithCount(Math.min(stack.getCount(), 99));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // isItemValid also rejects out-of-range slots, so no separate bounds check is needed here.
        if (stack.isEmpty() || !isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = vault.getItem(slot);
        int limit = 10000;
        // An empty slot takes up to 10000 of the incoming stack as a new copy, and the rest is
        // returned.
        if (existing.isEmpty()) {
            int moved = Math.min(stack.getCount(), limit);
            if (!simulate) {
                vault.setItem(slot, stack.copyWithCount(moved));
            }
            return stack.copyWithCount(stack.getCount() - moved);
        }
        // A slot holding a different item or components refuses the whole stack.
        if (!ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        // For example, with 9950 stored and 100 offered, space is 50, so 50 are added and a stack
        // of 50 is returned.
        int space = limit - existing.getCount();
        if (space <= 0) {
            return stack;
        }
        int moved = Math.min(stack.getCount(), space);
        if (!simulate) {
            // The vault's stack is grown in place, so setChanged is needed to mark the block
            // entity dirty.
            existing.grow(moved);
            vault.setChanged();
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0 || slot < 0 || slot >= getSlots()) {
            return ItemStack.EMPTY;
        }
        ItemStack existing = vault.getItem(slot);
        if (existing.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (side != null && !vault.canTakeItemThroughFace(slot, existing, side)) {
            return ItemStack.EMPTY;
        }
        // A single call never takes more than 99. For example, asking for 200 from a slot of 500
        // returns 99 and leaves 401.
        int taken = Math.min(Math.min(amount, existing.getCount()), 99);
        ItemStack result = existing.copyWithCount(taken);
        if (!simulate) {
            existing.shrink(taken);
            // A fully drained slot is replaced with the shared empty stack through setItem.
            // Otherwise the in-place shrink is marked with setChanged.
            if (existing.isEmpty()) {
                vault.setItem(slot, ItemStack.EMPTY);
            } else {
                vault.setChanged();
            }
        }
        return result;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 10000;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getSlots()) {
            return false;
        }
        if (!vault.canPlaceItem(slot, stack)) {
            return false;
        }
        // With no side given, only the vault's general placement rule applies.
        return side == null || vault.canPlaceItemThroughFace(slot, stack, side);
    }

    /** 直接写入宝库槽位；越界槽位忽略。 */
    public void setStackInSlot(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getSlots()) {
            return;
        }
        vault.setItem(slot, stack);
    }
}
