package com.brisarel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A described item that is also a curio: the tooltip comes from {@link DescribedItem}.
 */
public class DescribedCurioItem extends DescribedItem implements ICurioItem {

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Shares the unequip rule with the cursed ring through EndgameCurioGuard.
        return EndgameCurioGuard.mayUnequip();
    }

    public DescribedCurioItem(Item.Properties properties, String... descriptionKeys) {
        super(properties, descriptionKeys);
    }
}
