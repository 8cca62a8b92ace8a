package com.brisarel;

import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Riftbow scar enchantment, applicable to riftbow items in either hand; not treasure-only.
 */
public class RiftScarEnchantment extends ModEnchantment {
    public static final int MAX_LEVEL = 5;
    /**
     * Must stay in step with the 120-tick timer in RiftScar.mark.
     */
    public static final int DURATION_SECONDS = 6;

    public RiftScarEnchantment() {
        // Same rarity, category and hand slots as the other riftbow enchantments.
        super(Enchantment.Rarity.RARE, ModEnchantments.RIFTBOW_APPLICABLE, RiftEnchantments.HANDS);
    }

    @Override
    public int m_6586_() {
        return MAX_LEVEL;
    }

    @Override
    public boolean m_6591_() {
        return false;
    }
}
