// Stand-in for Forge's IItemHandlerModifiable: item slots whose contents can be set outright.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
