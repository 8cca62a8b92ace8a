package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Base class for the void-curse enchantments: a rare curse on any item, allowed
 * on books, with the static per-level readers used by the curse handlers.
 */
public class CurseEnchantment extends ModEnchantment {
    /** Fraction of the struck amount the wielder takes back per level of Void Erosion. */
    public static final float EROSION_RATIO_PER_LEVEL = 0.10f;
    /** Void Erosion counts up to this many levels. */
    public static final int EROSION_MAX_LEVEL = 3;

    /** Flat damage the wielder takes per level of Self-Shatter per hit. */
    public static final float SELF_SHATTER_PER_LEVEL = 1.0f;
    public static final int SELF_SHATTER_MAX_LEVEL = 3;

    /** Void Bearing's scar per level. */
    public static final double BEARING_SCAR_PER_LEVEL = 0.5;
    public static final int BEARING_MAX_LEVEL = 3;

    /** Per-level reduction of the damage the wielder deals under Hollow. */
    public static final float HOLLOW_REDUCTION_PER_LEVEL = 0.10f;
    /** Hollow counts up to this many levels. */
    public static final int HOLLOW_MAX_LEVEL = 3;

    // binary curses cap at a single level
    public static final int BINARY_MAX_LEVEL = 1;

    public static final int HARD_LEVEL_CAP = 255;

    private final int maxLevel;

    public CurseEnchantment(int maxLevel) {
        super(Enchantment.Rarity.RARE, ModEnchantments.ANY_ITEM,
              new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
              EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET});
        this.maxLevel = maxLevel;
    }

    /**
     * The fraction of the struck amount the wielder takes back per level of Void Erosion.
     *
     * @param level the enchantment level (counted up to {@link #EROSION_MAX_LEVEL})
     * @return the fraction of the struck amount lost
     */
    public static float erosionRatio(int level) {
        // Level 2 gives 0.2; levels above 3 stay at 0.3.
        return level <= 0 ? 0f : EROSION_RATIO_PER_LEVEL * Math.min(level, EROSION_MAX_LEVEL);
    }

    /**
     * The flat damage the wielder takes per level of Self-Shatter on each hit.
     * Zero at level 0; linear per level and not capped here.
     *
     * @param level the enchantment level
     * @return the flat self-damage the wielder takes per hit
     */
    public static float selfShatterDamage(int level) {
        // Unlike the other readers this does not clamp; level 5 gives 5.0 damage.
        return level <= 0 ? 0f : SELF_SHATTER_PER_LEVEL * level;
    }

    /**
     * The scar Void Bearing leaves per level.
     *
     * @param level the enchantment level (counted up to {@link #BEARING_MAX_LEVEL})
     * @return the scar for the level
     */
    public static double bearingScar(int level) {
        // Level 2 gives 1.0; any higher level gives 1.5.
        return level <= 0 ? 0 : BEARING_SCAR_PER_LEVEL * Math.min(level, BEARING_MAX_LEVEL);
    }

    /**
     * The fraction Hollow shaves off the damage the wielder deals, capped at 0.9.
     *
     * @param level the enchantment level (counted up to {@link #HOLLOW_MAX_LEVEL})
     * @return the reduction fraction in [0, 0.9]
     */
    public static float hollowReduction(int level) {
        if (level <= 0) return 0f;
        float r = HOLLOW_REDUCTION_PER_LEVEL * Math.min(level, HOLLOW_MAX_LEVEL);
        // With the current per-level value and cap the maximum is 0.3, so the 0.9 bound only
        // applies if those constants grow.
        return Math.min(r, 0.9f);
    }

    @Override
    public int m_6586_() {
        return maxLevel;
    }

    @Override
    public int m_44702_() { return 1; }

    @Override public boolean m_6589_() { return true; }

    @Override public boolean m_6592_() { return true; }

    @Override public boolean m_6591_() { return false; }

    /** Can appear on enchanted books. */
    @Override public boolean isAllowedOnBooks() { return true; }

    @Override
    public int m_6183_(int level) {
        // Level 1 needs 1, level 2 needs 7, level 3 needs 13.
        return 1 + (level - 1) * 6;
    }

    @Override
    public int m_6175_(int level) {
        // The window is always 20 wide: level 1 spans 1 to 21.
        return m_6183_(level) + 20;
    }

    @Override
    public Component m_44700_(int level) {
        return ModEnchantmentStyle.fullname(this, level, Component.m_237113_(VoidPowerEnchantment.roman(level)));
    }
}
