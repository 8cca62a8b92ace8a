/*
 * A crafting ingredient that always leaves an empty glass bottle behind after each craft.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ManaHarmonizerItem extends Item {
    public ManaHarmonizerItem(Properties properties) { super(properties); }

    @Override public ItemStack getCraftingRemainingItem(ItemStack itemStack) { return new ItemStack(Items.GLASS_BOTTLE); }
}
