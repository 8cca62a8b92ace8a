// Stand-in for Minecraft's DispenseItemBehavior: what a dispenser does with an item it dispenses.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

public interface DispenseItemBehavior {
    /** Dispenses the stack; the stack left in the dispenser. */
    ItemStack dispense(BlockSource source, ItemStack stack);
}
