package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Scarring enchantment for void weapons (main hand or off hand). Each level deepens the per-hit scar.
 */
public class ScarringEnchantment extends ModEnchantment {

    /** Scar applied per hit, per level. */
    public static final double SCAR_PER_LEVEL = 0.5;
    /** The highest level that counts towards the scar. */
    public static final int MAX_OBTAINABLE_LEVEL = 3;

    public ScarringEnchantment() {
        super(Enchantment.Rarity.RARE, ModEnchantments.VOID_WEAPONS,
                new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND });
    }

    /** Scar magnitude carved per strike at a given level; levels above the maximum count as the maximum. */
    public static double scarFor(int level) {
        // Zero and negative levels give no scar instead of a negative one.
        if (level <= 0) return 0.0;
        // Capped at level 3: level 3 gives 0.5 * 3 = 1.5, and level 5 also gives 1.5.
        return SCAR_PER_LEVEL * Math.min(level, MAX_OBTAINABLE_LEVEL);
    }

    @Override
    public int m_6586_() { return 3; }

    @Override
    public int m_44702_() { return 1; }

    @Override
    public Component m_44700_(int level) {
        // The level is shown as a Roman numeral built by VoidPowerEnchantment.
        return ModEnchantmentStyle.fullname(this, level, Component.m_237113_(VoidPowerEnchantment.roman(level)));
    }

    @Override
    public boolean m_6592_() { return true; }

    @Override
    public boolean m_6591_() { return false; }

    @Override
    public boolean isAllowedOnBooks() { return true; }

    /**
     * The minimum cost rises by 8 per level: 1, 9 and 17 for levels 1 to 3.
     */
    @Override
    public int m_6183_(int level) { return 1 + (level - 1) * 8; }

    /**
     * Each level accepts a 25-point window above its minimum, so level 1 spans 1 to 26.
     */
    @Override
    public int m_6175_(int level) { return this.m_6183_(level) + 25; }
}
