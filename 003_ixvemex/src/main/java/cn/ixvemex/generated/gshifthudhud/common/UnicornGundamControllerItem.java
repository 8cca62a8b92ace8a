/*
 * Binds the generic controller item to the Unicorn Gundam by passing its registered entity type,
 * its constructor, and its tooltip, success and failure translation keys to GundamControllerItem.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;

import net.minecraft.world.item.Item;

public final class UnicornGundamControllerItem extends GundamControllerItem<UnicornGundamEntity> {
    public UnicornGundamControllerItem(Item.Properties properties) {
        super(properties, ModEntities.UNICORN_GUNDAM::get, UnicornGundamEntity::new,
                "tooltip.g_shift_hud_hud.unicorn_summon",
                "message.g_shift_hud_hud.unicorn_summoned",
                "message.g_shift_hud_hud.unicorn_summon_failed");
    }
}
