package com.brisarel;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Immortal Spring: a described material with a glint; the curse ring also takes it as an offering. */
public class ImmortalSpringItem extends DescribedItem {

    public ImmortalSpringItem(Item.Properties properties, String descKey) {
        super(properties, descKey);
    }

    /**
     * Returns true for every stack, whatever its tag holds. This gives the glint named above.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
