/*
 * Ring accessory whose effect is active only while a Curios slot holds this exact item, so it
 * never activates without Curios.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class FlashStarRingItem extends StardustAccessoryItem {
    public FlashStarRingItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isEffectActive(LivingEntity entity) {
        return CuriosCompat.hasEquippedItem(entity, this);
    }

    @Override
    protected String tooltipKey() {
        return "item.stardust.flash_star_ring.tooltip";
    }
}
