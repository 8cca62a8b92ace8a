// Stand-in for Minecraft's AbstractFurnaceBlockEntity: how long a fuel burns.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public abstract class AbstractFurnaceBlockEntity {
    /** The burn time in ticks: a dried kelp block's is 4001 in vanilla's fuel table. */
    protected int getBurnDuration(ItemStack fuel) {
        return fuel.is(Items.DRIED_KELP_BLOCK) ? 4001 : 0;
    }
}
