// Stand-in for Beyond Dimensions' KeyAmount: a key and an amount of it.
package com.wintercogs.beyonddimensions.api.storage.key;

import com.wintercogs.beyonddimensions.api.storage.key.impl.ItemStackKey;

public record KeyAmount(ItemStackKey key, long amount) {
    /** The amount as a stack (at most as many as an int holds). */
    public net.minecraft.world.item.ItemStack getStack() {
        return key.copyStack((int) Math.min(Integer.MAX_VALUE, amount));
    }
}
