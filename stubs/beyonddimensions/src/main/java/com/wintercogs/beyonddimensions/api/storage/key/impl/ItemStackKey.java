// Stand-in for Beyond Dimensions' ItemStackKey: an item with its tag, as a storage key.
package com.wintercogs.beyonddimensions.api.storage.key.impl;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;

public final class ItemStackKey {
    private final ItemStack stack;

    public ItemStackKey(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    /** The item with its tag, that many of them. */
    public ItemStack copyStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStackKey other && ItemStack.isSameItemSameTags(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stack.getItem(), stack.getTag());
    }
}
