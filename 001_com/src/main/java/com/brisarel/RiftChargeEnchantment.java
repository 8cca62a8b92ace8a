package com.brisarel;

import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Riftbow charge enchantment, applicable to riftbow items in either hand; not treasure-only.
 */
public class RiftChargeEnchantment extends ModEnchantment {
    public static final int MAX_LEVEL = 3;
    /**
     * 1.0F stands for a full charge.
     */
    public static final float FULL_CHARGE = 1.0F;

    public RiftChargeEnchantment() {
        // Rare rarity, riftbow-only category, counted in either hand.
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
