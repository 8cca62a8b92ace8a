/*
 * Accessory item whose effect is active only while CuriosCompat reports this same item equipped on
 * the entity, with its tooltip read from a fixed translation key.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class StardustNecklaceItem extends cn.ixvemex.generated.stardust.StardustAccessoryItem {
    public StardustNecklaceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isEffectActive(LivingEntity entity) {
        return CuriosCompat.hasEquippedItem(entity, this);
    }

    @Override
    protected String tooltipKey() {
        return "item.stardust.stardust_necklace.tooltip";
    }
}
