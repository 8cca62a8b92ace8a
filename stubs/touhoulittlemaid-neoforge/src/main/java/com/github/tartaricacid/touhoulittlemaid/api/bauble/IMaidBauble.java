// Stand-in for Touhou Little Maid's IMaidBauble: what an item does while a maid wears it.
package com.github.tartaricacid.touhoulittlemaid.api.bauble;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public interface IMaidBauble {
    /** Each tick of the maid wearing the item. */
    default void onTick(EntityMaid maid, ItemStack baubleItem) {
    }

    /** The maid would die: true saves her. */
    default boolean onDeath(EntityMaid maid, ItemStack baubleItem, DamageSource source) {
        return false;
    }
}
