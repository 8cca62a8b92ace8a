package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * A treasure weapon enchantment whose damage multiplier grows with the holder's scar relative
 * to the effective maximum.
 */
public class EchoEnchantment extends ModEnchantment {

    /** Multiplier bonus per level at full ratio. */
    public static final float BONUS_PER_LEVEL = 0.08F;

    /** Highest level; the multiplier also stops growing above it. */
    public static final int MAX_OBTAINABLE_LEVEL = 3;

    public EchoEnchantment() {
        super(Enchantment.Rarity.RARE, ModEnchantments.VOID_WEAPONS,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    /** A weapon multiplier of at least 1.0, scaled by level and by the scar's share. */
    public static float multiplierFor(int level, double scarStrength, float effectiveMax) {
        // Any non-positive input yields the neutral multiplier 1.0, also avoiding division by a
        // non-positive sum.
        if (level <= 0 || scarStrength <= 0 || effectiveMax <= 0f) return 1f;
        // Share of the scar in scar plus maximum, capped at 0.9.
        double coherence = Math.min(scarStrength / (effectiveMax + scarStrength), 0.9);
        // Level 3 at ratio 0.3 gives 1 + 0.08 * 3 * 0.3 = 1.072; the ceiling is 1 + 0.24 * 0.9 =
        // 1.216.
        return 1f + BONUS_PER_LEVEL * Math.min(level, MAX_OBTAINABLE_LEVEL) * (float) coherence;
    }

    @Override
    public int m_6586_() {
        return MAX_OBTAINABLE_LEVEL;
    }

    @Override
    public int m_44702_() {
        return 1;
    }

    @Override
    public Component m_44700_(int level) {
        return ModEnchantmentStyle.fullname(this, level, Component.m_237113_(VoidPowerEnchantment.roman(level)));
    }

    @Override
    public boolean m_6592_() {
        return true; // treasure only
    }

    @Override
    public boolean m_6591_() {
        return false;
    }

    @Override
    public boolean isAllowedOnBooks() {
        return true;
    }

    @Override
    public int m_6183_(int level) {
        // Minimum enchanting cost is 1, 9 and 17 for levels 1 to 3.
        return 1 + (level - 1) * 8;
    }

    @Override
    public int m_6175_(int level) {
        // The window is always 25 wide above the minimum.
        return this.m_6183_(level) + 25;
    }
}
