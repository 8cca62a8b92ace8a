/*
 * An accessory whose effect counts as active only while the entity has this item equipped through
 * the Curios check, with a fixed tooltip translation key.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class NebulaAmuletItem extends StardustAccessoryItem
{
    public NebulaAmuletItem(Item.Properties properties)
    {
        super(properties);
    }

    @Override
    public boolean isEffectActive(LivingEntity entity)
    {
        return CuriosCompat.hasEquippedItem(entity, this);
    }

    @Override
    protected String tooltipKey()
    {
        return "item.stardust.nebula_amulet.tooltip";
    }
}
