package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.item.Item;

/** The nether crystal ingot; anvil repairs with it are in {@link SoulShieldAnvilRepair}. */
public final class NetherCrystalIngotItem extends Item {
    /**
     * A plain item. RoyalTier also names it as the longsword's repair ingredient.
     */
    public NetherCrystalIngotItem(Properties properties) {
        super(properties);
    }
}
