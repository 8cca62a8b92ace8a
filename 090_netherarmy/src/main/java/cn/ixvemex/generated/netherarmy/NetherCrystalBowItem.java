package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.BowItem;

/** The nether crystal bow; its charge and arrow effects are in {@link NetherCrystalBowHandler}. */
public final class NetherCrystalBowItem extends BowItem {
    /**
     * Adds nothing to BowItem; all of the bow's own behaviour lives in the handler.
     */
    public NetherCrystalBowItem(Properties properties) {
        super(properties);
    }
}
