/*
 * Curio item whose permission to be unequipped comes entirely from EndgameCurioGuard.mayUnequip,
 * which is asked with no arguments, so the slot and the stack never affect the answer.
 */
package com.brisarel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Uniformity curio: can only be unequipped when {@link EndgameCurioGuard} allows it. */
public class UniformityItem extends DescribedItem implements ICurioItem {

    public UniformityItem(Item.Properties properties, String... descriptionKeys) {
        super(properties, descriptionKeys);
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return EndgameCurioGuard.mayUnequip();
    }
}
