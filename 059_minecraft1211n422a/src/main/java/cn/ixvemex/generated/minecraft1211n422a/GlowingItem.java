package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.item.Item;

/** An item whose glow InventoryGlowEffects draws from ItemGlow; nothing more of its own. */
public final class GlowingItem extends Item {
    public GlowingItem(Properties properties) { super(properties); }
}
