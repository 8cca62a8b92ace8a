/*
 * Specialises GundamControllerItem for PenelopeEntity by supplying its entity type, constructor
 * and the tooltip, success and failure translation keys.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;

import net.minecraft.world.item.Item;

public final class PenelopeControllerItem extends GundamControllerItem<PenelopeEntity> {
    public PenelopeControllerItem(Item.Properties properties) {
        super(
                properties,
                ModEntities.PENELOPE::get,
                PenelopeEntity::new,
                "tooltip.g_shift_hud_hud.penelope_summon",
                "message.g_shift_hud_hud.penelope_summoned",
                "message.g_shift_hud_hud.penelope_summon_failed"
        );
    }
}
