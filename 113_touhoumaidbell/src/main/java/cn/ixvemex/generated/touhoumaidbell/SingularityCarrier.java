/*
 * Lets code read an item holder's stack and swap in a replacement.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.world.item.ItemStack;

public interface SingularityCarrier {
    ItemStack stack();

    void replace(ItemStack replacement);
}
