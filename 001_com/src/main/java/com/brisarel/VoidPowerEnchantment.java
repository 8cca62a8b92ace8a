package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * 虚空力 — void weapons, max level 5; the bonus scales with a per-level ratio.
 */
public class VoidPowerEnchantment extends ModEnchantment {

    /** Ratio for level 1 (2%). */
    public static final float RATIO_BASE = 0.02F;

    /** Extra ratio gained per level above 1 (+0.2% per level). */
    public static final float RATIO_PER_LEVEL = 0.002F;

    /** The highest level obtainable from the enchanting table. */
    public static final int MAX_OBTAINABLE_LEVEL = 5;

    /** Hard level cap. */
    public static final int HARD_LEVEL_CAP = 255;

    /** Ratio for the given level. Level 4 = 2% + 3×0.2% = 2.6%. */
    public static float ratioFor(int level) {
        // Level 1 gives 0.02 and level 5 gives 0.028; non-positive levels give 0.
        return level <= 0 ? 0.0F : RATIO_BASE + (level - 1) * RATIO_PER_LEVEL;
    }

    public VoidPowerEnchantment() {
        super(Enchantment.Rarity.VERY_RARE, ModEnchantments.VOID_WEAPONS,
                new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
    }

    @Override
    public int m_6586_() {
        return MAX_OBTAINABLE_LEVEL;
    }

    @Override
    public Component m_44700_(int level) {
        return ModEnchantmentStyle.fullname(this, level, Component.m_237113_(roman(level)));
    }

    /** Integer → Roman numeral, for the enchantment display name. Levels above 3999 or
     * non-positive fall back to arabic digits. */
    static String roman(int n) {
        // Anything outside 1 to 3999 shows as arabic digits, e.g. 0 shows as "0" and 4000 as
        // "4000".
        if (n <= 0 || n > 3999) return String.valueOf(n);
        // Values descend, and each subtractive pair such as 900 or 4 comes before its smaller
        // symbol, so the greedy loop yields canonical numerals, e.g. 14 becomes X then IV.
        final int[] values  = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        final String[] syms = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder sb = new StringBuilder();
        int remaining = n;
        for (int i = 0; i < values.length; i++) {
            while (remaining >= values[i]) {
                sb.append(syms[i]);
                remaining -= values[i];
            }
        }
        return sb.toString();
    }

    @Override
    public int m_44702_() {
        return 1;
    }

    @Override
    public boolean m_6592_() {
        return true;
    }

    // 非宝藏附魔。
    @Override
    public boolean m_6591_() {
        return false;
    }

    @Override
    public boolean isAllowedOnBooks() {
        return true;
    }

    // 附魔台最低花费：1 级起，每级 +6。
    @Override
    public int m_6183_(int level) {
        // Level 1 costs 1 and each further level adds 6, so level 5 costs 25.
        return 1 + (level - 1) * 6;
    }

    @Override
    public int m_6175_(int level) {
        // The maximum is always 20 above the minimum.
        return m_6183_(level) + 20;
    }
}
