/*
 * Defines an accessory whose effect counts as active only while the entity has this exact item
 * equipped through CuriosCompat, and which gives the base class its own tooltip key.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** Horseshoe accessory; active while equipped in a Curios slot. */
public final class StardustHorseshoeItem extends StardustAccessoryItem
{
    public StardustHorseshoeItem(final Item.Properties properties)
    {
        super(properties);
    }

    @Override
    public boolean isEffectActive(final LivingEntity entity)
    {
        return CuriosCompat.hasEquippedItem(entity, this);
    }

    @Override
    protected String tooltipKey()
    {
        return "item.stardust.stardust_horseshoe.tooltip";
    }
}
