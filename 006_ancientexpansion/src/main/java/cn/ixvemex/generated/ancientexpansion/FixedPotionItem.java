package cn.ixvemex.generated.ancientexpansion;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * A potion item bound to one potion: its stacks carry that potion's contents, so drinking one
 * applies the potion's effects as a vanilla potion does.
 */
public class FixedPotionItem extends PotionItem {
    /**
     * POTION_CONTENTS is set on the properties before super, so every stack of this item carries
     * the bound potion.
     */
    public FixedPotionItem(Item.Properties properties, DeferredHolder<Potion, Potion> potion) {
        super(properties.component(DataComponents.POTION_CONTENTS, new PotionContents(potion)));
    }
}
