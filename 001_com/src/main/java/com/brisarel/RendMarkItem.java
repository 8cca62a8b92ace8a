package com.brisarel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A described curio item that can only be unequipped when the endgame curio guard allows it.
 */
public class RendMarkItem extends DescribedItem implements ICurioItem {
    public RendMarkItem(Item.Properties props, String... lore) {
        super(props, lore);
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return EndgameCurioGuard.mayUnequip();
    }
}
