/*
 * Binds the generic controller item to the Xi Gundam, passing its entity type, constructor and the
 * base summon tooltip and message keys to GundamControllerItem.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.world.item.Item;

public final class XiGundamControllerItem extends GundamControllerItem<XiGundamEntity> {
    public XiGundamControllerItem(Item.Properties properties) {
        super(properties, ModEntities.XI_GUNDAM::get, XiGundamEntity::new,
                "tooltip.g_shift_hud_hud.summon",
                "message.g_shift_hud_hud.summoned",
                "message.g_shift_hud_hud.summon_failed");
    }
}
