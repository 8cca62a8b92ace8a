package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.ShieldItem;

/** The soul shield; its Wither on attackers and shorter disarm are in the shield handlers. */
public final class SoulShieldItem extends ShieldItem {
    public SoulShieldItem(Properties properties) {
        // Adds nothing to ShieldItem; the shield's own behaviour lives in the shield handlers.
        super(properties);
    }
}
