package com.brisarel;

import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Riftbow pierce enchantment, applicable to riftbow items in either hand; not treasure-only.
 */
public class RiftPierceEnchantment extends ModEnchantment {
    public static final int MAX_LEVEL = 3;

    public RiftPierceEnchantment() {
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
